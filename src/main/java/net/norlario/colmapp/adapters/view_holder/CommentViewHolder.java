/*
 * Binds a comment row with its date, its text and a star rating whose value arrives as a string.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Comment;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private TextView commentTime;
    private TextView commentText;
    private RatingBar commentRating;


    public CommentViewHolder(View itemView) {
        super(itemView);
        commentTime = (TextView) itemView.findViewById(R.id.commentTime);
        commentText = (TextView) itemView.findViewById(R.id.commentText);
        commentRating = (RatingBar) itemView.findViewById(R.id.commentRating);

    }

    public void bindElement(Comment comment, Context context){
        commentTime.setText(comment.getDate());
        commentText.setText(comment.getComment());

        try{
            // A rate of 3.5 shows three and a half stars. A null or non-numeric rate throws, and
            // the catch then shows five stars without applying the tint below.
            commentRating.setRating(Float.parseFloat(comment.getRate()));
            LayerDrawable stars = (LayerDrawable) commentRating.getProgressDrawable();
            // In a RatingBar's layered progress drawable, layer 2 is the filled progress and is
            // tinted yellow. Layers 1 and 0, the secondary progress and the background, are made
            // transparent so only filled stars show.
            stars.getDrawable(2).setColorFilter(context.getResources().getColor(R.color.colorYellow), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(context.getResources().getColor(R.color.colorTransparent), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(context.getResources().getColor(R.color.colorTransparent), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e ){
            commentRating.setRating(5);
        }
    }

}
