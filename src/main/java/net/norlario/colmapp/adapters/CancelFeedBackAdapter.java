/*
 * Binds the answers of preguntas.get(positionQuestion) to radio rows inflated from
 * cancel_feedback_list_item. Each answer object keeps its own selected flag, so the choice lives
 * in the model and survives row recycling. Both the row count and each bind read that question's
 * answer list again.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.CancelFeedBackViewHolder;
import net.norlario.colmapp.model.entities.FeedbackAnswer;
import net.norlario.colmapp.model.entities.FeedbackQuestion;
import net.norlario.colmapp.model.entities.FeedbackResponse;

/**
 * Lists the answers of one cancellation question as radio rows. Only one answer can be chosen:
 * checking a row clears the answer's siblings.
 */
public class CancelFeedBackAdapter extends RecyclerView.Adapter<CancelFeedBackViewHolder> {
    private Context mCtx;
    private List<FeedbackQuestion> preguntas;
    private int positionQuestion;
    FeedbackResponse answers;

    /**
     * positionQuestion picks the question whose answers are shown.
     */
    public CancelFeedBackAdapter(Context mCtx, List<FeedbackQuestion> preguntas, int positionQuestion) {
        this.mCtx = mCtx;
        this.preguntas = preguntas;
        this.positionQuestion = positionQuestion;
    }

    @Override
    public CancelFeedBackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.cancel_feedback_list_item, parent, false);
        return new CancelFeedBackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CancelFeedBackViewHolder holder, int position) {
        List<FeedbackAnswer> respuestas = preguntas.get(positionQuestion).getAnswers();
        holder.answer = respuestas.get(position);
        // Clearing the listener first stops the setChecked below from firing the listener a
        // recycled row kept from its previous answer.
        holder.answerButton.setOnCheckedChangeListener(null);
        holder.answerButton.setText(holder.answer.getAnswer());
        holder.answerButton.setChecked(holder.answer.isSelected());
        holder.answerButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a change to checked updates the model.
            if (!isChecked) return;
            for (int i = 0; i < respuestas.size(); i++) {
                // The position is read at click time, so it matches the row even after rows move.
                // For example, with answers 0, 1 and 2 and answer 0 selected, checking row 2
                // unselects 0 and redraws row 0, selects 2, and leaves 1 alone. The clicked row is
                // not redrawn because its button already shows checked.
                boolean chosen = i == holder.getAdapterPosition();
                if (respuestas.get(i).isSelected() != chosen) {
                    respuestas.get(i).setSelected(chosen);
                    if (!chosen) notifyItemChanged(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return preguntas.get(positionQuestion).getAnswers().size();
    }

    public FeedbackResponse returnQuestions() {
        return answers;
    }
}
