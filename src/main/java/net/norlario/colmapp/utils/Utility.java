package net.norlario.colmapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.BaseResponse;
import net.norlario.colmapp.model.entities.BeerHolidayQuestion;
import net.norlario.colmapp.model.entities.HomeMenu;
import net.norlario.colmapp.model.entities.LabelPreHome;

/**
 * Static helpers shared by the legacy screens and the clean layer: error-body parsing,
 * connectivity and permission checks, form validation and the legacy copies of settings.
 */
public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Padded Base64 only; anything else (HTML, plain text) is not treated as encoded.
     */
    private static final Pattern BASE64 =
            Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public enum PaymentMethod {
        CASH,
        CREDIT_CARD
    }

    /**
     * Set by RestHandler when a request times out.
     */
    public static boolean isConnTimeout = false;

    /**
     * Legacy copy of the pre-home label, written by LoadSettingsTask.
     */
    public static LabelPreHome labelPreHome;

    /**
     * Legacy copy of the pre-home menu. It is kept apart from SettingsRepository.homeMenuList;
     * callers that want both in step set both.
     */
    private static List<HomeMenu> homeMenuList = new ArrayList<>();

    /**
     * Parses an error body of the form {"code": ..., "message": ..., "data": ...}. An object under
     * "data" comes back as a LinkedHashMap. A null, empty or unreadable body gives an empty
     * response whose message and data are null.
     */
    public static BaseResponse parseError(String errorBody) {
        if (errorBody == null || errorBody.isEmpty()) {
            return new BaseResponse();
        }
        try {
            return MAPPER.readValue(errorBody, BaseResponse.class);
        } catch (IOException e) {
            Log.e(TAG, "error body is not a BaseResponse: " + errorBody, e);
            return new BaseResponse();
        }
    }

    /**
     * Reads a JSON string into the given type. Malformed JSON throws, so the caller's stream fails.
     */
    public static <T> T parseObject(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns true when at least one of the permissions is not granted yet, that is, when they
     * still have to be requested.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with this request code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static String getDeviceImei() {
        return getDeviceImei(ColmappApplication.getApplication());
    }

    /**
     * The IMEI while READ_PHONE_STATE is granted and the system still hands it to apps (before
     * Android 10); otherwise the ANDROID_ID, or "" when neither is available.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
            if (imei != null) {
                return imei;
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "";
    }

    /**
     * The server sends the terms and privacy HTML as Base64 of UTF-8. Text that is not Base64 is
     * returned unchanged; a missing text becomes "".
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        String compact = encoded.replaceAll("\\s", "");
        if (compact.isEmpty() || !BASE64.matcher(compact).matches()) {
            return encoded;
        }
        try {
            return new String(Base64.decode(compact, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    /**
     * Java serialization of the object, Base64-encoded so it can be kept in preferences.
     */
    public static String toString(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses toString.
     */
    public static Object fromString(String serialized) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(serialized, Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static List<HomeMenu> getHomeMenuList() {
        return homeMenuList;
    }

    public static void setHomeMenuList(List<HomeMenu> homeMenuList) {
        Utility.homeMenuList = homeMenuList;
    }

    public static void setBeerHolidayQuestions(List<BeerHolidayQuestion> beerHolidayQuestions) {
        SettingsRepository.INSTANCE.setBeerHolidayQuestions(beerHolidayQuestions);
    }

    public static String getBeerHolidayImageUrl() {
        return SettingsRepository.INSTANCE.getBeerHolidayImage();
    }

    /**
     * Shows the message as the field's error and moves the focus to it.
     */
    public static void showNotValidError(Context context, EditText editText, Resources resources, int messageId) {
        editText.setError(resources.getString(messageId));
        editText.requestFocus();
    }

    /**
     * Marks an empty required field, e.g. "Contraseña" + " es requerida".
     */
    public static void validateField(EditText editText, Resources resources, int fieldNameId, int requiredTextId) {
        editText.setError(resources.getString(fieldNameId) + " " + resources.getString(requiredTextId));
        editText.requestFocus();
    }

    /**
     * Tints the field's underline red to show rejected input.
     */
    public static void markError(EditText editText, Activity activity) {
        if (editText.getBackground() != null) {
            editText.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows the exception's message, or the generic retry text when it has none.
     */
    public static void showServerError(Context context, Exception exception) {
        String message = exception != null && exception.getMessage() != null
                ? exception.getMessage()
                : context.getString(R.string.alert_label_error_try_again);
        UIUtility.showAlertWithoutTheme(context, message, context.getString(R.string.alert_label_error_apology));
    }

    /**
     * True when every field present has some text; untrimmed, so blanks count as text. Missing
     * (null) views are skipped.
     */
    public static boolean areFieldsFilled(TextView[] fields) {
        for (TextView field : fields) {
            if (field != null && field.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check for fields listed one by one (Kotlin passes an array only to the form above).
     */
    public static boolean areFieldsFilled(TextView first, TextView... others) {
        return areFieldsFilled(new TextView[]{first}) && areFieldsFilled(others);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callNumber(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    /**
     * Rounds half up to the given decimal places, e.g. round(12.5, 0) is "13".
     */
    public static String round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * True when the text is a whole number.
     */
    public static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Closes quietly; a null stream is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "error closing stream", e);
        }
    }

    /**
     * Deletes everything in the app's cache directory.
     */
    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return "";
        }
    }
}
