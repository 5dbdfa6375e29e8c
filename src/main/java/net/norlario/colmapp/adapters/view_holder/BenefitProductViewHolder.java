/*
 * Binds one benefit product row: its name, a points price, the quantity held in the shared
 * BenefitShoppingCart singleton, and an image loaded with Glide. The plus, minus and trash buttons
 * change the cart through BenefitShoppingCartUIUtility and then tell the owning
 * BenefitProductAdapter to redraw. The row keeps no quantity of its own, so each bind rereads it
 * from the cart.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.benefit.BenefitProductAdapter;
import net.norlario.colmapp.model.entities.BenefitShoppingCart;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility;

public class BenefitProductViewHolder extends RecyclerView.ViewHolder {

    private ImageView productImage;
    private ImageView minusBtn;
    private ImageView plusBtn;
    private ImageView delete;
    private TextView productName;
    private TextView productPrice;
    private TextView productQty;

    public BenefitProductViewHolder(View itemView) {
        super(itemView);
        productImage = (ImageView) itemView.findViewById(R.id.productImage);
        minusBtn = (ImageView) itemView.findViewById(R.id.minusButton);
        plusBtn = (ImageView) itemView.findViewById(R.id.plusButton);
        delete = (ImageView) itemView.findViewById(R.id.trashButton);
        productName = (TextView) itemView.findViewById(R.id.productName);
        productPrice = (TextView) itemView.findViewById(R.id.productPrice);
        productQty = (TextView) itemView.findViewById(R.id.productQuantity);
    }

    /**
     * Listeners are replaced on every bind, so a recycled row always acts on the product it was
     * last bound to. The row's current adapter position is read when the row is removed.
     */
    public void bindElement(final BenefitsProduct product, final Context context, final BenefitProductAdapter adapter, final int position) {

        if (productImage != null) {
            // The image is hidden while the new one loads, so a recycled row does not flash its
            // previous picture; both listener callbacks below show it again.
            productImage.setVisibility(View.INVISIBLE);
        }

        productName.setText(product.getName());

        if (product.getImagex400() != null && !product.getImagex400().isEmpty()) {

            RequestOptions requestOptions = new RequestOptions();

            // RESOURCE caches the decoded, resized image on disk rather than the original
            // download.
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide
                    .with(context)
                    .load(product.getImagex400())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The image is shown even when loading fails, so the row is not left
                            // invisible. Returning false lets Glide go on with its own failure
                            // handling on the target.
                            productImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            productImage.setVisibility(View.VISIBLE);
                            // Returning false lets Glide place the drawable into productImage with
                            // the cross-fade. Returning true would mean the listener had handled
                            // it itself.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(productImage);
        } else {
            if (productImage != null) {
                // Clearing cancels any load still pending for this recycled view, so an earlier
                // product's image cannot arrive after this bind.
                Glide.with(context).clear(productImage);
                productImage.setImageResource(R.color.colorTransparent);
            }
        }
        // #,### groups thousands with the default locale's separator and prints no fraction
        // digits. For example, 12345 becomes 12,345 in an English locale before the points suffix
        // is appended.
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        String output = myFormatter.format(product.getPrice());
        productPrice.setText(output.concat(ColmappPreferences.POINTS_SUFFIX.getProperty()));
        // The count comes from the shared cart, not from the product, so the row reflects changes
        // made from anywhere that uses the cart.
        productQty.setText(String.valueOf(BenefitShoppingCart.INSTANCE.getQuantity(product)));
        ColmappPreferences.BENEFIT_BROADCAST.getProperty();
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BenefitShoppingCartUIUtility.getInstance().decrease(product, context);
                // The list is redrawn as soon as decrease returns, with no completion callback,
                // unlike the plus button.
                adapter.notifyDataSetChanged();
            }
        });
        try {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BenefitShoppingCartUIUtility.getInstance().remove(product, context);
                    // When getAdapterPosition returns NO_POSITION, for example while the row is
                    // being detached or a layout update is pending, the removal is not announced
                    // to the adapter.
                    int currentPosition = getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        adapter.notifyItemRemoved(currentPosition);
                    }
                }
            });
        } catch (Exception e) {}
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike decrease, add reports completion through this callback, and the list is
                // redrawn only then. If onReady is never called, the shown quantities stay as they
                // were.
                BenefitShoppingCartUIUtility.getInstance().add(product, context, new ColmappCallBack<Object>() {
                    @Override
                    public void onReady(Object presenter) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
