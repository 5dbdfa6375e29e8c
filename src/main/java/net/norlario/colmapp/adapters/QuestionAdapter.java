/*
 * Shows feedback questions in a RecyclerView, one row per FeedbackQuestion, and averages their
 * selected answers into one rating.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.QuestionViewHolder;
import net.norlario.colmapp.model.entities.FeedbackQuestion;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

    private String orderId;

    private Context mCtx;
    List<FeedbackQuestion> preguntas;

    public QuestionAdapter(Context mCtx, List<FeedbackQuestion> preguntas, String orderId) {
        this.mCtx = mCtx;
        this.preguntas = preguntas;
        this.orderId = orderId;
    }


    /**
     * Sums the numeric value of each question's selected answer and divides by the total number of
     * questions, so unanswered ones lower the result. An index at or past the answer count adds
     * nothing, and integer division truncates: values 5 and 4 with one question unanswered give 9
     * / 3 = 3. Needs at least one question, and answer values must parse as integers.
     */
    public int getRating() {
        int rating = 0;
        for (FeedbackQuestion item : preguntas) {
            int select_answer = item.getSelect_answer();
            if (select_answer < item.getAnswers().size()) {
                rating += Integer.parseInt(item.getAnswers().get(select_answer).getValue());
            }
        }
        return rating / preguntas.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.layout_feedback_question_redesign, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        FeedbackQuestion question = preguntas.get(position);

        holder.setView(question);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return preguntas.size();
    }

}
