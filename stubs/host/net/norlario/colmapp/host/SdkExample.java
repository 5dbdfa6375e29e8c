// An example caller of the net.obvirix SDK, run in the host as the start is (Robolectric stands in for the device):
// an activity that inits the SDK, signs up and logs in, picks categories and favourites, saves and reads its
// profile, hands the SDK a beacon, a QR text and an NFC id, prints the campaign each one brings, then logs out.
package net.norlario.colmapp.host;

import android.app.Activity;
import android.os.Looper;


import net.obvirix.ObvirixAccount;
import net.obvirix.ObvirixAdmin;
import net.obvirix.ObvirixBeacons;
import net.obvirix.ObvirixCategory;
import net.obvirix.ObvirixFavourites;
import net.obvirix.ObvirixNfc;
import net.obvirix.ObvirixQR;
import net.obvirix.commonutils.Constant;
import net.obvirix.iproxdelegate.*;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class SdkExample {

    public static void main(String[] args) throws Exception {
        Start.launch(Run.class);
    }

    /** The caller: the SDK answers through the listeners its activity implements. */
    public static class Caller extends Activity implements SignUpListener, LoginListener, LogoutListener,
            ListAllCategoryListener, AddCategoryListener, ListCategoryListener, GetFevoriteList, SaveProfileDataListener,
            ProfileDataList, BeaconFoundListener, OnQRListener, OnNFCListener, BeaconConsumer {
        final ObvirixAccount account = new ObvirixAccount();
        ObvirixBeacons beacons;
        int answers;

        private void print(String what, Object answer) {
            System.out.println(what + ": " + answer);
            answers++;
        }

        public void onSignUpComplete(int code, String text) { print("Sign-up", code + " " + json(text).optString("responseMessage")); }
        public void onLoginComplete(int code, String text) { print("Login", code + " " + json(text).optString("responseMessage")); }
        public void onLogoutComplete(int code, String text) { print("Logout", code + " " + json(text).optString("responseMessage")); }
        public void onListAllCategoryListener(String text) { print("All categories", list(text, "categoryList", "SUBCATEGORY")); }
        public void onAddCategoryListener(String text) { print("Categories added", json(text).optString("responseMessage")); }
        public void onListCategoryListener(String text) { print("My categories", list(text, "categoryList", "SUBCATEGORY")); }
        public void FavoriteListResult(String text) { print("Favourites", list(text, "favouriteList", "CAMPAIGNTITLE")); }
        public void onSaveProfileDataListener(String text) { print("Profile saved", json(text).optString("responseMessage")); }
        public void onProfileData(String text) { print("Profile", json(text).optString("email") + " " + json(text).optString("mobile")); }
        public void onBeaconFound(int proximity, String text) { print("Beacon (proximity " + proximity + ")", content(text, proximity)); }
        public void onBeaconProximity(int proximity, String text) { print("Beacon now at proximity " + proximity, content(text, proximity)); }
        public void onBeaconExit() { print("Beacon", "out of range"); }
        public void onQRCode(String text) { print("QR", content(text, 1)); }
        public void onNFC(String text) { print("NFC", content(text, 1)); }
        // AltBeacon calls this once its service is bound; the SDK then monitors and ranges its regions.
        public void onBeaconServiceConnect() { beacons.onBeaconConnect(); }

        private static JSONObject json(String text) {
            try {
                return new JSONObject(text);
            } catch (Exception e) { // no answer (null) or not JSON
                return new JSONObject();
            }
        }

        private static String list(String text, String list, String field) {
            JSONArray items = json(text).optJSONArray(list);
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) values.add(items.optJSONObject(i).optString(field));
            return values.toString();
        }

        /** A campaign's title and the URI to show at that proximity (1 immediate ... 4). */
        private static String content(String text, int proximity) {
            JSONObject info = json(text).optJSONObject("beaconInfo");
            return info == null ? json(text).optString("responseMessage") : info.optString("CAMPAIGNTITLE") + " -> "
                    + info.optJSONArray("PROXIMITY").optJSONObject(proximity - 1).optString("URI");
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private static final String BEACON_UUID = "6F1B2C3D-4E5F-4A6B-8C7D-9E0F1A2B3C4D";

        @Test
        public void run() throws Exception {
            Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
            ObvirixAccount account = caller.account;
            account.obviRix_init(caller, Constant.CONSTANT_KEY); // no key is issued here: the code's default
            step(caller, () -> account.obviRix_createMobileUser(caller, "rosa@correo.example", "rosa", "Clave5678",
                    "Rosa", "Díaz", "8095550177", caller));
            step(caller, () -> account.obviRix_accountLogin(caller, "rosa@correo.example", "Clave5678", false));
            step(caller, () -> new ObvirixCategory().obviRix_listAllCategories(caller));
            // Once they are saved the SDK closes the activity, as it would a category picker.
            step(caller, () -> new ObvirixCategory().obviRix_addUserCategories(caller, new ArrayList<>(Arrays.asList("1", "4"))));
            step(caller, () -> new ObvirixCategory().obviRix_listUserCategories(caller));
            step(caller, () -> new ObvirixFavourites().obviRix_addToFavourite(caller, "302", ""));
            step(caller, () -> new ObvirixFavourites().obviRix_listUserFavourites(caller, "10", "1"));
            step(caller, () -> new ObvirixAdmin().obviRix_saveProfile(caller, "Rosa", "Díaz", "rosa.diaz@correo.example", "8095550178", ""));
            step(caller, () -> new ObvirixAdmin().obviRix_getProfile(caller));
            // A beacon in range: there's no Bluetooth here, so the host connects the beacon service and hands in
            // what it ranged, a beacon at -50 dBm.
            step(caller, () -> {
                caller.beacons = new ObvirixBeacons(caller, caller, account);
                caller.beacons.obviRix_startBeacon();
                caller.onBeaconServiceConnect();
                Beacon beacon = new Beacon.Builder().setId1(BEACON_UUID).setId2("100").setId3("1").setRssi(-50).setTxPower(-59).build();
                Region region = new Region("colmapp-1", Identifier.parse(BEACON_UUID), null, null);
                for (RangeNotifier ranging : caller.beacons.obviRix_getBeaconManager().getRangingNotifiers()) {
                    ranging.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
                }
            });
            caller.beacons.obviRix_markViewed(); // the content was shown
            step(caller, () -> new ObvirixQR().processQRResult(caller, "colmapp-cerveza-302", account));
            step(caller, () -> new ObvirixNfc().processNfcResult(caller, "04A1B2C3D4E5F6", account));
            step(caller, () -> account.obviRix_logout(caller));
        }

        /** Makes one call, then lets the device run until the SDK answers on the main thread (10 s at most). */
        private static void step(Caller caller, Runnable call) throws InterruptedException {
            int answers = caller.answers;
            call.run();
            long end = System.currentTimeMillis() + 10000;
            while (caller.answers == answers && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }
}
