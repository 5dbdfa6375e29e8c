package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.FeedbackQuestion;

public class QuestionViewHolder extends RecyclerView.ViewHolder{

    public TextView questionName;
    public RatingBar ratingBar;

    public QuestionViewHolder(View itemView) {
        super(itemView);
        questionName = itemView.findViewById(R.id.txtServiceName);
        ratingBar = itemView.findViewById(R.id.questionRating);
    }


    /**
     * Saves the rating as a zero-based answer: 1 star saves 0 and 5 stars saves 4. Fractions are
     * cut off, so 2.5 saves 1, and 0 stars saves -1. A bound row shows its question's answer.
     */
    public void setView(final FeedbackQuestion feedbackQuestion) {
        questionName.setText(feedbackQuestion.getQuestion());
        ratingBar.setOnRatingBarChangeListener(null);
        ratingBar.setRating(feedbackQuestion.getSelect_answer() + 1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                feedbackQuestion.setSelect_answer((int) (rating-1));
            }
        });
    }


}
