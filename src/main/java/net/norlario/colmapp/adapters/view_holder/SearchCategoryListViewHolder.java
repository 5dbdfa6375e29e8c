/*
 * Binds one category row in a search results list: it loads the category's grid image with Glide,
 * fills in the name and description, and tints the card when the category has a colour. Tapping
 * the row chooses a product list from ProductHelper based on the event session's behaviour. It
 * then logs the selection and opens the products screen for that category. The event session comes
 * from the constructor and is read only at click time, so its behaviour then decides which product
 * map is used.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.product.ProductsUIUtility;

public class SearchCategoryListViewHolder extends AbstractViewHolder<Category>{

    private static final String TAG = SearchCategoryListViewHolder.class.getName();

    private CardView                        categoryCardView;
    private ImageView                       categoryImageBackGround;
    private TextView                        categoryNameTextView;
    private TextView                        categoryDescriptionTextView;
    private ConstraintLayout                categoryConstraintLayout;
    /**
     * May be null; the click handler then treats the session as Delivery and logs the selection as
     * not check-in.
     */
    private EventSession eventSession;

    public SearchCategoryListViewHolder(View itemView, Context context, EventSession eventSession) {
        super(context, itemView);
        this.categoryCardView               = (CardView)                itemView.findViewById(R.id.categoryCardView);
        this.categoryImageBackGround        = (ImageView)                itemView.findViewById(R.id.categoryImageBackGround);
        this.categoryNameTextView           = (TextView)                itemView.findViewById(R.id.categoryNameTextView);
        this.categoryDescriptionTextView    = (TextView)                itemView.findViewById(R.id.categoryDescriptionTextView);
        this.categoryConstraintLayout       = (ConstraintLayout)        itemView.findViewById(R.id.categoryConstraintLayout);
        this.eventSession                   = eventSession;
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final Category category) {

        Log.e(TAG, category.getImageGrid());
        // RESOURCE tells Glide to keep the decoded, transformed image in its disk cache rather
        // than the original downloaded data.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(category.getImageGrid())
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The image view is made visible on failure as well as on success, so the
                        // background area shows in both cases.
                        categoryImageBackGround.setVisibility(View.VISIBLE);
                        Log.e(TAG, "error on search bindElement, loading image", e);
                        if(e != null) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide go on with its normal handling of the target,
                        // such as showing any error drawable, instead of marking the event as
                        // consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        categoryImageBackGround.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(categoryImageBackGround);


        // SET NAME AND DESCRIPTION
        categoryNameTextView.setText(category.getName());
        categoryDescriptionTextView.setText(category.getDescription());

        // IF CATEGORY HAS ASSIGNED COLOR
        if(category.getColor() != null && !category.getColor().isEmpty()) {
            // The stored colour has no leading '#', so a value such as "FF8800" becomes "#FF8800"
            // before parsing; Color.parseColor throws IllegalArgumentException for text it cannot
            // read.
            categoryCardView.setCardBackgroundColor(Color.parseColor("#"+category.getColor()));
        }

        this.categoryConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Product> products = null;
                // Delivery is the fallback when there is no session or the session has no
                // behaviour, so the default product map is used in that case.
                HomeMenuBehavior behavior = HomeMenuBehavior.Delivery;
                if (eventSession != null) {
                    if (eventSession.getBehavior() != null) {
                        behavior = eventSession.getBehavior();
                    }
                }

                // Only Checkin reads the check-in product map; Delivery and every other behaviour
                // read the general product map, keyed by category id.
                switch (behavior) {
                    case Delivery:
                        products = ProductHelper.getProductsByCategory().get(category.getId());
                        break;
                    case Checkin:
                        products = ProductHelper.getCheckinProductsByCategory().get(category.getId());
                        break;
                    default:
                        products = ProductHelper.getProductsByCategory().get(category.getId());
                        break;
                }

                // This flag is taken from isCheckinBehavior() rather than from the behaviour
                // chosen above, and it is used only for the analytics event.
                boolean isEventCheckin = false;
                if (eventSession != null) {
                    if(eventSession.isCheckinBehavior()){
                        isEventCheckin = true;
                    }
                }
                LogEventUtility.logSelectSearchCategory("Search Category Screen", category.getId(), category.getName(), isEventCheckin);
                // The holder's context must be an Activity here, or the cast throws
                // ClassCastException; the products may be null if the category id is not in the
                // chosen map.
                ProductsUIUtility.startProductsActivity((Activity) context, products, category.getName(), null, category, eventSession);
            }
        });
    }
}
