/*
 * Carries a sku both as an object Jackson can read and as an Android Parcelable, so it can be
 * passed in an Intent or Bundle.
 */
package net.norlario.colmapp.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponProduct implements Parcelable {
    private String sku;

    public CouponProduct() { }

    /**
     * Reads back the single string written by writeToParcel; if fields are added, the read order
     * must match the write order.
     */
    public CouponProduct(Parcel parcel) {
        this.sku = parcel.readString();
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<CouponProduct> CREATOR = new Creator<CouponProduct>() {
        @Override
        public CouponProduct createFromParcel(Parcel in) {
            return new CouponProduct(in);
        }

        @Override
        public CouponProduct[] newArray(int size) {
            return new CouponProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sku);
    }
}
