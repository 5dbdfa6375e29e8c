/*
 * Turns shopping-cart navigation requests into Android activity launches. Both home routes share
 * goToHome, which clears the back stack down to the home screen and flags the launch with
 * fromOrderConfirmed. The event home and age confirmation screens open as sub-activities, and the
 * saved cards screen opens for a result.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.app.Activity
import android.content.Intent

import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.UIUtility

class ShoppingCartRouter(val activity: ShoppingCartActivity) : BaseRouter(activity), ShoppingCartContract.Router {

    override fun goToHomeActivity() {
        goToHome(activity, MainActivity::class.java)
    }

    override fun goToBaseballHomeActivity() {
        goToHome(activity, EventHomeActivity::class.java)
    }

    /**
     * With SINGLE_TOP plus CLEAR_TOP, an existing homeActivity instance in the task is reused and
     * every activity above it, the cart included, is finished instead of a second copy being
     * stacked. The fromOrderConfirmed extra lets the home screen see where the launch came from.
     */
    private fun goToHome(sourceActivity: Activity, homeActivity: Class<*>) {
        val intent = Intent(sourceActivity, homeActivity)
        intent.putExtra("fromOrderConfirmed", true)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        UIUtility.startActivity(sourceActivity, intent)
    }

    override fun goToSavedCreditCards() {
        // PICK_PAYMENT_METHOD_REQUEST_CODE identifies this result when it returns to the cart
        // activity.
        UIUtility.startActivityForResult(activity, SavedCreditCardsActivity::class.java, PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE)
    }

    /**
     * eventSession is forwarded as given, null included. Unlike goToHome, this intent sets no
     * clear-top flags.
     */
    override fun goToEventHomeActivity(eventSession: EventSession?) {
        val intent = Intent(activity, EventHomeActivity::class.java)
        intent.putExtra("eventSession", eventSession)
        intent.putExtra("fromOrderConfirmed", true)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToUpdateUserAgreement(customer: Customer?) {
        val intent = Intent(activity, AgeConfirmationActivity::class.java)
        UIUtility.startSubActivity(activity, intent)
    }
}
