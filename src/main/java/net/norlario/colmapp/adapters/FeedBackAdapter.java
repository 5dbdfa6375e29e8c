/*
 * Shows the possible answers of one feedback question as checkable buttons and keeps each button's
 * checked state in the matching answer of the order's stored response. Answer texts come from the
 * question list at index positionQuestion. Selection state is read from and written to the order
 * returned by OrdersUtility.getOrderByIncrementId(orderId), at the same question index and answer
 * position. The two lists must therefore line up question by question and answer by answer.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.FeedBackViewHolder;
import net.norlario.colmapp.model.entities.FeedbackAnswer;
import net.norlario.colmapp.model.entities.FeedbackQuestion;
import net.norlario.colmapp.model.entities.FeedbackResponse;
import net.norlario.colmapp.utils.orders.OrdersUtility;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackViewHolder> {
    private Context mCtx;
    /**
     * Only the entry at positionQuestion is ever shown.
     */
    List<FeedbackQuestion> preguntas;
    /**
     * Index of the shown question, used both in preguntas and in the order's response list.
     */
    private int positionQuestion;
    FeedbackResponse answers;
    private String orderId;

    public FeedBackAdapter(Context mCtx, List<FeedbackQuestion> preguntas, int positionQuestion, String orderId) {
        this.mCtx = mCtx;
        this.preguntas = preguntas;
        this.positionQuestion = positionQuestion;
        this.orderId = orderId;
    }

    @Override
    public FeedBackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);

        View view = inflater.inflate(R.layout.feedback_list_item, null);
        return new FeedBackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedBackViewHolder holder, final int position) {


        // The adapter position is the answer's index within the question.
        String answerText = preguntas.get(positionQuestion).getAnswers().get(position).getAnswer();
        holder.answerButton.setText(answerText);
        holder.answer = preguntas.get(positionQuestion).getAnswers().get(position);
        // Detach the old listener first, so that setChecked below, run on a recycled holder, does
        // not write this state into the order through a listener bound to an earlier position.
        holder.answerButton.setOnCheckedChangeListener(null);
        // Checked only when the order has a response and that answer is marked selected; with no
        // response every button starts unchecked.
        holder.answerButton.setChecked(OrdersUtility.getOrderByIncrementId(orderId).getResponse() != null
                && OrdersUtility.getOrderByIncrementId(orderId)
                .getResponse()
                .get(positionQuestion)
                .getAnswers()
                .get(position).isSelected());

        holder.answerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Without a stored response there is nowhere to record the choice, so the toggle
                // is not saved.
                if (OrdersUtility.getOrderByIncrementId(orderId).getResponse() == null) {
                    return;
                }

                if (isChecked) {
                    OrdersUtility.getOrderByIncrementId(orderId)
                            .getResponse()
                            .get(positionQuestion)
                            .getAnswers()
                            .get(position).setSelected(true);

                    // For single-answer questions, clear every other answer and rebind its row;
                    // e.g. with three answers, checking index 1 deselects 0 and 2 and calls
                    // notifyItemChanged on both.
                    if (preguntas.get(positionQuestion).getUniqueAnswer() == 1) {
                        int cantRespuestas = OrdersUtility.getOrderByIncrementId(orderId)
                                .getResponse()
                                .get(positionQuestion)
                                .getAnswers().size();

                        for (int i = 0; i < cantRespuestas; i++) {
                            if (i != position) {
                                OrdersUtility.getOrderByIncrementId(orderId)
                                        .getResponse()
                                        .get(positionQuestion)
                                        .getAnswers()
                                        .get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                    }
                } else {

                    OrdersUtility.getOrderByIncrementId(orderId)
                            .getResponse()
                            .get(positionQuestion)
                            .getAnswers()
                            .get(position).setSelected(false);
                }
            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // One row per answer of the shown question.
        return preguntas.get(positionQuestion).getAnswers().size();
    }

    public FeedbackResponse returnQuestions() {
        return answers;
    }

}
