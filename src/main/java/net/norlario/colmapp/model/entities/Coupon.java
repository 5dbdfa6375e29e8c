/*
 * Holds one coupon record that Jackson fills from JSON keys such as coupon_id, balance, min and
 * max, and that moves between Android components as a Parcel. Unknown JSON keys are skipped on
 * reading. A Parcel is a flat stream with no field names, so the Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and a change to one needs the
 * matching change in the other. The remaining members are plain getters and setters with no
 * checks.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.norlario.colmapp.model.dto.CouponProduct;

@JsonIgnoreProperties (ignoreUnknown = true)
public class Coupon implements Parcelable {

    @JsonProperty ("template_id")
    private String template_id;
    @JsonProperty ("coupon_id")
    private String coupon_id;
    @JsonProperty ("id_customer")
    private String id_customer;
    @JsonProperty ("regalado_reason")
    private String regalado_reason;
    @JsonProperty ("fecha_regalado")
    private String fecha_regalado;
    @JsonProperty ("from_date")
    private String from_date;
    @JsonProperty ("to_date")
    private String to_date;
    @JsonProperty ("colmadoId")
    private String colmadoId;
    // Counts such as uses_per_coupon, cant_regalados and uses_per_customer are held as String, so
    // any arithmetic on them needs parsing first.
    @JsonProperty ("uses_per_coupon")
    private String uses_per_coupon;
    @JsonProperty ("cant_regalados")
    private String cant_regalados;
    @JsonProperty ("uses_per_customer")
    private String uses_per_customer;
    @JsonProperty ("coupon_used")
    private String coupon_used;
    @JsonProperty ("name")
    private String name;
    @JsonProperty ("status")
    private String status;
    @JsonProperty ("customer_used")
    private String customer_used;
    @JsonProperty ("coupon_description")
    private String description;
    @JsonProperty ("balance")
    private Double balance = 0.0;
    @JsonProperty ("code")
    private String code;
    // min and max have no default. The Parcel carries them as values, so a missing one stays null.
    @JsonProperty ("min")
    private Double min;
    @JsonProperty ("max")
    private Double max;
    @JsonProperty ("type")
    private String type;
    // This field has no JSON annotation, unlike the fields above. It travels in the Parcel through
    // Product's CREATOR, and a null list is written as a null marker and read back as null.
    private List<Product> products;
    // Jackson neither reads nor writes not_products. It is filled only through setNot_products or
    // from a Parcel.
    @JsonIgnore
    private List<CouponProduct> not_products;
    // isReadOnly is not written to the Parcel, so a coupon rebuilt by CREATOR starts at false
    // whatever the sender held.
    private Boolean isReadOnly = false;



    public Coupon() {
    }

    // Reads fields in exactly the order writeToParcel writes them. products sits between
    // customer_used and description rather than at its declaration position, and not_products
    // comes last.
    protected Coupon(Parcel in) {
        template_id = in.readString();
        coupon_id = in.readString();
        id_customer = in.readString();
        regalado_reason = in.readString();
        fecha_regalado = in.readString();
        from_date = in.readString();
        to_date = in.readString();
        colmadoId = in.readString();
        uses_per_coupon = in.readString();
        cant_regalados = in.readString();
        uses_per_customer = in.readString();
        coupon_used = in.readString();
        name = in.readString();
        status = in.readString();
        customer_used = in.readString();
        products = in.createTypedArrayList(Product.CREATOR);
        description = in.readString();
        // A Parcel always holds a primitive for balance, so it is never null after unparceling.
        balance = in.readDouble();
        code = in.readString();
        min = (Double) in.readValue(Double.class.getClassLoader());
        max = (Double) in.readValue(Double.class.getClassLoader());
        type = in.readString();
        // Matches the last write in writeToParcel, and needs CouponProduct's CREATOR to rebuild
        // each element.
        not_products = in.createTypedArrayList(CouponProduct.CREATOR);
    }

    // Writes in the order the Parcel constructor reads. A new field must go in at the same
    // position in both methods, or every later value lands in the wrong field.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(template_id);
        dest.writeString(coupon_id);
        dest.writeString(id_customer);
        dest.writeString(regalado_reason);
        dest.writeString(fecha_regalado);
        dest.writeString(from_date);
        dest.writeString(to_date);
        dest.writeString(colmadoId);
        dest.writeString(uses_per_coupon);
        dest.writeString(cant_regalados);
        dest.writeString(uses_per_customer);
        dest.writeString(coupon_used);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(customer_used);
        dest.writeTypedList(products);
        dest.writeString(description);
        dest.writeDouble(balance);
        dest.writeString(code);
        dest.writeValue(min);
        dest.writeValue(max);
        dest.writeString(type);
        dest.writeTypedList(not_products);
    }

    // Returns 0 because no field holds a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }



    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId_customer() {
        return id_customer;
    }

    public void setId_customer(String id_customer) {
        this.id_customer = id_customer;
    }

    public String getRegalado_reason() {
        return regalado_reason;
    }

    public void setRegalado_reason(String regalado_reason) {
        this.regalado_reason = regalado_reason;
    }

    public String getFecha_regalado() {
        return fecha_regalado;
    }

    public void setFecha_regalado(String fecha_regalado) {
        this.fecha_regalado = fecha_regalado;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getUses_per_coupon() {
        return uses_per_coupon;
    }

    public void setUses_per_coupon(String uses_per_coupon) {
        this.uses_per_coupon = uses_per_coupon;
    }

    public String getCant_regalados() {
        return cant_regalados;
    }

    public void setCant_regalados(String cant_regalados) {
        this.cant_regalados = cant_regalados;
    }

    public String getUses_per_customer() {
        return uses_per_customer;
    }

    public void setUses_per_customer(String uses_per_customer) {
        this.uses_per_customer = uses_per_customer;
    }

    public String getCoupon_used() {
        return coupon_used;
    }

    public void setCoupon_used(String coupon_used) {
        this.coupon_used = coupon_used;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getColmadoId() {
        return colmadoId;
    }

    public void setColmadoId(String colmadoId) {
        this.colmadoId = colmadoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomer_used() {
        return customer_used;
    }

    public void setCustomer_used(String customer_used) {
        this.customer_used = customer_used;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CouponProduct> getNot_products() {
        return not_products;
    }

    public void setNot_products(List<CouponProduct> not_products) {
        this.not_products = not_products;
    }

    // Static accessor for CREATOR, the factory Android uses to rebuild coupons and coupon arrays
    // from a Parcel.
    public static Creator<Coupon> getCREATOR() {
        return CREATOR;
    }

    // createFromParcel hands the Parcel to the protected constructor. newArray only allocates an
    // array of nulls of the requested size.
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    // Returns the boxed flag, which setReadOnly accepts as null, so callers that unbox it must
    // handle that case.
    public Boolean getReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        isReadOnly = readOnly;
    }
}
