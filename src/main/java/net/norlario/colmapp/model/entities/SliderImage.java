/*
 * Holds one slider banner read from JSON: an image URL, the linked product and category, a webview
 * flag with its URL, and a user-required flag, all as strings. fromJSON maps JSON keys onto fields
 * whose names do not always match. toString prints only the URL, category and product fields.
 */
package net.norlario.colmapp.model.entities;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONObject;

public class SliderImage implements Entity {
    private String url;
    private String categiory_id;
    private String product_sku;
    private String is_webview;
    private String url_webview;
    private String user_required;
    private String prodct_name;
    private String banner_id;

    public SliderImage() {
    }

    /**
     * Sets only url, so every other field stays null.
     */
    public SliderImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategiory_id() {
        return categiory_id;
    }

    public void setCategiory_id(String categiory_id) {
        this.categiory_id = categiory_id;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public String getProdct_name() {
        return prodct_name;
    }

    public void setProdct_name(String prodct_name) {
        this.prodct_name = prodct_name;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }


    @Override
    public void fromJSON(JSONObject jObject) {
        // Unlike the other entities here, this method has no try/catch, so any exception thrown
        // while reading reaches the caller. The "image" key fills url.
        setUrl(RestServiceHelper.getJsonString(jObject, "image"));
        setProduct_sku(RestServiceHelper.getJsonString(jObject, "product_sku"));
        setProdct_name(RestServiceHelper.getJsonString(jObject, "product_name"));
        setCategiory_id(RestServiceHelper.getJsonString(jObject, "category_id"));
        // is_webview and user_required are kept as raw strings and are not converted to booleans.
        setIs_webview(RestServiceHelper.getJsonString(jObject, "is_webview"));
        setUrl_webview(RestServiceHelper.getJsonString(jObject, "url_webview"));
        setUser_required(RestServiceHelper.getJsonString(jObject, "user_required"));
        // The JSON key read here is "banner7_id", not "banner_id".
        setBanner_id(RestServiceHelper.getJsonString(jObject, "banner7_id"));
    }

    @Override
    public String toString() {
        // is_webview, url_webview, user_required and banner_id are left out of this text.
        return "SliderImage{" +
                "url='" + url + '\'' +
                ", categiory_id='" + categiory_id + '\'' +
                ", product_sku='" + product_sku + '\'' +
                ", prodct_name='" + prodct_name + '\'' +
                '}';
    }

    public String getIs_webview() {
        return is_webview;
    }

    public void setIs_webview(String is_webview) {
        this.is_webview = is_webview;
    }

    public String getUrl_webview() {
        return url_webview;
    }

    public void setUrl_webview(String url_webview) {
        this.url_webview = url_webview;
    }

    public String getUser_required() {
        return user_required;
    }

    public void setUser_required(String user_required) {
        this.user_required = user_required;
    }
}
