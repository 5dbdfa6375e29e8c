/*
 * Holds one radio-button answer row of the cancel feedback list. The adapter sets answer to the
 * row's FeedbackAnswer and drives answerButton directly, because the holder has no bind method.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.FeedbackAnswer;

public class CancelFeedBackViewHolder extends RecyclerView.ViewHolder {

    public RadioButton answerButton;
    public FeedbackAnswer answer;

    public CancelFeedBackViewHolder(View itemView) {
        super(itemView);
        answerButton = (RadioButton) itemView.findViewById(R.id.answerCheckBox);
    }
}
