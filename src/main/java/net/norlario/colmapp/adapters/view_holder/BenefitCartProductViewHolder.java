/*
 * Binds one product row of the benefits points cart: name, image with a loading animation, line
 * total in points, and the quantity held by the cart singleton. The minus, delete and plus buttons
 * hand the product to the listener, which changes the cart. Minus and plus then redraw the whole
 * list. Minus and delete close the hosting screen once the cart is empty, so the context passed in
 * must be an Activity.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.text.DecimalFormat;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.BenefitCartProductAdapter;
import net.norlario.colmapp.clean.features.benefitshoppingcart.BenefitShoppingCartListener;
import net.norlario.colmapp.model.entities.BenefitShoppingCart;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.utils.ColmappPreferences;

public class BenefitCartProductViewHolder extends RecyclerView.ViewHolder {

    private ImageView productImage;
    private ImageView plusBtn;
    private ImageView minusBtn;
    private ImageView delete;
    private TextView productName;
    private TextView productPrice;
    private TextView productQty;
    private ImageView loadingImageView;

    public BenefitCartProductViewHolder(@NonNull View itemView) {
        super(itemView);

        this.productImage = itemView.findViewById(R.id.productImage);
        this.minusBtn = itemView.findViewById(R.id.minusButton);
        this.plusBtn = itemView.findViewById(R.id.plusButton);
        this.delete = itemView.findViewById(R.id.deleteButton);
        this.productName = itemView.findViewById(R.id.productName);
        this.productPrice = itemView.findViewById(R.id.productPrice);
        this.productQty = itemView.findViewById(R.id.productQuantity);
        this.loadingImageView = itemView.findViewById(R.id.loadingImageView);
    }

    public void bindElement(BenefitsProduct benefitsProduct, Context context, BenefitCartProductAdapter adapter, int position, BenefitShoppingCartListener listener) {
        // Se ajusta la visibilidad de la imagen y el loader
        if (productImage != null) productImage.setVisibility(View.INVISIBLE);
        if (loadingImageView != null) loadingImageView.setVisibility(View.VISIBLE);
        // Set the product name
        productName.setText(benefitsProduct.getName());
        // Load the product image using Glide
        if (benefitsProduct.getImagex400() != null && !benefitsProduct.getImagex400().isEmpty()) {
            loadImage(benefitsProduct.getImagex400(), context, this.productImage, this.loadingImageView);
        } else {
            if (productImage != null) {
                // Clearing cancels any request left from this row's previous product, so a late
                // image cannot land in the recycled row.
                Glide.with(context).clear(productImage);
                this.productImage.setImageResource(R.color.colorTransparent);
            }
            if (loadingImageView != null) loadingImageView.setVisibility(View.INVISIBLE);
        }

        // The line total is unit price times the product's own quantity, with thousands grouping;
        // for example, 1500 times 3 gives 4500, shown as "4,500" plus the points suffix. The
        // grouping symbol follows the default locale.
        DecimalFormat df = new DecimalFormat("#,###");
        productPrice.setText((df.format(benefitsProduct.getPrice() * benefitsProduct.getQty())).concat(ColmappPreferences.POINTS_SUFFIX.getProperty()));

        // Set the product quantity
        productQty.setText(String.valueOf(BenefitShoppingCart.INSTANCE.getQuantity(benefitsProduct)));

        ColmappPreferences.BENEFIT_BROADCAST.getProperty();
        // The listener changes the cart first, so the redraw and the empty check both see the
        // updated state.
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.decreaseProductFromCart(benefitsProduct);
                adapter.notifyDataSetChanged();
                // Casting to Activity fails if the row was bound with any other kind of context.
                if (BenefitShoppingCart.INSTANCE.isCartEmpty()) {
                    ((Activity) context).finish();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the product regardless of quantity, then closes the screen if nothing is
                // left.
                listener.deleteProductFromCart(benefitsProduct);

                if (BenefitShoppingCart.INSTANCE.isCartEmpty()) {
                    ((Activity) context).finish();
                }
            }
        });

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.increaseProductQuantityInCart(benefitsProduct);
                adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Unlike the subcategory list, no error drawable is set, so a failed URL leaves the image view
     * empty but visible with the loader hidden. Returning false lets Glide still deliver the
     * result to the target.
     */
    private void loadImage(String url, Context context, ImageView imageView, ImageView placeholderImageView) {
        loadGifPlaceholder(placeholderImageView, context);
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        RequestBuilder<Drawable> load = Glide.with(context).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                placeholderImageView.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                if (placeholderImageView != null) {
                    placeholderImageView.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
        load.transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    private void loadGifPlaceholder(ImageView imageView, Context context) {
        // The Integer wrapper makes Glide load the id as a drawable resource.
        Glide.with(context).load(Integer.valueOf(R.drawable.loading_product)).into(imageView);
    }

}
