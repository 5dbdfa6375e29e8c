/*
 * Binds a benefit category card: background and text colors, name, description and a grid image
 * loaded through AQuery. A tap on the image, the name or the card runs one routing step. It opens
 * a web view when the category is flagged for one, or otherwise picks the promotional goods,
 * raffle list or events screen from the identifier, logging each choice.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.benefit.BenefitProductsActivity;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.view.benefits.GeneralWebView;
import net.norlario.colmapp.view.benefits.RaffleListActivity;
import net.norlario.colmapp.view.benefits.SubCategoryActivity;

public class BenefitCategoryViewHolder extends RecyclerView.ViewHolder {
    private ImageView categoryImage;
    private TextView categoryNameTextView;
    private TextView categoryDescriptionTextView;
    private CardView categoryContainer;
    private View categorySeparator;
    /**
     * Captured in the constructor from the layout so a recycled card can go back to its normal
     * text colors after showing the gray fallback.
     */
    private ColorStateList defaultNameTextColors;
    private ColorStateList defaultDescriptionTextColors;

    public BenefitCategoryViewHolder(@NonNull View itemView) {
        super(itemView);
        this.categoryNameTextView = itemView.findViewById(R.id.benefitTittle);
        this.categoryDescriptionTextView = itemView.findViewById(R.id.benefitSub);
        this.categoryImage = itemView.findViewById(R.id.benefitImage);
        this.categoryContainer = itemView.findViewById(R.id.benefitCard);
        this.defaultNameTextColors = categoryNameTextView.getTextColors();
        this.defaultDescriptionTextColors = categoryDescriptionTextView.getTextColors();
    }

    public void bindElement(BenefitCategory category, AQuery aQuery, Context context) {
        String hColor;
        // getColor must be non-null. A non-empty value is a hex color without '#', so "ffcc00"
        // becomes "#ffcc00". An empty value gives gray "#515151" text on a "#f3f3f3" card.
        if (!category.getColor().equalsIgnoreCase("")) {
            hColor = "#" + category.getColor();
            categoryNameTextView.setTextColor(defaultNameTextColors);
            categoryDescriptionTextView.setTextColor(defaultDescriptionTextColors);
        } else {
            categoryNameTextView.setTextColor(Color.parseColor("#515151"));
            categoryDescriptionTextView.setTextColor(Color.parseColor("#515151"));
            hColor = "#f3f3f3";
        }

        this.categoryNameTextView.setText(category.getName());
        this.categoryDescriptionTextView.setText(category.getDescription());

        // A malformed color is swallowed, and the card keeps whatever background it already had,
        // possibly from an earlier binding.
        try {
            categoryContainer.setCardBackgroundColor(Color.parseColor(hColor));
        } catch (Exception ignored) {
        }
        // Both boolean flags let AQuery cache the image in memory and in its file cache.
        aQuery.id(categoryImage).image(category.getImageGrid(), true, true);

        if (categorySeparator != null) {
            categorySeparator.setBackgroundColor(Color.parseColor(hColor));
        }
        // All three touch targets run the same routing, so any part of the card opens the
        // category.
        this.categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryAction(category, context);
            }
        });
        this.categoryNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryAction(category, context);
            }
        });
        this.categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryAction(category, context);
            }
        });

    }

    /**
     * The web-view flag wins over the identifier, and the identifiers are compared ignoring case.
     * An identifier that matches none of the three opens nothing and logs nothing. The context
     * must be an Activity for the casts to succeed.
     */
    private void categoryAction(BenefitCategory category, Context context) {
        if (category.isWebView()) {
            Intent intent = new Intent(context, GeneralWebView.class);
            intent.putExtra("url", category.getUrlWebView());
            intent.putExtra("categoryName", category.getName());
            UIUtility.startSubActivity((Activity) context, intent);
        } else if (category.getIdentifier().equalsIgnoreCase("merchandising")) {
            Intent intent = new Intent(context, BenefitProductsActivity.class);
            intent.putExtra("CATEGORY_ID_INTENT_EXTRA", category.getId());
            UIUtility.startSubActivity((Activity) context, intent);
            LogEventUtility.logEvent("Clicked Promotional Goodies");
        } else if (category.getIdentifier().equalsIgnoreCase("raffle")) {
            UIUtility.startSubActivity((Activity) context, RaffleListActivity.class);
            LogEventUtility.logEvent("Clicked Raffles");
        } else if (category.getIdentifier().equalsIgnoreCase("events")) {
            Intent intent = new Intent(context, SubCategoryActivity.class);
            // The extra carries the identifier string itself, which here is always a case variant
            // of "events".
            intent.putExtra("SubCategories", category.getIdentifier());
            UIUtility.startSubActivity((Activity) context, intent);
            LogEventUtility.logEvent("Clicked Events");
        }
    }
}
