package net.norlario.colmapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.BenefitSubCategoryViewHolder;
import net.norlario.colmapp.model.entities.BenefitCategory;

/**
 * Promotion pages of the benefits tab, one per category. Each page is the category's grid image,
 * and tapping it opens the same screen as the category's tile in the subcategory list.
 */
public class BenefitPromoPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final ViewPager pager;
    private final List<BenefitCategory> promotions;

    public BenefitPromoPagerAdapter(Activity activity, ViewPager pager, List<BenefitCategory> promotions) {
        this.activity = activity;
        this.pager = pager;
        this.promotions = promotions;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.benefit_promo_page, pager, false);
        // The tile holder loads the image and wires the tap; it never reads the adapter.
        new BenefitSubCategoryViewHolder(activity, page).bindElement(null, promotions.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
