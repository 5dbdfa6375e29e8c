/*
 * Shows a list of subcategories, each row with a name and an image loaded through Glide behind a
 * looping loading image. Adult-only rows are dimmed. Tapping a row's image logs the tap. When an
 * event session exists, it also picks that subcategory's products from one of two ProductHelper
 * maps, chosen by the session's channel behavior, and opens ProductsActivity with the subcategory,
 * the products and the session. setData swaps the parent category and the list and redraws every
 * row. The context is used for both image loading and starting activities.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior;
import net.norlario.colmapp.clean.features.products.ProductsActivity;
import net.norlario.colmapp.clean.features.products.ProductsInteractor;
import net.norlario.colmapp.clean.utils.logging.EventLogger;
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.user.UserUtility;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.CategoryViewHolder> {

    /**
     * Backs every row, and getItemCount calls size() on it, so it must be non-null. setData
     * replaces the whole reference rather than editing it.
     */
    public List<Category> categories;
    public Category category;

    /**
     * When this is null, tapping an image only sends the home-subcategory log and opens nothing.
     */
    private final EventSession eventSession;
    private final Context context;
    private EventLogger eventLogger;

    public SubCategoryAdapter(Category category, List<Category> categories, Context context, EventSession eventSession) {
        this.context = context;
        this.categories = categories;
        this.eventSession = eventSession;
        this.category = category;
        // Built from the constructor context. Used after the products screen is launched to record
        // the category view.
        eventLogger = new EventLoggerImpl(context);
    }

    /**
     * Metodo que se usa para actualizar data
     *
     * @param categories
     */
    public void setData(Category category, List<Category> categories) {
        this.category = category;
        this.categories = categories;
        // Every row is rebound because the list reference changed and no per-item diff is
        // computed.
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it twice.
        View view = inflater.inflate(R.layout.category_item, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The position indexes the subcategory list, while the same parent category is handed to
        // every row.
        Category categoryModel = this.categories.get(position);
        holder.bindElement(categoryModel, category);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView subCategoryName;
        private final ImageView subCategoryImage;
        private final ImageView placeholderLoadingImage;

        CategoryViewHolder(View itemView) {
            super(itemView);
            subCategoryImage = itemView.findViewById(R.id.subCategoryImageView);
            subCategoryName = itemView.findViewById(R.id.subCategoryName);
            placeholderLoadingImage = itemView.findViewById(R.id.placeholderLoadingImageView);
        }

        public void bindElement(Category subcategory, Category category) {
            this.subCategoryName.setText(subcategory.getName());
            // loadImage starts the loading animation in the placeholder view, and the Glide
            // callbacks later hide it and show the real image.
            loadImage(subcategory.getImage(), this.subCategoryImage, this.placeholderLoadingImage);

            // Adult-only subcategories are drawn at half opacity while the adult observer holds
            // false. The unboxing runs only for adult-only items, and then the observer's
            // value must be non-null. Alpha is set in both branches because recycled rows keep the
            // last value.
            if (subcategory.getIsForAdults() && UserUtility.getIsAdultObserver().getValue() == false) {
                itemView.setAlpha(0.5f);
            } else {
                itemView.setAlpha(1.0f);
            }

            // The listener sits on the image only, not the whole row. Setting it on each bind
            // replaces the previous one, so a recycled row opens its current subcategory.
            this.subCategoryImage.setOnClickListener((View view) -> {
                // Sent on every tap, before and independent of the event-session check.
                LogEventUtility.logHomeSubcategory(subcategory.getName(), ColmappActivity.getStoreState().getStoreStateEnum());
                if (eventSession != null) {
                    List products;
                    // The Products and Delivery behaviors read the regular catalogue map. Any other
                    // behavior reads the check-in map. Both maps are keyed by the Integer subcategory id.
                    if (eventSession.getChannelBehavior().getBehavior().equals(HomeMenuBehavior.Products.getType())
                            || eventSession.getChannelBehavior().getBehavior().equals(HomeMenuBehavior.Delivery.getType())) {
                        // A subcategory id with no entry gives null, which passes the cast and
                        // travels as a null extra. Any stored value must be an ArrayList of
                        // Parcelable items, or the cast fails.
                        products = ProductHelper.getProductsByCategory().get(Integer.valueOf(subcategory.getId()));
                    } else {
                        products = ProductHelper.getCheckinProductsByCategory().get(Integer.valueOf(subcategory.getId()));
                    }
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("category", subcategory);
                    intent.putParcelableArrayListExtra("products", (ArrayList<? extends Parcelable>) products);
                    intent.putExtra("eventSession", eventSession);
                    // The selection is stored globally before the activity starts.
                    ProductHelper.setSelectedCategory(subcategory);
                    LogEventUtility.logCategory(subcategory, context);
                    context.startActivity(intent);
                    // Log the category view
                    eventLogger.logCategoryView(subcategory, new ProductsInteractor().getByCategory(new Integer(subcategory.getId()), false));
                }
            });
        }

        /**
         * The error drawable replaces the image if the URL fails, and RESOURCE caching keeps the
         * decoded, transformed result on disk. Both callbacks show the image view and hide the
         * placeholder, and they return false so Glide still delivers the drawable or error image
         * to the target.
         */
        private void loadImage(String url, ImageView imageView, ImageView placeholderImageView) {
            loadGifPlaceholder(placeholderImageView);
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.loading_product_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            RequestBuilder<Drawable> load = Glide.with(context).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    subCategoryImage.setVisibility(View.VISIBLE);
                    placeholderLoadingImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    subCategoryImage.setVisibility(View.VISIBLE);
                    placeholderLoadingImage.setVisibility(View.GONE);
                    return false;
                }
            });
            // The cross-fade runs when the loaded drawable replaces whatever the view held before.
            load.transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }

        private void loadGifPlaceholder(ImageView imageView) {
            // Wrapping the id in Integer makes Glide treat it as a drawable resource rather than a
            // URL, so an animated resource keeps playing until the view is hidden.
            Glide.with(context).load(Integer.valueOf(R.drawable.loading_product)).into(imageView);
        }
    }
}
