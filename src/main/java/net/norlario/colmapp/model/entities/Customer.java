/*
 * Holds a customer's profile, loyalty figures, login tokens and flags, and carries them between
 * Android components as a Parcel as well as through Java serialization. The Parcel constructor and
 * writeToParcel share one field order, and it differs from the declaration order: gender follows
 * points, and defaultPaymentMethod comes last. Several setters normalize input. setPoints turns
 * missing values into "0", and setStores_availability and setNews_bulletin turn an empty string
 * into "1". setDefaultAddress also passes the address to LocationUtility, and getDefaultAddress
 * hides an address that lacks coordinates. Values rebuilt from a Parcel bypass all of these
 * setters.
 */
package net.norlario.colmapp.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.login.LoginHelper;

@JsonIgnoreProperties (ignoreUnknown = true)
public class Customer implements Serializable,Parcelable {
    // Fixes the version of the serialized form. Changing it makes previously serialized Customer
    // objects fail to deserialize.
    private static final long serialVersionUID = 1L;
    private static final String TAG = Customer.class.getName();


    private String firstname;
    private String lastname;
    private String email;
    private String password;
    private String cedula;
    private String phonenumber;
    private String imageUrl;
    private String availability_stores;
    private String news_bulletin;
    // Starts as an empty Address rather than null. getDefaultAddress still returns it only once
    // both coordinates are non-empty.
    private Address defaultAddress = new Address();
    private String identification_type;
    // Starts as "0", and setPoints keeps it from becoming null or empty. The Parcel constructor
    // assigns it directly, without that check.
    private String points ="0";
    private double pointsValue;
    private double amountMoney;
    private double amountPoints;
    private String customer_points;
    private String AuthToken;
    private List<String> AuthDataList;
    private List<String> blockedPaymentMethods;
    private String gender;
    private SocialNetworkData socialNetworkData;
    // walkthroughSaw and hasVerifiedPhone are boxed, and their setters accept null. writeValue and
    // readValue carry a null through the Parcel unchanged.
    private Boolean walkthroughSaw = false;
    private Boolean hasVerifiedPhone = false;
    private String socialNetworkToken;
    private String socialNetworkAuthCode;
    private int addressCount;
    private String id_token;
    @Nullable
    private String entity_id;
    private String dob;
    private String notification_key;
    private int defaultPaymentMethod;
    private long authTokenExpirationDate;
    // Written with writeValue, which boxes it, and read back with a cast to boolean, which unboxes
    // it. Both sides must change together if the type changes.
    private boolean isGuest = false;
    private int availableOffersPerCustomer;
    private int availableOffersPerImei;
    // isAbleToBuyPromotions and isAdult start true, and their setters take a primitive, so the
    // shown code never stores null in them. That matters because isAbleToBuyPromotions() and
    // isAdult() unbox them.
    private Boolean isAbleToBuyPromotions = true;
    private Boolean isAdult = true;

    public Customer() {
    }

    // Reads in the exact order writeToParcel writes. A Parcel has no field names, so one mismatch
    // shifts every later value into the wrong field.
    protected Customer(Parcel in) {
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        password = in.readString();
        cedula = in.readString();
        phonenumber = in.readString();
        imageUrl = in.readString();
        availability_stores = in.readString();
        news_bulletin = in.readString();
        // readParcelable returns null when a null address was written. This assignment skips
        // setDefaultAddress, so LocationUtility does not receive the address.
        defaultAddress = in.readParcelable(Address.class.getClassLoader());
        identification_type = in.readString();
        points = in.readString();
        gender = in.readString();
        pointsValue = in.readDouble();
        amountMoney = in.readDouble();
        amountPoints = in.readDouble();
        customer_points = in.readString();
        AuthToken = in.readString();
        AuthDataList = in.createStringArrayList();
        blockedPaymentMethods = in.createStringArrayList();
        // socialNetworkData crosses the Parcel as a Java serializable object rather than as a
        // Parcelable.
        socialNetworkData = (SocialNetworkData) in.readSerializable();
        walkthroughSaw = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hasVerifiedPhone = (Boolean) in.readValue(Boolean.class.getClassLoader());
        socialNetworkToken = in.readString();
        socialNetworkAuthCode = in.readString();
        addressCount = in.readInt();
        id_token = in.readString();
        entity_id = in.readString();
        dob = in.readString();
        notification_key = in.readString();
        authTokenExpirationDate = in.readLong();
        isGuest = (boolean) in.readValue(Boolean.class.getClassLoader());
        availableOffersPerCustomer = in.readInt();
        availableOffersPerImei = in.readInt();
        isAbleToBuyPromotions = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isAdult = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Read last to match its last position in writeToParcel, not its position among the field
        // declarations.
        defaultPaymentMethod = in.readInt();
    }

    // The factory Android uses to rebuild customers from a Parcel. newArray only allocates an
    // array of nulls.
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public List<String> getBlockedPaymentMethods() {
        return blockedPaymentMethods;
    }

    public void setBlockedPaymentMethods(List<String> blockedPaymentMethods) {
        this.blockedPaymentMethods = blockedPaymentMethods;
    }

    public class TokenSubject {
        Long id;
        String name;

    }
    public String getId_token() {
        return id_token;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getNotification_key() {
        return notification_key;
    }

    public void setNotification_key(String notification_key) {
        this.notification_key = notification_key;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastName() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    // Joins first and last name with one space and no null check. A missing lastname gives the
    // first name followed by " null".
    public String getFullName() {
        return getFirstname() + " " + getLastName();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // Returns the address only when it exists and both latitude and longitude are non-empty, and
    // returns null otherwise. A null latitude throws inside the check, and the catch turns that,
    // like any other exception, into null. Example: latitude "18.4" with longitude "" gives null.
    public Address getDefaultAddress() {
        try{
            if(defaultAddress != null){
                if(defaultAddress.getLatitude().isEmpty() || defaultAddress.getLongitude() == null || defaultAddress.getLongitude().isEmpty()){
                    return null;
                }else{
                    return defaultAddress;
                }
            }else{
                 return null;
            }
        }catch (Exception e){
            return null;
        }
    }

    // Stores the address and hands the same object, null included, to
    // LocationUtility.setSelectedAddress, so each call also reaches that utility.
    public void setDefaultAddress(Address defaultAddress) {
        this.defaultAddress = defaultAddress;
        LocationUtility.setSelectedAddress(defaultAddress);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStores_availability() {
        return availability_stores;
    }

    public String getIdentification_type() {
        return identification_type;
    }

    public void setIdentification_type(String identification_type) {
        this.identification_type = identification_type;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        // Treats null, the empty string and the literal text "null" as no points, and stores "0"
        // for all three. "null".equals is null-safe, and the null check runs before isEmpty, so no
        // input throws. Example: setPoints("") stores "0", while setPoints("250") keeps "250".
        if("null".equals(points) || points == null || points.isEmpty()){
            this.points = "0";
        }else{
            this.points = points;
        }
    }

    // Stores the value, then replaces only the exact empty string with "1". Null and any other
    // text, including blanks such as " ", are kept as given.
    public void setStores_availability(String availability_stores) {
        this.availability_stores = availability_stores;
        if("".equals(availability_stores)){
            this.availability_stores = "1";
        }
    }

    public String getNews_bulletin() {
        return news_bulletin;
    }

    // Follows the same rule as setStores_availability: only "" becomes "1", and null is kept.
    public void setNews_bulletin(String news_bulletin) {
        this.news_bulletin = news_bulletin;
        if("".equals(news_bulletin)){
            this.news_bulletin = "1";
        }
    }

    public double getPointsValue() {
        return pointsValue;
    }

    public void setPointsValue(double pointsValue) {
        this.pointsValue = pointsValue;
    }

    public double getAmountMoney() {
        return amountMoney;
    }

    public void setAmountMoney(double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public double getAmountPoints() {
        return amountPoints;
    }

    public void setAmountPoints(double amountPoints) {
        this.amountPoints = amountPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Mirrors the constructor's read order. Each added field needs a matching read at the same
    // position there.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(cedula);
        dest.writeString(phonenumber);
        dest.writeString(imageUrl);
        dest.writeString(availability_stores);
        dest.writeString(news_bulletin);
        // writeParcelable accepts null and records it, and the constructor's readParcelable
        // returns that as null.
        dest.writeParcelable(defaultAddress, flags);
        dest.writeString(identification_type);
        dest.writeString(points);
        dest.writeString(gender);
        dest.writeDouble(pointsValue);
        dest.writeDouble(amountMoney);
        dest.writeDouble(amountPoints);
        dest.writeString(customer_points);
        dest.writeString(AuthToken);
        dest.writeStringList(AuthDataList);
        dest.writeStringList(blockedPaymentMethods);
        dest.writeSerializable(socialNetworkData);
        dest.writeValue(walkthroughSaw);
        dest.writeValue(hasVerifiedPhone);
        dest.writeString(socialNetworkToken);
        dest.writeString(socialNetworkAuthCode);
        dest.writeInt(addressCount);
        dest.writeString(id_token);
        dest.writeString(entity_id);
        dest.writeString(dob);
        dest.writeString(notification_key);
        dest.writeLong(authTokenExpirationDate);
        dest.writeValue(isGuest);
        dest.writeInt(availableOffersPerCustomer);
        dest.writeInt(availableOffersPerImei);
        dest.writeValue(isAbleToBuyPromotions);
        dest.writeValue(isAdult);
        dest.writeInt(defaultPaymentMethod);
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        this.AuthToken = authToken;
    }

    public Boolean getHasVerifiedPhone() {
        return hasVerifiedPhone;
    }

    public void setHasVerifiedPhone(Boolean hasVerifiedPhone) {
        this.hasVerifiedPhone = hasVerifiedPhone;
    }

    public String getSocialNetworkToken() {
        return socialNetworkToken;
    }

    public void setSocialNetworkToken(String socialNetworkToken) {
        this.socialNetworkToken = socialNetworkToken;
    }

    public String getSocialNetworkAuthCode() {
        return socialNetworkAuthCode;
    }

    public void setSocialNetworkAuthCode(String socialNetworkAuthCode) {
        this.socialNetworkAuthCode = socialNetworkAuthCode;
    }

    public int getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(int addressCount) {
        this.addressCount = addressCount;
    }



    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public SocialNetworkData getSocialNetworkData() {
        return socialNetworkData;
    }

    public void setSocialNetworkData(SocialNetworkData socialNetworkData) {
        this.socialNetworkData = socialNetworkData;
    }

    public String getCustomer_points() {
        return customer_points;
    }

    public void setCustomer_points(String customer_points) {
        this.customer_points = customer_points;
    }

    public int getAvailableOffersPerCustomer() {
        return availableOffersPerCustomer;
    }

    public void setAvailableOffersPerCustomer(int availableOffersPerCustomer) {
        this.availableOffersPerCustomer = availableOffersPerCustomer;
    }

    public int getAvailableOffersPerImei() {
        return availableOffersPerImei;
    }

    public void setAvailableOffersPerImei(int availableOffersPerImei) {
        this.availableOffersPerImei = availableOffersPerImei;
    }

    public boolean isAbleToBuyPromotions() {
        return isAbleToBuyPromotions;
    }

    public void setAbleToBuyPromotions(boolean ableToBuyPromotions) {
        isAbleToBuyPromotions = ableToBuyPromotions;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public Boolean getWalkthroughSaw() {
        return walkthroughSaw;
    }

    public void setWalkthroughSaw(Boolean walkthroughSaw) {
        this.walkthroughSaw = walkthroughSaw;
    }

    public long getAuthTokenExpirationDate() {
        return authTokenExpirationDate;
    }

    public void setAuthTokenExpirationDate(long authTokenExpirationDate) {
        this.authTokenExpirationDate = authTokenExpirationDate;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    // Chooses the network by substring of id_token. Null or empty gives null. "facebook" is
    // checked before "google", so a token containing both counts as FACEBOOK. The match is
    // case-sensitive, so "Google" gives null.
    @Nullable
    public LoginHelper.SocialNetwork getSocialNetwork() {
        if (id_token == null || id_token.isEmpty()) {
            return null;
        }

        if (id_token.contains("facebook")) {
            return LoginHelper.SocialNetwork.FACEBOOK;
        } else if (id_token != null && id_token.contains("google")) {
            return LoginHelper.SocialNetwork.GOOGLE;
        } else {
            return null;
        }
    }

    public int getDefaultPaymentMethod() {
        return defaultPaymentMethod;
    }

    public void setDefaultPaymentMethod(int defaultPaymentMethod) {
        this.defaultPaymentMethod = defaultPaymentMethod;
    }
}
