/*
 * Inflates each tile from the caller's layout and binds it through BenefitSubCategoryViewHolder,
 * which is built with the adapter's context. Binding hands the holder the adapter along with the
 * category at that position.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder;
import net.norlario.colmapp.adapters.view_holder.BenefitSubCategoryViewHolder;
import net.norlario.colmapp.model.entities.BenefitCategory;

/**
 * Tiles of the benefit subcategories screen. A parent category with no subcategories comes in as
 * null and shows no tiles.
 */
public class BenefitSubCategoryAdapter extends AbstractAdapter<BenefitCategory> {

    public BenefitSubCategoryAdapter(Context context, int layout, List<BenefitCategory> elements) {
        // Swapping null for an empty ArrayList before super runs means getItemCount sees an empty
        // list and returns 0, instead of failing on size().
        super(context, layout, elements != null ? elements : new ArrayList<BenefitCategory>());
    }

    @Override
    public AbstractViewHolder<BenefitCategory> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return new BenefitSubCategoryViewHolder(getContext(), view);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder<BenefitCategory> holder, int position) {
        holder.bindElement(this, getElements().get(position));
    }

    @Override
    public int getItemCount() {
        return getElements().size();
    }
}
