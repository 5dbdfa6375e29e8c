package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.FeedbackAnswer;

/**
 * Checkbox answer row. The caller sets answer and reads answerButton directly, since the holder has no
 * bind method.
 */
public class FeedBackViewHolder extends RecyclerView.ViewHolder {

    public CheckBox answerButton;
    public FeedbackAnswer answer;

    public FeedBackViewHolder(View itemView) {
        super(itemView);
        answerButton = (CheckBox) itemView.findViewById(R.id.answerCheckBox);
    }
}
