/*
 * Shows benefit categories as cards inflated from benefit_category_item. Each card is bound to its
 * category, the shared AQuery and the activity. The constructor keeps the list it is given, so
 * later changes to that list show only after the caller notifies the adapter.
 */
package net.norlario.colmapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.BenefitCategoryViewHolder;
import net.norlario.colmapp.model.entities.BenefitCategory;

/**
 * Benefit category cards of the benefits tab. One AQuery serves every row's image, and the
 * activity is what a tapped card opens its screen from.
 */
public class BenefitCategoryAdapter extends RecyclerView.Adapter<BenefitCategoryViewHolder> {

    private final List<BenefitCategory> categories;
    private final Activity activity;
    private final AQuery aQuery;

    public BenefitCategoryAdapter(List<BenefitCategory> categories, Activity activity) {
        this.categories = categories;
        this.activity = activity;
        // Built once here from the activity, so binding a card never makes a new instance.
        this.aQuery = new AQuery(activity);
    }

    @NonNull
    @Override
    public BenefitCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefit_category_item, parent, false);
        return new BenefitCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitCategoryViewHolder holder, int position) {
        holder.bindElement(categories.get(position), aQuery, activity);
    }

    @Override
    public int getItemCount() {
        // The category list must not be null; its size is the number of cards.
        return categories.size();
    }
}
