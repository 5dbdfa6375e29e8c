package net.norlario.colmapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.updateapp.UpdateAppRouter;
import net.norlario.colmapp.view.general.HtmlDisplayActivity;

/**
 * Static UI helpers: plain alert dialogs, keyboard, screen navigation and image loading.
 */
public class UIUtility {

    private static final String TAG = UIUtility.class.getSimpleName();

    /**
     * Runs a callback with an empty argument map (Kotlin implementations declare it non-null).
     */
    private static void run(Callback callback) {
        if (callback != null) {
            callback.execute(new HashMap<String, Object>());
        }
    }

    public static AlertDialog setUpAlertWithoutThemeDialog(Context context, String message, String title) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public static void showAlertWithoutTheme(Context context, String message, String title) {
        setUpAlertWithoutThemeDialog(context, message, title).show();
    }

    /**
     * The callback runs when the user taps OK; the dialog cannot be dismissed any other way.
     */
    public static void showAlertWithoutTheme(Context context, String message, String title, final Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(callback))
                .show();
    }

    /**
     * For server errors: the error code (may be null) is only logged, the message is shown.
     */
    public static void showAlertWithoutTheme(Context context, String errorCode, String message, String title) {
        Log.d(TAG, "alert for error code " + errorCode + ": " + message);
        showAlertWithoutTheme(context, message, title);
    }

    /**
     * OK runs the callback, Cancel only closes the dialog.
     */
    public static void showAlertWithTwoButtons(Context context, String message, String title, final Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showAlertWithTwoButtons(Context context, String message, String title,
                                               String positiveText, final Callback positiveCallback,
                                               String negativeText, final Callback negativeCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> run(positiveCallback))
                .setNegativeButton(negativeText, (dialog, which) -> run(negativeCallback))
                .show();
    }

    /**
     * Explains why location and phone permissions are needed. Retry and cancel run the callbacks.
     */
    public static void showGPSPermissionsAlert(Activity activity, final Callback retryCallback, final Callback cancelCallback) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alert_label_information))
                .setMessage("Colmapp necesita los permisos de ubicación y de teléfono para mostrarte los colmados cercanos.")
                .setCancelable(false)
                .setPositiveButton("Reintentar", (dialog, which) -> run(retryCallback))
                .setNegativeButton("Cancelar", (dialog, which) -> run(cancelCallback))
                .show();
    }

    /**
     * Asks the user to turn on location (GPS). Retry and cancel run the callbacks.
     */
    public static void showGPSEnableAlert(Activity activity, final Callback retryCallback, final Callback cancelCallback) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alert_label_information))
                .setMessage("La ubicación del dispositivo está desactivada. Actívala y pulsa Reintentar.")
                .setCancelable(false)
                .setPositiveButton("Reintentar", (dialog, which) -> run(retryCallback))
                .setNegativeButton("Cancelar", (dialog, which) -> run(cancelCallback))
                .show();
    }

    public static void showNoInternetDialog(Activity activity) {
        showAlertWithoutTheme(activity,
                activity.getString(R.string.alert_label_error_no_internet),
                activity.getString(R.string.alert_label_error_apology));
    }

    /**
     * Tells the user a newer version exists; the action opens the store listing.
     */
    public static void showSnackBar(View view, final Activity activity) {
        Snackbar.make(view, "Hay una nueva versión de Colmapp disponible", Snackbar.LENGTH_LONG)
                .setAction("Actualizar", v -> new UpdateAppRouter(activity).goToPlayStore())
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> activityClass) {
        startActivity(activity, new Intent(activity, activityClass));
    }

    /**
     * Opens a screen on top of the current one, which stays in the back stack.
     */
    public static void startSubActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startSubActivity(Activity activity, Class<?> activityClass) {
        startSubActivity(activity, new Intent(activity, activityClass));
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> activityClass, int requestCode) {
        startActivityForResult(activity, new Intent(activity, activityClass), requestCode);
    }

    /**
     * Goes back to the instance of the target already in the back stack: the screens above it
     * are closed and it is recreated with this intent's extras.
     */
    public static void startActivityFromHistory(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The loading view stays visible until the image has loaded or failed.
     */
    public static void loadImagewithLoadingBar(Context context, String url, ImageView imageView, final View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Shows the HTML under the given title; the extra keys are the ones HtmlDisplayActivity reads.
     */
    public static void loadHtmlDisplayActivity(Activity activity, String title, String html) {
        Intent intent = new Intent(activity, HtmlDisplayActivity.class);
        intent.putExtra("screenTitle", title);
        intent.putExtra("htlmResource", html);
        startSubActivity(activity, intent);
    }

    /**
     * Opens the profile in the network's app when it is installed, otherwise its web page.
     */
    public static void openSocialMediaProfile(Activity activity, int packageNameId, int appUriId, int publicUrlId) {
        String packageName = activity.getString(packageNameId);
        Intent intent;
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(appUriId)));
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(publicUrlId)));
        }
        activity.startActivity(intent);
    }

    /**
     * Lets the user write to support about a promotion that was blocked for them.
     */
    public static void sendBannedPromotionsEmail(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.help_feedback_email_address)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.banned_dialog_title));
        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getString(R.string.help_screen_send_email_intent_title)));
    }
}
