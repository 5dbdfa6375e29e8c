/*
 * Holds process-wide location and address state in static fields: the device's current position, a
 * fixed fallback position, the selected address, the cached address list, and UI selection state
 * and flags. Location getters fall back in a chain, from the selected address to the current
 * position to the default, so they never return null, while getSelectedAddress can. The address
 * list is loaded lazily from preferences, and updating the selected address also writes it into
 * the stored customer. clearUtility resets only part of this state.
 */
package net.norlario.colmapp.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RadioButton;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.entities.Address;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.user.UserUtility;

public class LocationUtility {

    private static Address selectedAddress;
    private static List<Address> addresses = new ArrayList<>();
    private static Location defaultLocation = new Location("");
    private static Location currentLocation;
    private static RadioButton selectedAddressRadio;
    private static ArrayList<Object> autoCompletados;
    private static ArrayList<String> places_ids;
    private static Boolean isSelectingForOrder = false;
    private static Boolean isFisrtAddressAdded = false;
    private static Boolean isFromAddressList = false;

    /**
     * Clear data of this utility
     */
    public static void clearUtility() {
        selectedAddress = null;
        addresses = new ArrayList<>();
        defaultLocation = new Location("");
        isSelectingForOrder = false;
    }

    public static Location getDefaultLocation() {

        // A latitude of exactly 0 counts as not yet filled, so the fixed coordinates are written
        // once into this shared instance, which is returned itself rather than a copy.
        if (defaultLocation.getLatitude() == 0) {
            defaultLocation.setLatitude(18.46557);
            defaultLocation.setLongitude(-69.93026);
        }

        return defaultLocation;

    }

    public static Location getCurrentLocation() {

            return currentLocation != null ? currentLocation : getDefaultLocation();
    }

    public static Location getTestLocation() {

        Location location = new Location("");
        location.setLatitude(18.4380323);
        location.setLongitude(-69.9400272);

        return  location;

    }

    /**
     * Null is ignored, so the last known position is kept, and once a position is set
     * getCurrentLocation no longer falls back to the default.
     */
    public static void setCurrentLocation(Location location) {
        if (location != null) {
            currentLocation = location;
        }
    }


    public static Location getSelectedAddressLocation() {

        Location location = new Location("");

        // getSelectedAddress already gives null when either coordinate string is null or empty, so
        // only addresses with both strings are parsed; a non-numeric string throws
        // NumberFormatException.
        if(getSelectedAddress() != null) {
            location.setLatitude(Double.valueOf(getSelectedAddress().getLatitude()));
            location.setLongitude(Double.valueOf(getSelectedAddress().getLongitude()));
            return location;
        }

        return getCurrentLocation();
    }

    public static Location getLocationFromCoordenates(double latitude, double longitude){
        // (0, 0) is treated as no position and answered with the shared defaultLocation object as
        // it stands, not through getDefaultLocation; any other pair gives a new Location.
        if(latitude == 0.0 && longitude == 0.0){
            return defaultLocation;
        }else{
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
    }

    public static Address getSelectedAddress () {

        // An address without usable coordinates reads as no selection, though the field keeps it;
        // setSelectedAddress stores any value as given.
        if ((selectedAddress != null) &&
           ((selectedAddress.getLatitude() == null) || (selectedAddress.getLatitude().isEmpty()) ||
            (selectedAddress.getLongitude() == null) || (selectedAddress.getLongitude().isEmpty()))) {

            return null;

        }

        return selectedAddress;
    }

    public static void setSelectedAddress (Address address) {
        selectedAddress = address;
    }

    public static void updateSelectedAddress(Address address) {
        try {
            // The field is set before the customer is touched, so it stays updated even if loading
            // or saving the customer fails; the customer is saved encrypted under "Customer" with
            // this address as default.
            selectedAddress = address;
            Customer customer = UserUtility.getCustomer();
            customer.setDefaultAddress(address);
            ColmappApplication.getPreferences().putStringEncrypted("Customer", Utility.toString(customer));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static List<Address> getAddresses() {

        // Loads only when the cached list is null or empty and the "addresses" key exists, then
        // deletes the key, so the stored copy is consumed by the first successful load; if
        // decoding fails, the key is kept and the old list is returned.
        if ((addresses == null || addresses.isEmpty()) && ColmappApplication.getPreferences().containsKey("addresses")) {
            try {
                addresses = (List<Address>) Utility.fromString(ColmappApplication.getPreferences().getStringDecode("addresses",""));
                ColmappApplication.getPreferences().removeValue("addresses");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return addresses;
    }

    public static void removeAddress(Address address) {
        addresses.remove(address);
    }

    public static void removeAddressById(String id, Address address) {
        // Every entry whose entity id matches is replaced by address, or removed when address is
        // null; each stored entry needs a non-null entity id.
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getEntity_id().equals(id)) {
                if (address != null) {
                    addresses.set(i, address);
                } else {
                    // Stepping i back keeps the loop on the element that slid into this index: for
                    // ids [a, b, b] and id b, removing index 1 gives [a, b], and the loop checks
                    // index 1 again to catch the second b.
                    addresses.remove(i--);
                }
            }
        }
    }

    /**
     * Stores the given list itself, so later removals change the caller's list.
     */
    public static void setAddresses(List<Address> address) {
        addresses = address;

    }

    public static boolean isLocationPermissionEnabled(Context context) {

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

    }

    public static boolean isLocationEnabled(Context context) {

        int locationMode;

        // From KitKat the LOCATION_MODE setting is read, and a missing setting counts as disabled;
        // older versions count location as on when any provider is listed as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{

            String providers = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);

        }
    }

    public static RadioButton getSelectedAddressRadio() {
        return selectedAddressRadio;
    }

    public static void setSelectedAddressRadio(RadioButton selectedAddressRadio) {
        LocationUtility.selectedAddressRadio = selectedAddressRadio;
    }

    public static ArrayList<Object> getAutoCompletados(){
        return autoCompletados;
    }

    public static void setAutoCompletados(ArrayList<Object> autoCompletados){
        LocationUtility.autoCompletados = autoCompletados;
    }

    public static ArrayList<String> getPlaces_ids(){
        return places_ids;
    }

    public static void setPlaces_ids(ArrayList<String> places_ids){
        LocationUtility.places_ids = places_ids;
    }

    public static Boolean getIsSelectingForOrder() {
        return isSelectingForOrder;
    }

    public static void setIsSelectingForOrder(Boolean isSelectingForOrder) {
        LocationUtility.isSelectingForOrder = isSelectingForOrder;
    }

    public static Boolean getIsFisrtAddressAdded() {
        return isFisrtAddressAdded;
    }

    public static void setIsFisrtAddressAdded(Boolean isFisrtAddressAdded) {
        LocationUtility.isFisrtAddressAdded = isFisrtAddressAdded;
    }

    public static Boolean getIsFromAddressList() {
        return isFromAddressList;
    }

    public static void setIsFromAddressList(Boolean isFromAddressList) {
        LocationUtility.isFromAddressList = isFromAddressList;
    }
}
