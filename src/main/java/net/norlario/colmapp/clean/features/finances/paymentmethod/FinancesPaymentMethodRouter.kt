/*
 * Opens screens from the finances payment-method screen, either to add a credit card or to
 * activate one. Each intent carries the "fromFinances" flag and is started through
 * UIUtility.startSubActivity.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.app.Activity
import android.content.Intent
import net.norlario.colmapp.clean.features.creditcard.activation.CreditCardActivationActivity
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.UIUtility

class FinancesPaymentMethodRouter(val activity: Activity) : FinancesPaymentMethodContract.Router {

    override fun goToAddCreditCard() {
        val intent = Intent(activity, CreditCardWebViewActivity::class.java)
        intent.putExtra("fromFinances", true)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToActivateCreditCard(creditCard: CreditCard) {
        val intent = Intent(activity, CreditCardActivationActivity::class.java)
        intent.putExtra("fromFinances", true)
        // The card is passed under the "SELECTED_CREDIT_CARD" key, so the putExtra overload
        // requires CreditCard to be Parcelable or Serializable.
        intent.putExtra("SELECTED_CREDIT_CARD", creditCard)
        UIUtility.startSubActivity(activity, intent)
    }
}
