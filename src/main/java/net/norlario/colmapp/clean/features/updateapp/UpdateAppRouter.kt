package net.norlario.colmapp.clean.features.updateapp

import android.app.Activity
import android.content.Intent
import android.net.Uri

class UpdateAppRouter(val activity: Activity) : UpdateAppContract.Router {
    override fun goToPlayStore() {
        val appPackageName = activity.packageName
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
    }

    override fun goBack() {
        activity.finish()
    }
}
