/*
 * Opens this app's own store listing, using the package name taken from the activity. It tries the
 * market: link first and falls back to the web page. goBack simply finishes the activity.
 */
package net.norlario.colmapp.clean.features.updateapp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

class UpdateAppRouter(val activity: Activity) : UpdateAppContract.Router {
    override fun goToPlayStore() {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app handles the market: scheme, so the listing opens in the browser.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    override fun goBack() {
        activity.finish()
    }
}
