/*
 * Holds one customer delivery address, which Jackson maps to and from JSON and which Android can
 * pass between components as a Parcelable. The Parcel constructor and writeToParcel copy every
 * field in the same fixed order, so the two must always change together. getAddressAsArray and
 * getHashMapFormat export the same fifteen address fields, as a JSON array and as a string map,
 * while getAddressFormatText builds a one-line display string. Equality and hashing depend only on
 * entity_id.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import javax.annotation.Nullable;

import net.norlario.colmapp.utils.NumericBooleanSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON properties are skipped on deserialization, and null-valued properties are left out
 * when serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Address implements Parcelable {

    private static final long serialVersionUID = 1L;

    private String street;

    private boolean favorite;

    private int colmadoRating;

    private String building;

    private String name;

    /**
     * Both UI flags default to false and travel through the Parcel alongside the address data.
     */
    private boolean focused = false;

    private boolean changedSelected = false;

    /**
     * Boxed so that null means "not set"; with NON_NULL it is then omitted from JSON, and
     * otherwise it is written under the key "default" through NumericBooleanSerializer.
     */
    @JsonProperty("default")
    @JsonSerialize(using = NumericBooleanSerializer.class)
    @Nullable
    private Boolean isDefaultAddress;

    private String entity_id;
    private String customer;
    private String street0;
    private String city;
    private String region;
    private String latitude;
    private String longitude;
    private String address_label;
    private String numero_casa;
    private String residencial;
    private String edificio;
    /**
     * These JSON names differ from the Java names: primary_shipping, referencia, fav_colmado.
     */
    @JsonProperty("primary_shipping")
    private String primaryShipping;
    @JsonProperty("referencia")
    private String help_delivery;
    private String colmado_name;
    private String apartamento;
    @JsonProperty("fav_colmado")
    private Integer favoriteStoreEntityId;

    public Address() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only corrupts every field after it.
     */
    protected Address(Parcel in) {
        name = in.readString();
        street = in.readString();
        building = in.readString();
        colmadoRating = in.readInt();
        // The three booleans are stored as single bytes, where any non-zero value reads as true.
        favorite = in.readByte() != 0;
        focused = in.readByte() != 0;
        changedSelected = in.readByte() != 0;
        // readValue restores the nullable Boolean, including null, which a plain byte could not
        // carry.
        isDefaultAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        entity_id = in.readString();
        customer = in.readString();
        street0 = in.readString();
        city = in.readString();
        region = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        address_label = in.readString();
        numero_casa = in.readString();
        residencial = in.readString();
        edificio = in.readString();
        primaryShipping = in.readString();
        help_delivery = in.readString();
        colmado_name = in.readString();
        apartamento = in.readString();
        // Same readValue approach, so a null favorite store id survives the round trip.
        favoriteStoreEntityId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getColmadoRating() {
        return colmadoRating;
    }

    public void setColmadoRating(int colmadoRating) {
        this.colmadoRating = colmadoRating;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getStreet0() {
        return street0;
    }

    public void setStreet0(String street0) {
        this.street0 = street0;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress_label() {
        return address_label;
    }

    public void setAddress_label(String address_label) {
        this.address_label = address_label;
    }

    public String getNumero_casa() {
        return numero_casa;
    }

    public void setNumero_casa(String numero_casa) {
        this.numero_casa = numero_casa;
    }

    public String getResidencial() {
        return residencial;
    }

    public void setResidencial(String residencial) {
        this.residencial = residencial;
    }

    public String getEdificio() {
        return edificio;
    }

    public String getApartamento() {
        return apartamento;
    }

    public void setApartamento(String apartamento) {
        this.apartamento = apartamento;
    }

    public void setEdificio(String edificio) {
        this.edificio = edificio;
    }

    public String getHelp_delivery() {
        return help_delivery;
    }

    public void setHelp_delivery(String help_delivery) {
        this.help_delivery = help_delivery;
    }

    /**
     * May return null, so callers that unbox the result to boolean must check for null first.
     */
    @Nullable
    public Boolean isDefaultAddress() {
        return isDefaultAddress;
    }

    public void setDefaultAddress(Boolean defaultAddress) {
        isDefaultAddress = defaultAddress;
    }


    /**
     * Wraps the address in a JSON array that holds a single object. Android's org.json removes a
     * key when it is put with a null value, so unset fields are absent from the object rather than
     * present as null.
     */
    @JsonIgnore
    public JSONArray getAddressAsArray() {
        JSONArray optionsArray = new JSONArray();
        try {
            JSONObject address0 = new JSONObject();
            address0.put("entity_id", entity_id);
            address0.put("customer", customer);
            address0.put("street0", street0);
            address0.put("region", region);
            address0.put("city", city);
            address0.put("latitude", latitude);
            address0.put("longitude", longitude);
            address0.put("address_label", address_label);
            address0.put("numero_casa", numero_casa);
            address0.put("residencial", residencial);
            address0.put("edificio", edificio);
            address0.put("apartamento", apartamento);
            address0.put("referencia", help_delivery);
            address0.put("primaryShipping", primaryShipping);
            address0.put("colmado_name", colmado_name);
            optionsArray.put(address0);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return optionsArray;
    }

    public String getPrimaryShipping() {
        return primaryShipping;
    }

    public void setPrimaryShipping(String primaryShipping) {
        this.primaryShipping = primaryShipping;
    }

    /**
     * Joins street0, "#" plus numero_casa, and city, each trimmed, and skips the ones that are
     * null. For example, street0 " Calle 5 ", numero_casa "12" and city "Santiago" give "Calle 5
     * #12 Santiago".
     */
    @JsonIgnore
    public String getAddressFormatText() {
        StringBuilder address = new StringBuilder();
        if (street0 != null) {
            address.append(street0.trim()).append(" ");
        }
        // An empty house number is skipped so that a bare "#" never appears.
        if (numero_casa != null && !numero_casa.isEmpty()) {
            address.append("#").append(numero_casa.trim()).append(" ");
        }
        if (city != null) {
            address.append(city.trim());
        }

        // Only when the other parts produced nothing but blanks is the delivery reference used
        // instead. For example, all three fields null and help_delivery " Near park " give "Near
        // park".
        if (address.toString().trim().length() == 0 && help_delivery != null){
            address.append(help_delivery.trim());
        }

        // The final trim drops the trailing space left when city is null or blank.
        return address.toString().trim();
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public String getColmado_name() {
        return colmado_name;
    }

    public void setColmado_name(String colmado_name) {
        this.colmado_name = colmado_name;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public Integer getFavoriteStoreEntityId() {
        return favoriteStoreEntityId;
    }

    public void setFavoriteStoreEntityId(Integer favoriteStoreEntityId) {
        this.favoriteStoreEntityId = favoriteStoreEntityId;
    }

    /**
     * Same fields and JSON names as getAddressAsArray. HashMap accepts null values, so every key
     * is present even when its field is null. The shipping flag uses the key "primary_shipping"
     * here.
     */
    @JsonIgnore
    public HashMap<String, String> getHashMapFormat(){
        HashMap<String, String> addressMap = new HashMap<>();
            addressMap.put("entity_id",entity_id);
            addressMap.put("customer" , customer);
            addressMap.put("street0" , street0);
            addressMap.put("region"  , region);
            addressMap.put("city"    , city);
            addressMap.put("latitude" , latitude);
            addressMap.put("longitude", longitude);
            addressMap.put("address_label", address_label);
            addressMap.put("numero_casa", numero_casa);
            addressMap.put("residencial", residencial);
            addressMap.put("edificio", edificio);
            addressMap.put("apartamento", apartamento);
            addressMap.put("referencia", help_delivery);
            addressMap.put("primary_shipping", primaryShipping);
            addressMap.put("colmado_name", colmado_name);
        return addressMap;
    }

    /**
     * Two addresses are equal when their entity_id values match, even if every other field
     * differs. Two addresses that both have a null entity_id are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Address address = (Address) o;

        return entity_id != null ? entity_id.equals(address.entity_id) : address.entity_id == null;
    }

    /**
     * Matches equals: it hashes entity_id alone, and a null id gives 0.
     */
    @Override
    public int hashCode() {
        return entity_id != null ? entity_id.hashCode() : 0;
    }

    public boolean isChangedSelected() {
        return changedSelected;
    }

    public void setChangedSelected(boolean changedSelected) {
        this.changedSelected = changedSelected;
    }

    /**
     * The write order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(street);
        dest.writeString(building);
        dest.writeInt(colmadoRating);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (focused ? 1 : 0));
        dest.writeByte((byte) (changedSelected ? 1 : 0));
        // writeValue is used for the two boxed fields so that null is preserved.
        dest.writeValue(isDefaultAddress);
        dest.writeString(entity_id);
        dest.writeString(customer);
        dest.writeString(street0);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(address_label);
        dest.writeString(numero_casa);
        dest.writeString(residencial);
        dest.writeString(edificio);
        dest.writeString(primaryShipping);
        dest.writeString(help_delivery);
        dest.writeString(colmado_name);
        dest.writeString(apartamento);
        dest.writeValue(favoriteStoreEntityId);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this factory to rebuild Address objects and arrays from a Parcel. It delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
