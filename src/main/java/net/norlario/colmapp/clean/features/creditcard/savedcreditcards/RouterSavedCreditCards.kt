package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import android.content.Intent
import net.norlario.colmapp.clean.features.creditcard.activation.CreditCardActivationActivity
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class RouterSavedCreditCards
/**
 * RouterSavedCreditCards constructor
 *
 * @param activity View Activity to access activity functions.
 */
(
    /**
     * SavedCreditCardsActivity object, the activity that represents the View in the MVP
     * pattern. RouterSavedCreditCards needs the activity to navigate to other Activities.
     */
    private val activity: SavedCreditCardsActivity
) : SavedCreditCardsContract.Router {

    /**
     * Go to CreditCardWebViewActivity to add a new credit card.
     */
    override fun goToAddNewCardWebView() {
        val intent = Intent(activity, CreditCardWebViewActivity::class.java)
        UIUtility.startSubActivity(activity, intent)
    }

    /**
     * Go to CreditCardActivationActivity to activate the credit card.
     * The selected card is sent to the activation card activity as an Intent extra.
     *
     * @param selectedCreditCard Credit card object with the selected cards information
     */
    override fun goToActivateCreditCard(selectedCreditCard: CreditCard) {
        val intent = Intent(activity, CreditCardActivationActivity::class.java)
        // Extras are looked up by this exact key string, so the reading activity must use the same
        // one.
        intent.putExtra("SELECTED_CREDIT_CARD", selectedCreditCard)
        UIUtility.startSubActivity(activity, intent)
    }

    /**
     * Return to the calling activity. If a card is selected, it is returned in an Intent field
     * together with the payment method, and the result code is set to 101.
     *
     * @param creditCard Credit card object with the selected cards information
     */
    override fun goBack(creditCard: CreditCard?) {
        // With no card selected no result is set here, so the caller gets whatever result was set
        // earlier, or RESULT_CANCELED if none was.
        if (creditCard != null) {
            val intent = Intent()
            intent.putExtra("card", creditCard)
            intent.putExtra("paymentMethod", Utility.PaymentMethod.CREDIT_CARD)
            // The caller can tell a chosen card by code 101 and read both extras.
            activity.setResult(PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE, intent)
        }
        // Runs whether or not a card was selected.
        activity.finish()
    }
}
