/*
 * Shows a benefit category tile and, on tap, opens the screen for that category. Web-view
 * categories open GeneralWebView with the URL and name as extras. Other categories are routed by
 * identifier to the products, raffle list or sub-category screen.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.benefit.BenefitProductsActivity;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.view.benefits.GeneralWebView;
import net.norlario.colmapp.view.benefits.RaffleListActivity;
import net.norlario.colmapp.view.benefits.SubCategoryActivity;

public class BenefitSubCategoryViewHolder extends AbstractViewHolder<BenefitCategory> {

    private ImageView categoryImage;

    public BenefitSubCategoryViewHolder(Context context, View itemView) {
        super(context, itemView);

        categoryImage = (ImageView) itemView.findViewById(R.id.benefitImage);
    }

    @Override
    public void bindElement(RecyclerView.Adapter adapter, final BenefitCategory category) {

        UIUtility.loadImage(context, category.getImageGrid(), categoryImage);

        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web-view flag is checked first, so a category flagged as a web view opens
                // the page whatever its identifier.
                if (category.isWebView()) {
                    Intent intent = new Intent(context, GeneralWebView.class);
                    intent.putExtra("url", category.getUrlWebView());
                    intent.putExtra("categoryName", category.getName());
                    // The cast requires the holder's context to be an Activity; any other Context
                    // throws ClassCastException on tap.
                    UIUtility.startSubActivity((Activity) context, intent);
                } else {
                    // Identifiers are compared ignoring case, so MERCHANDISING also matches. An
                    // identifier that matches none of the three makes the tap do nothing, and a
                    // null identifier throws here.
                    if (category.getIdentifier().equalsIgnoreCase("merchandising")) {
                        UIUtility.startSubActivity((Activity) context, BenefitProductsActivity.class);
                    } else if (category.getIdentifier().equalsIgnoreCase("raffle")) {
                        UIUtility.startSubActivity((Activity) context, RaffleListActivity.class);
                    } else if (category.getIdentifier().equalsIgnoreCase("events")) {
                        Intent intent = new Intent(context, SubCategoryActivity.class);
                        // The identifier travels as the SubCategories extra in its original case,
                        // so Events is passed as Events.
                        intent.putExtra("SubCategories", category.getIdentifier());
                        UIUtility.startSubActivity((Activity) context, intent);
                    }
                }
            }
        });

    }
}
