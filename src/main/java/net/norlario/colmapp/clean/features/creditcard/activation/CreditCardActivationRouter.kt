/*
 * Turns the activation screen's navigation requests into Android intents and starts each one
 * through UIUtility.startActivityFromHistory. The destination depends on the "fromFinances"
 * boolean extra of the intent that launched the activity. When it is true, every goTo method opens
 * FinancesPaymentMethodActivity. Otherwise the target is ShoppingCartActivity or
 * PaymentMethodListActivity.
 */
package net.norlario.colmapp.clean.features.creditcard.activation

import android.content.Intent
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class CreditCardActivationRouter : CreditCardActivationContract.Router {

    private val activity: CreditCardActivationActivity

    constructor(activity: CreditCardActivationActivity) {

        this.activity = activity
    }

    override fun goToShoppingCartActivity(creditCard: CreditCard?, eventSession: EventSession?) {

        // Only the shopping-cart branch carries the eventSession extra. The card and
        // payment-method extras below are added on both branches.
        val intent = if(isFromFinances())
            Intent(activity, FinancesPaymentMethodActivity::class.java)
        else
            Intent(activity, ShoppingCartActivity::class.java)
                    .putExtra("eventSession", eventSession)

        intent.putExtra("card", creditCard)
        intent.putExtra ("paymentMethod", Utility.PaymentMethod.CREDIT_CARD)

        UIUtility.startActivityFromHistory(activity, intent)

    }

    /**
     * Chooses the destination the same way as the overload above but adds no card or
     * payment-method extras.
     */
    override fun goToShoppingCartActivity (eventSession: EventSession?){

        val intent = if(isFromFinances())
            Intent(activity, FinancesPaymentMethodActivity::class.java)
        else
            Intent(activity, ShoppingCartActivity::class.java)
                    .putExtra("eventSession",eventSession)


        UIUtility.startActivityFromHistory(activity, intent)
    }

    override fun goToPaymentMethodActivity() {

        val fromFinances = isFromFinances()

        val intent = Intent(activity, if (fromFinances) FinancesPaymentMethodActivity::class.java else PaymentMethodListActivity::class.java)

        UIUtility.startActivityFromHistory(activity, intent)
    }

    override fun isFromFinances(): Boolean {
        // Returns false when the launching intent has no such extra.
        return activity.intent.getBooleanExtra("fromFinances", false)
    }

    /**
     * Read from the launching intent on every access. Returns null when the extra is absent.
     */
    override val eventSession: EventSession? get() {
        return activity.intent.getParcelableExtra("eventSession")
    }


}
