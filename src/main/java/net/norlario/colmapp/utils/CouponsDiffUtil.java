/*
 * Holds a new and an old coupon list for a RecyclerView DiffUtil comparison, but each callback
 * returns a constant: both list sizes are zero and no pair of items counts as matching.
 */
package net.norlario.colmapp.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import net.norlario.colmapp.model.entities.Coupon;

public class CouponsDiffUtil extends DiffUtil.Callback {


    List<Coupon> newCoupon;
    List<Coupon> oldCoupons;

    /**
     * The constructor takes the new list first and the old list second.
     */
    public CouponsDiffUtil(List<Coupon> newCoupon, List<Coupon> oldCoupons) {
        this.newCoupon = newCoupon;
        this.oldCoupons = oldCoupons;
    }


    @Override
    public int getOldListSize() {
        return 0;
    }

    @Override
    public int getNewListSize() {
        return 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return false;
    }
}
