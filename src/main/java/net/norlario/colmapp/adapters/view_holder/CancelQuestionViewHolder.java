/*
 * Holds the views of one cancel feedback question: a title and a RadioGroup. The adapter fills and
 * reads both itself, since the holder does no binding.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;

public class CancelQuestionViewHolder extends RecyclerView.ViewHolder{

    public TextView title;
    public RadioGroup radioGroup;

    public CancelQuestionViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.feedbackQuestiontittle);
        radioGroup = (RadioGroup) itemView.findViewById(R.id.myRadioGroup);
    }
}
