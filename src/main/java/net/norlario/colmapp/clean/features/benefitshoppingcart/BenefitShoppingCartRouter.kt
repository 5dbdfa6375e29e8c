/*
 * Handles navigation away from the benefit shopping cart, either closing it or returning to the
 * main screen.
 */
package net.norlario.colmapp.clean.features.benefitshoppingcart

import android.content.Intent
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.utils.UIUtility

class BenefitShoppingCartRouter (val activity: BaseActivity): BenefitShoppingCartContract.Router {

    override fun goBack() {
        activity.finish()
    }

    override fun goToHome() {
        val mainActivityIntent = Intent(activity, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, finishing the activities above
        // it, instead of starting a new copy.
        mainActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        UIUtility.startActivity(activity, mainActivityIntent)
    }
}
