/*
 * Navigation for the finances feature: goToPaymentMethod starts the payment-method screen as a
 * sub-activity of the activity passed in.
 */
package net.norlario.colmapp.clean.features.finances

import android.app.Activity

import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity
import net.norlario.colmapp.utils.UIUtility

class FinancesRouter(
    val activity: Activity
) : FinancesContract.Router
{
    override fun goToPaymentMethod() {

        UIUtility.startSubActivity(activity, FinancesPaymentMethodActivity::class.java)
    }
}
