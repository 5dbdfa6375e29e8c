/*
 * Keeps the current coupons, a flag marking whether they came from the cache, and an observable
 * coupon count in static fields shared across the app.
 */
package net.norlario.colmapp.utils.coupon;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norlario.colmapp.model.entities.Coupon;

public class CouponUtility {
    private static List<Coupon> couponLists = new ArrayList<>();
    private static boolean couponsFromCache = false;
    /**
     * LiveData, so observers are notified when a count is set; it holds no value until then.
     */
    private static MutableLiveData<Integer> couponQty = new MutableLiveData<>();

    public static MutableLiveData<Integer> getCouponQty() {
        return couponQty;
    }

    public static List<Coupon> getCouponLists() {
        // Sorts the stored list in place by template id, highest first, comparing parsed integers
        // so that 10 comes before 9; every template id must parse as an integer.
        Collections.sort(couponLists, (coupon1, coupon2) -> Integer.valueOf(coupon2.getTemplate_id())
                .compareTo(Integer.valueOf(coupon1.getTemplate_id())));

        return couponLists;
    }

    public static void setCouponLists(List<Coupon> couponLists) {
        // Refills the existing list instead of replacing it, so a list obtained earlier from
        // getCouponLists shows the new coupons.
        CouponUtility.couponLists.clear();
        CouponUtility.couponLists.addAll(couponLists);
    }

    public static boolean isCouponsFromCache() {
        return couponsFromCache;
    }

    public static void setCouponsFromCache(boolean couponsFromCache) {
        CouponUtility.couponsFromCache = couponsFromCache;
    }
}
