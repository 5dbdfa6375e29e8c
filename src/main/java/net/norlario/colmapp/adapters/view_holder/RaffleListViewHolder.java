/*
 * Shows a raffle as a tappable card with its name and banner image. Tapping the card, the title or
 * the image starts RaffleDetailActivity with the raffle under the extra key "Raffle". The banner
 * is loaded through Glide only when its URL is non-empty; otherwise any earlier request on the
 * image is cleared so a recycled card shows no stale banner.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Raffle;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.view.benefits.RaffleDetailActivity;

public class RaffleListViewHolder extends RecyclerView.ViewHolder {

    private ImageView categoryImage;
    private CardView categoryContainer;
    private TextView categoryNameTextView;
    private TextView categoryDescriptionTextView;
    private View categorySeparator;

    /**
     * Looks up the title, image and card views once per holder.
     */
    public RaffleListViewHolder(View itemView) {
        super(itemView);
        categoryNameTextView = (TextView) itemView.findViewById(R.id.benefitTittle);
        categoryImage = itemView.findViewById(R.id.benefitImage);
        categoryContainer = itemView.findViewById(R.id.benefitCard);
    }

    /**
     * ctx must be an Activity: each click handler casts it before starting the detail screen, so a
     * different Context would throw ClassCastException on tap.
     */
    public void bindElement(Raffle raffle, Context ctx) {
        categoryNameTextView.setText(raffle.getName());
        // The card and title colors are set on every bind from fixed literals rather than from
        // resources.
        categoryContainer.setCardBackgroundColor(Color.parseColor("#f3f3f3"));
        categoryNameTextView.setTextColor(Color.parseColor("#515151"));

        // The card, title and image get equivalent handlers, and each builds a fresh intent per
        // tap with the raffle bound at this call.
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ctx,RaffleDetailActivity.class);
                intent.putExtra("Raffle",raffle);
                UIUtility.startSubActivity((Activity) ctx,intent);
            }
        });

        categoryNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ctx,RaffleDetailActivity.class);
                intent.putExtra("Raffle",raffle);
                UIUtility.startSubActivity((Activity) ctx,intent);
            }
        });
        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ctx,RaffleDetailActivity.class);
                intent.putExtra("Raffle",raffle);
                UIUtility.startSubActivity((Activity) ctx,intent);
            }
        });

        // A null or empty banner URL takes the clearing branch instead of starting a request.
        if (raffle.getMainBanner() != null && !raffle.getMainBanner().isEmpty()) {
            // RESOURCE caching stores the decoded image on disk, so rebinding the same banner can
            // skip the download.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(ctx)
                    .load(raffle.getMainBanner())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        // Both outcomes make the image visible, and returning false lets Glide
                        // still place the loaded or failed result in the view.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            categoryImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            categoryImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(categoryImage);
        } else if (categoryImage != null){
            // Clearing cancels a request from an earlier bind so it cannot finish later into this
            // reused view; the transparent color then blanks the image.
            Glide.with(ctx).clear(categoryImage);
            categoryImage.setImageResource(R.color.colorTransparent);
        }
    }
}
