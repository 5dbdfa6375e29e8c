/*
 * Request body with coupon code, device id and telephone under "coupon", "deviceId" and
 * "telephone", plus an "email" key. No inclusion rule is set, so null fields are written as JSON
 * null.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CouponRequest {

    @JsonProperty("coupon")
    private String couponCode;

    @JsonProperty("deviceId")
    private String deviceId;

    @JsonProperty("email")
    private String email;

    @JsonProperty("telephone")
    private String telephone;




    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }


    /**
     * Prints only the coupon code; device id and telephone are left out of the string.
     */
    @Override
    public String toString() {
        return "CouponRequest{" +
                "couponCode='" + couponCode + '\'' +
                '}';
    }
}
