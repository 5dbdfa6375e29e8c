/*
 * Holds one order-style record, with its store, totals, status, timestamps and product list,
 * filled from a JSON object by fromJSON. The setters copy each scalar through
 * RestServiceHelper.getJsonString, then build a Product list by calling each Product's own
 * fromJSON. Any exception during parsing is caught, logged and sent to Crashlytics, and fields set
 * before the failure keep their new values.
 */
package net.norlario.colmapp.model.entities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class Benefit implements Entity {


    private String incrementId;
    private String entityId;
    private String hashCode;
    private String status;
    private String colmadoName;
    private String grandTotal;
    private String orderType;
    private String direccionColmado;
    /**
     * Kept as an int parsed from the "created_at_unix" string, next to the createdAt text form.
     */
    private int createdAtUnix;
    private String createdAt;
    private List<Product> products;

    public int getCreatedAtUnix() {
        return createdAtUnix;
    }

    public void setCreatedAtUnix(int createdAtUnix) {
        this.createdAtUnix = createdAtUnix;
    }


    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getIncrementId() {
        return incrementId;
    }

    public void setIncrementId(String incrementId) {
        this.incrementId = incrementId;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColmadoName() {
        return colmadoName;
    }

    public void setColmadoName(String colmadoName) {
        this.colmadoName = colmadoName;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDireccionColmado() {
        return direccionColmado;
    }

    public void setDireccionColmado(String direccionColmado) {
        this.direccionColmado = direccionColmado;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Fills this object in place from data and never throws. Calling it again overwrites the
     * fields and replaces the product list.
     */
    @Override
    public void fromJSON(JSONObject data) {
        try{
            setColmadoName(RestServiceHelper.getJsonString(data, "colmado_name"));
            setDireccionColmado(RestServiceHelper.getJsonString(data, "direccion_colmado"));
            setEntityId(RestServiceHelper.getJsonString(data, "entity_id"));
            setGrandTotal(RestServiceHelper.getJsonString(data, "grand_total"));
            setHashCode(RestServiceHelper.getJsonString(data, "hash_code"));
            setIncrementId(RestServiceHelper.getJsonString(data, "increment_id"));
            setOrderType(RestServiceHelper.getJsonString(data, "order_type"));
            setStatus(RestServiceHelper.getJsonString(data, "status"));
            setCreatedAt(RestServiceHelper.getJsonString(data, "created_at"));
            // If the string is not a valid int, parseInt throws. The catch then skips the products
            // step, so products keeps whatever value it had before.
            setCreatedAtUnix(Integer.parseInt(RestServiceHelper.getJsonString(data, "created_at_unix")));
            // getJSONArray throws when "products" is missing or is not an array, and that is
            // handled by the same catch.
            JSONArray productData = data.getJSONArray("products");
            // The field is replaced before the loop runs, so if one product fails to parse,
            // products holds only the entries added before that point.
            products = new ArrayList<>();
            for (int i = 0; i < productData.length(); i++) {
                Product product = new Product();
                product.fromJSON(productData.getJSONObject(i));
                products.add(product);
            }
            setProducts(products);
        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
