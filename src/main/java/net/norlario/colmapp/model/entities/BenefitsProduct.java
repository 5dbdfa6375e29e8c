/*
 * Holds one product and moves it between three forms. Jackson binds it from server JSON through
 * annotated fields and private alias setters. fromJSON and getJsonProduct read and write an
 * org.json form with a matching set of keys. The Parcel constructor and writeToParcel carry every
 * field between Android components. Prices are stored raw, but each price getter rounds to two
 * places through round, so getJsonProduct and the copy constructor hold rounded values while the
 * parcel and toString keep the raw ones. Identity rests on entityId and sku, which equals and
 * hashCode share.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.utils.services.RestServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown keys in bound JSON are skipped instead of failing the bind, so extra server fields need
 * no change here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BenefitsProduct implements Parcelable {
    /**
     * Bound from "entity_id", and the private setId alias also fills it from "id". Together with
     * sku it decides equality.
     */
    @JsonProperty("entity_id")
    private String entityId;
    private String sku;
    private String name;
    private String description;
    @JsonProperty("short_description")
    private String shortDescription;

    /**
     * Kept as the raw server string; nothing in this class parses it as a number.
     */
    @JsonProperty("max_per_day")
    private String maxPerDay;

    /**
     * Has no annotation, so Jackson binds it by the property name its getter and setter give.
     * fromJSON fills it from "max_default_day".
     */
    private String maxDefaultDay;
    /**
     * The three price fields are stored unrounded. Their getters round on every read, while
     * toString and writeToParcel use the raw value.
     */
    private double price;
    private double min_price;
    private double max_price;
    private int status;
    private boolean addedToCart;
    private boolean isFromCoupon = false;
    private boolean isBenefit = false;
    //Benefits
    private int points = 0;
    private String typeCategory;
    private int pointsToBuy;
    /**
     * The "0" default lasts only until fromJSON runs, because fromJSON overwrites it with whatever
     * the "point_used" lookup returns.
     */
    private String pointsUsed = "0";
    private String pointsEarned = "0";

    /**
     * Holds a string, not a boolean, and its getter isPromotion returns that string as is.
     */
    @JsonProperty("is_promocion")
    private String isPromotion;

    //General
    private int qty = 0;
    /**
     * Null until set. fromJSON replaces it with a newly built list, and the parcel constructor
     * creates one before reading into it.
     */
    private List<Integer> relatedProducts;

    /**
     * Bound by Jackson and carried by the parcel, but neither fromJSON nor getJsonProduct reads or
     * writes it.
     */
    @JsonProperty("link")
    private String link;
    //Images
    private String image;
    private String imagex400;
    /**
     * fromJSON and getJsonProduct ignore this flag; only the parcel keeps it.
     */
    private boolean isImageLoaded = false;
    /**
     * Holds the "suggested_products" string unparsed, whereas relatedProducts holds parsed integer
     * ids.
     */
    private String relatedProduct = "";

    /**
     * Starts as an empty list, so it stays non-null unless a caller or Jackson sets null.
     */
    @JsonProperty("not_in_colmados")
    private List<Integer> notInStores = new ArrayList<>();

    /**
     * Excluded from Jackson binding, so a bound product stays REGULAR until setProductType is
     * called. Only the parcel and the copy constructor carry it.
     */
    @JsonIgnore
    private ProductType productType = ProductType.REGULAR;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getMaxPerDay() {
        return maxPerDay;
    }

    public void setMaxPerDay(String maxPerDay) {
        this.maxPerDay = maxPerDay;
    }

    public String getMaxDefaultDay() {
        return maxDefaultDay;
    }

    public void setMaxDefaultDay(String maxDefaultDay) {
        this.maxDefaultDay = maxDefaultDay;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setMin_price(double min_price) {
        this.min_price = min_price;
    }

    public void setMax_price(double max_price) {
        this.max_price = max_price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public boolean isFromCoupon() {
        return isFromCoupon;
    }

    public void setFromCoupon(boolean coupon) {
        isFromCoupon = coupon;
    }

    public boolean isBenefit() {
        return isBenefit;
    }

    public void setBenefit(boolean benefit) {
        isBenefit = benefit;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    public void setTypeCategory(String typeCategory) {
        this.typeCategory = typeCategory;
    }

    public int getPointsToBuy() {
        return pointsToBuy;
    }

    public void setPointsToBuy(int pointsToBuy) {
        this.pointsToBuy = pointsToBuy;
    }

    public String getPointsUsed() {
        return pointsUsed;
    }

    public void setPointsUsed(String pointsUsed) {
        this.pointsUsed = pointsUsed;
    }

    public String getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(String pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * Returns the two-place result of round while the field keeps full precision. For example,
     * after setPrice(1.234) this returns 1.23.
     */
    public double getPrice() {
        return round(price, 2);
    }

    public double getMin_price() {
        return round(min_price, 2);
    }

    public double getMax_price() {
        return round(max_price, 2);
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double, so HALF_UP acts on that
     * value rather than on the decimal literal. 2.675 is stored slightly below 2.675 and rounds to
     * 2.67, while round(2.5, 0) gives 3.0. A negative places throws IllegalArgumentException, and
     * NaN or an infinite value makes the BigDecimal constructor throw NumberFormatException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public List<Integer> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(List<Integer> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagex400() {
        return imagex400;
    }

    public void setImagex400(String imagex400) {
        this.imagex400 = imagex400;
    }

    public String getRelatedProduct() {
        return relatedProduct;
    }

    public void setRelatedProduct(String relatedProduct) {
        this.relatedProduct = relatedProduct;
    }

    public String isPromotion() {
        return isPromotion;
    }

    public void setPromotion(String promotion) {
        isPromotion = promotion;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Copies the basic fields of another product.
     */
    public BenefitsProduct(BenefitsProduct product) {
        // Copies only these fields. The rest keep their declared defaults, so relatedProducts is
        // null and points is 0. Price is read through getPrice, so the copy holds the 2-place
        // rounded value. The copy equals the source because entityId and sku are both carried
        // over. The daily limit is copied too, since the cart checks it on its own copy.
        this.entityId = product.getEntityId();
        this.sku = product.getSku();
        this.name = product.getName();
        this.maxPerDay = product.getMaxPerDay();
        this.price = product.getPrice();
        this.imagex400 = product.getImagex400();
        this.productType = product.getProductType();
        this.qty = product.getQty();
    }

    /**
     * Leaves every field at its declared default; Jackson uses this no-argument constructor to
     * create the instance before binding.
     */
    public BenefitsProduct() {

    }

    public List<Integer> getNotInStores() {
        return notInStores;
    }

    public void setNotInStores(List<Integer> notInStores) {
        this.notInStores = notInStores;
    }

    private void setColmadoId(String price) {
        setPrice(Double.parseDouble(price));
    }

    /**
     * Jackson alias that routes a JSON "id" key into entityId, so payloads using either key
     * produce the same identity.
     */
    @JsonSetter("id")
    private void setId(String id) {
        setEntityId(id);
    }

    /**
     * Alias that lets "sku_product" fill sku.
     */
    @JsonSetter("sku_product")
    private void setProductSku(String sku) {
        setSku(sku);
    }

    /**
     * Parses the "qty_ordered" string with Integer.valueOf. A non-numeric or empty value throws
     * NumberFormatException, which fails the bind.
     */
    @JsonSetter("qty_ordered")
    private void setQuantityOrdered(String quantity) {
        setQty(Integer.valueOf(quantity));
    }

    /**
     * Alias that takes "product_price" as a number and stores it unrounded through setPrice.
     */
    @JsonSetter("product_price")
    private void setProductPrice(double price) {

        setPrice(price);
    }


    /**
     * Fills this product from a JSONObject.
     */
    public void fromJSON(JSONObject jsonObject) {
        this.setEntityId(RestServiceHelper.getJsonString(jsonObject, "entity_id"));
        this.setSku(RestServiceHelper.getJsonString(jsonObject, "sku"));
        this.setName(RestServiceHelper.getJsonString(jsonObject, "name"));
        this.setDescription(RestServiceHelper.getJsonString(jsonObject, "description"));
        this.setShortDescription(RestServiceHelper.getJsonString(jsonObject, "short_description"));
        // Each numeric field is parsed in its own try. A value that fails to parse is logged and
        // skipped, leaving that field at its prior value (0 on a fresh object), and the remaining
        // fields still load.
        try {
            this.setPrice(Double.parseDouble(RestServiceHelper.getJsonString(jsonObject, "price")));
        } catch (Exception e) {
            Log.d("Product Debugger", e.getMessage());
        }

        try {
            this.setMin_price(Double.parseDouble(RestServiceHelper.getJsonString(jsonObject, "min_price")));
        } catch (Exception e) {
            Log.d("Product Debugger", e.getMessage());
        }

        try {
            this.setMax_price(Double.parseDouble(RestServiceHelper.getJsonString(jsonObject, "max_price")));
        } catch (Exception e) {
            Log.d("Product Debugger", e.getMessage());
        }

        try {
            this.setStatus(Integer.parseInt(RestServiceHelper.getJsonString(jsonObject, "status")));
        } catch (Exception e) {
            Log.d("Product Debugger", e.getMessage());
        }
        this.setMaxPerDay(RestServiceHelper.getJsonString(jsonObject, "max_per_day"));
        this.setMaxDefaultDay(RestServiceHelper.getJsonString(jsonObject, "max_default_day"));


        this.setTypeCategory(RestServiceHelper.getJsonString(jsonObject, "type_category"));
        String points = RestServiceHelper.getJsonString(jsonObject, "rewardpoints_earn");
        // Points are set only when the string is non-null and non-empty; otherwise the field keeps
        // its current value. This parse sits outside any try, so a NumberFormatException leaves
        // fromJSON with the fields above already assigned.
        if (points != null && !points.isEmpty()) {
            this.setPoints(Integer.parseInt(points));
        }
        String pointsToBuy = RestServiceHelper.getJsonString(jsonObject, "points_to_buy");
        if (pointsToBuy != null && !pointsToBuy.isEmpty()) {
            this.setPointsToBuy(Integer.parseInt(pointsToBuy));
        }
        this.setPointsUsed(RestServiceHelper.getJsonString(jsonObject, "point_used"));
        this.setPointsEarned(RestServiceHelper.getJsonString(jsonObject, "point_earned"));


        String quantity = RestServiceHelper.getJsonString(jsonObject, "qty");
        // Unlike the points fields, a missing or empty qty resets the count to 0 instead of
        // keeping the old value.
        if (quantity != null && !quantity.isEmpty()) {
            this.setQty(Integer.parseInt(quantity));
        } else {
            this.setQty(0);
        }
        RestServiceHelper.getJsonString(jsonObject, "category");
        String relatedProducts = RestServiceHelper.getJsonString(jsonObject, "related_products");
        // Keeps each comma-separated token that trims to an integer. "12, 7,,x" splits into "12",
        // " 7", "" and "x": the empty token is skipped, " 7" trims to 7 and "x" is dropped by the
        // caught parse error, giving [12, 7]. An empty string gives an empty list.
        String[] items = relatedProducts.split(",");
        List<Integer> newRelatedProducts = new ArrayList<>();
        for (String urlId : items) {
            if (!urlId.isEmpty()) {
                try {
                    newRelatedProducts.add(Integer.parseInt(urlId.trim()));
                } catch (Exception ignored) {
                }
            }
        }
        // Replaces the list outright, so ids from an earlier fill do not carry over.
        this.setRelatedProducts(newRelatedProducts);
        this.setImage(RestServiceHelper.getJsonString(jsonObject, "image"));
        this.setImagex400(RestServiceHelper.getJsonString(jsonObject, "imagex400"));
        this.setRelatedProduct(RestServiceHelper.getJsonString(jsonObject, "suggested_products"));
    }

    /**
     * Equal only to an object of exactly this class whose entityId and sku both match, with null
     * matching null. Price, qty and every other field are ignored, so a copy with a different qty
     * still equals its source.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        BenefitsProduct product = (BenefitsProduct) o;

        if (entityId != null ? !entityId.equals(product.entityId) : product.entityId != null)
            return false;

        return !(sku != null ? !sku.equals(product.sku) : product.sku != null);
    }

    /**
     * Combines the same two fields as equals so that equal products hash alike. The result is 31 *
     * hash(entityId) + hash(sku), with a null counting as 0, so a product with both fields null
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 31 * result + (sku != null ? sku.hashCode() : 0);
        return result;
    }


    @JsonIgnore
    public JSONObject getJsonProduct() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes keys that fromJSON reads back. min_price, max_price, link, notInStores,
            // productType and the boolean flags are not written.
            jsonObject.put("entity_id", getEntityId());
            jsonObject.put("sku", getSku());

            jsonObject.put("name", getName());
            jsonObject.put("description", getDescription());
            jsonObject.put("short_description", getShortDescription());
            // Price goes out rounded by getPrice. Android's JSONObject.put removes the key when
            // given a null value, so a null name or image leaves its key absent rather than JSON
            // null.
            jsonObject.put("price", getPrice());
            jsonObject.put("status", getStatus());
            jsonObject.put("max_per_day", getMaxPerDay());
            jsonObject.put("max_default_day", getMaxDefaultDay());
            jsonObject.put("type_category", getTypeCategory());
            jsonObject.put("rewardpoints_earn", getPoints());
            jsonObject.put("points_to_buy", getPointsToBuy());
            jsonObject.put("point_used", getPointsUsed());
            jsonObject.put("point_earned", getPointsEarned());
            jsonObject.put("qty", getQty());
            // The list is joined as "12,7", the form fromJSON splits back. A null list leaves the
            // key out.
            if (getRelatedProducts() != null) {
                jsonObject.put("related_products", TextUtils.join(",", getRelatedProducts()));
            }
            jsonObject.put("image", getImage());
            jsonObject.put("imagex400", getImagex400());
            jsonObject.put("suggested_products", getRelatedProduct());
        } catch (JSONException e) {
            // If a put throws, the keys already written stay, and the partial object is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Prints the raw, unrounded price, unlike getPrice, and includes only identity, display
        // and quantity fields.
        return "Product{" +
                "entityId='" + entityId + '\'' +
                ", sku='" + sku + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", qty=" + qty +
                ", imagex400='" + imagex400 + '\'' +
                ", isPromotion=" + isPromotion +
                '}';
    }

    public boolean isImageLoaded() {
        return isImageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        isImageLoaded = imageLoaded;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or moving a field on one side alone shifts every later read.
     */
    protected BenefitsProduct(Parcel in) {
        entityId = in.readString();
        sku = in.readString();
        name = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        maxPerDay = in.readString();
        maxDefaultDay = in.readString();
        price = in.readDouble();
        min_price = in.readDouble();
        max_price = in.readDouble();
        status = in.readInt();
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        addedToCart = in.readByte() != 0;
        isFromCoupon = in.readByte() != 0;
        isBenefit = in.readByte() != 0;
        points = in.readInt();
        typeCategory = in.readString();
        pointsToBuy = in.readInt();
        pointsUsed = in.readString();
        pointsEarned = in.readString();
        qty = in.readInt();
        // readList adds into an existing list, so a fresh one is created first; notInStores is
        // handled the same way below.
        relatedProducts = new ArrayList<>();
        in.readList(relatedProducts, Integer.class.getClassLoader());
        image = in.readString();
        imagex400 = in.readString();
        isImageLoaded = in.readByte() != 0;
        relatedProduct = in.readString();
        isPromotion = in.readString();
        notInStores = new ArrayList<>();
        in.readList(notInStores, Integer.class.getClassLoader());
        link = in.readString();
        int tmpProductType = in.readInt();
        // -1 means a null type, and any other value indexes ProductType.values(). Reordering or
        // removing enum constants therefore changes how a stored ordinal decodes, and an ordinal
        // out of range throws.
        productType = tmpProductType == -1 ? null : ProductType.values()[tmpProductType];
    }

    /**
     * Each write here must keep its position relative to the Parcel constructor's reads.
     * productType goes out as its ordinal, or -1 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityId);
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(maxPerDay);
        dest.writeString(maxDefaultDay);
        dest.writeDouble(price);
        dest.writeDouble(min_price);
        dest.writeDouble(max_price);
        dest.writeInt(status);
        dest.writeByte((byte) (addedToCart ? 1 : 0));
        dest.writeByte((byte) (isFromCoupon ? 1 : 0));
        dest.writeByte((byte) (isBenefit ? 1 : 0));
        dest.writeInt(points);
        dest.writeString(typeCategory);
        dest.writeInt(pointsToBuy);
        dest.writeString(pointsUsed);
        dest.writeString(pointsEarned);
        dest.writeInt(qty);
        dest.writeList(relatedProducts);
        dest.writeString(image);
        dest.writeString(imagex400);
        dest.writeByte((byte) (isImageLoaded ? 1 : 0));
        dest.writeString(relatedProduct);
        dest.writeString(isPromotion);
        dest.writeList(notInStores);
        dest.writeString(link);
        dest.writeInt(productType == null ? -1 : productType.ordinal());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a product through the Parcel constructor, and
     * calls newArray when it needs a typed array of products.
     */
    public static final Creator<BenefitsProduct> CREATOR = new Creator<BenefitsProduct>() {
        @Override
        public BenefitsProduct createFromParcel(Parcel in) {
            return new BenefitsProduct(in);
        }

        @Override
        public BenefitsProduct[] newArray(int size) {
            return new BenefitsProduct[size];
        }
    };

    /**
     * The parcel stores these constants by ordinal, so their order is part of the parcel format.
     */
    public enum ProductType {
        REGULAR,
        PROMOTION,
        COUPON
    }
}
