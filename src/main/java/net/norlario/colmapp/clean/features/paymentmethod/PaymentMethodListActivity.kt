/*
 * Shows the payment-method picker and hands the user's choice back to the calling screen through
 * setResult. onCreate binds the views, attaches a PaymentMethodPresenter and asks it for the
 * default card. The presenter answers with showCreditCardInfo or showNoDefaultCreditCard, then
 * enableCreditCard or disableCreditCard, which set visibility and rewire click listeners. Card
 * screens opened for a result return their data through onActivityResult, which passes it on and
 * closes this screen.
 */
package net.norlario.colmapp.clean.features.paymentmethod

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.features.creditcard.savedcreditcards.SavedCreditCardsActivity
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class PaymentMethodListActivity : BaseActivity(), PaymentMethodContract.View {

    companion object {
        private val TAG: String = PaymentMethodListActivity::class.java.getName()
        /**
         * Used as the request code when card screens are opened, and also as the result code given
         * to setResult, so callers receive 101 as the result code.
         */
        const val PICK_PAYMENT_METHOD_REQUEST_CODE = 101
    }

    private lateinit var presenter: PaymentMethodContract.Presenter<PaymentMethodContract.View>

    @BindView(R.id.noSavedCreditCardText)
    @JvmField
    var noSavedCreditCardText: TextView? = null
    @BindView(R.id.tvCardStatus)
    @JvmField
    var cardStatus: TextView? = null
    @BindView(R.id.tvCardType)
    @JvmField
    var cardType: TextView? = null
    @BindView(R.id.tvCardOwner)
    @JvmField
    var cardOwner: TextView? = null
    @BindView(R.id.tvCardExpiration)
    @JvmField
    var cardExpiration: TextView? = null
    @BindView(R.id.ivBrandLogo)
    @JvmField
    var brandLogo: ImageView? = null
    @BindView(R.id.tvLastFour)
    @JvmField
    var lastFour: TextView? = null
    @BindView(R.id.cashPaymentMethodRadio)
    @JvmField
    var cashPaymentMethodRadio: RadioButton? = null
    @BindView(R.id.cardPaymentMethodRadio)
    @JvmField
    var cardPaymentMethodRadio: RadioButton? = null
    @BindView(R.id.payPalPaymentMethodRadio)
    @JvmField
    var payPalPaymentMethodRadio: RadioButton? = null
    @BindView(R.id.tvPaymentMethodStatus)
    @JvmField
    var paymentMethodStatusText: AppCompatTextView? = null
    @BindView(R.id.CreditCardProgressBarContainer)
    @JvmField
    var creditCardProgressBarContainer: LinearLayout? = null
    @BindView(R.id.credit_card_payment_container)
    @JvmField
    var creditCardPaymentContainer: ConstraintLayout? = null
    @BindView(R.id.savedCreditCardView)
    @JvmField
    var savedCreditCardView: ConstraintLayout? = null
    /**
     * Only showCreditCardInfo writes this, and nothing resets it, so after a later
     * showNoDefaultCreditCard it still holds the card shown before. Null means no card has been
     * shown yet, which sends confirm down the add-card path.
     */
    private var selectedCreditCard: CreditCard? = null

    @BindView(R.id.tvToolbarTitle)
    @JvmField
    var toolbarTitle: TextView? = null

    @BindView(R.id.confirmPaymentMethod)
    @JvmField
    var confirmPaymentMethod: Button? = null

    @BindView(R.id.btnGoToCreditCardView)
    @JvmField
    var goToCreditCardsButton: ImageButton? = null

    @BindView(R.id.backButton)
    @JvmField
    var backButton: ImageButton? = null

    override fun showCreditCardLoading() {
        creditCardProgressBarContainer?.visibility = View.VISIBLE
    }

    override fun hideCreditCardLoading() {
        creditCardProgressBarContainer?.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method_list)
        ButterKnife.bind(this)
        // Attached before the first load so the presenter's callbacks have this screen to update.
        presenter = PaymentMethodPresenter()
        presenter?.attach(this)

        toolbarTitle?.text = resources.getString(R.string.payment_method_screen_title)

        ShoppingCartRepository.getStore()
        presenter?.loadCreditCardInfo()
        setupEvents()

        // Preselects the radio for the caller's current choice. Only CASH and CREDIT_CARD are
        // handled; any other value, or a missing extra, leaves the radios as the layout sets them.
        val paymentMethod = intent.getSerializableExtra("paymentMethod") as Utility.PaymentMethod?
        if (paymentMethod != null) {
            when (paymentMethod) {
                Utility.PaymentMethod.CASH -> {
                    cashPaymentMethodRadio?.isChecked = true
                }
                Utility.PaymentMethod.CREDIT_CARD -> {
                    cardPaymentMethodRadio?.isChecked = true
                }
                else -> {
                }
            }
        }

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.PAYMENT_METHODS)
    }

    /**
     * Reloads every time the screen returns to the foreground, so a card added in a screen that
     * closed without data is picked up. On first launch this runs right after the load in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        presenter?.loadCreditCardInfo()
    }

    override fun showCreditCardInfo(creditCard: CreditCard) {
        selectedCreditCard = creditCard
        // A type of "CreditCard" shows "Credito"; any other type, including null, shows "Debito".
        if ((creditCard?.type ?: "") == "CreditCard")
            cardType?.text = "Credito"
        else
            cardType?.text = "Debito"
        cardOwner?.text = creditCard.cardOwner
        cardExpiration?.text = CreditCardUtils.formatDate(creditCard.expiration ?: "")
        cardStatus?.let {
            CreditCardUtils.setStatus(this, it, creditCard)
        }
        lastFour?.text = creditCard.lastFour.toString()
        brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(this, creditCard.brand))

        showCreditCardView()
    }

    private fun showCreditCardView() {
        noSavedCreditCardText?.visibility = View.GONE
        savedCreditCardView?.visibility = View.VISIBLE
        // Tapping the card opens the saved-cards list for a result, and onActivityResult forwards
        // whatever it returns.
        savedCreditCardView?.setOnClickListener {
            UIUtility.startActivityForResult(this, SavedCreditCardsActivity::class.java, PICK_PAYMENT_METHOD_REQUEST_CODE)
        }
    }

    /**
     * Used when there is no default card or the load reported failure. Both the text and the
     * shortcut button open the web activation screen without waiting for a result.
     */
    override fun showNoDefaultCreditCard() {
        savedCreditCardView?.visibility = View.GONE
        noSavedCreditCardText?.visibility = View.VISIBLE
        noSavedCreditCardText?.setOnClickListener {
            UIUtility.startSubActivity(this, CreditCardWebViewActivity::class.java)
        }
        goToCreditCardsButton?.setOnClickListener {
            UIUtility.startSubActivity(this, CreditCardWebViewActivity::class.java)
        }
    }

    private fun setupEvents() {
        // The radios are cleared by hand so that only one reads as checked. A RadioButton checks
        // itself when clicked, so the card listener only has to clear the others.
        cashPaymentMethodRadio?.setOnClickListener {
            cardPaymentMethodRadio?.isChecked = false
            payPalPaymentMethodRadio?.isChecked = false
            cashPaymentMethodRadio?.isChecked = true
        }
        cardPaymentMethodRadio?.setOnClickListener {
            cashPaymentMethodRadio?.isChecked = false
            payPalPaymentMethodRadio?.isChecked = false
        }

        backButton?.setOnClickListener {
            finish()
        }

        // The event is logged on every press, even when nothing is returned.
        confirmPaymentMethod?.setOnClickListener {
            if (cardPaymentMethodRadio?.isChecked == true) {
                selectedCreditCard?.let {
                    // If the card is disabled, or its enabled flag is null, the press does nothing
                    // and the screen stays open.
                    if (it.enabled ?: false) {
                        val intent = Intent()
                        intent.putExtra("card", selectedCreditCard)
                        intent.putExtra("paymentMethod", Utility.PaymentMethod.CREDIT_CARD)
                        setResult(PICK_PAYMENT_METHOD_REQUEST_CODE, intent)
                        finish()
                    }
                } ?: run {
                    // No card has been shown, so the add-card web screen opens for a result and is
                    // flagged as coming from the shopping cart. Its data comes back through
                    // onActivityResult.
                    val cardIntent = Intent(this@PaymentMethodListActivity, CreditCardWebViewActivity::class.java)
                    cardIntent.putExtra("IS_NEW_CARD_FROM_SHOPPING_CART", true)
                    UIUtility.startActivityForResult(this@PaymentMethodListActivity, cardIntent, PICK_PAYMENT_METHOD_REQUEST_CODE)
                }
            } else {
                // Every state except a checked card radio returns CASH with no card. For example,
                // PayPal checked, or nothing checked, gives CASH.
                val intent = Intent()
                intent.putExtra("paymentMethod", Utility.PaymentMethod.CASH)
                setResult(PICK_PAYMENT_METHOD_REQUEST_CODE, intent)
                finish()
            }

            LogEventUtility.logEvent("Set Payment Method")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-null data is passed on and the screen closes, whatever the request or result
        // code. A return with null data, such as pressing back, keeps this screen open, and
        // onResume then reloads the card.
        data?.let {
            setResult(PICK_PAYMENT_METHOD_REQUEST_CODE, it)
            finish()
        }
    }

    /**
     * The presenter calls this after showCreditCardInfo or showNoDefaultCreditCard, so the
     * listeners set here replace the ones those methods set.
     */
    override fun enableCreditCard(hasCreditCard: Boolean) {
        paymentMethodStatusText?.visibility = View.GONE
        cardPaymentMethodRadio?.visibility = View.VISIBLE


        goToCreditCardsButton?.visibility = View.VISIBLE

        // With a card, the shortcut button and the card view both open the saved-cards list for a
        // result. Without one, the button and the text open the web activation screen.
        if (hasCreditCard) {
            goToCreditCardsButton?.setOnClickListener {
                UIUtility.startActivityForResult(this, SavedCreditCardsActivity::class.java, PICK_PAYMENT_METHOD_REQUEST_CODE)
            }
            savedCreditCardView?.setOnClickListener {
                UIUtility.startActivityForResult(this, SavedCreditCardsActivity::class.java, PICK_PAYMENT_METHOD_REQUEST_CODE)
            }
        } else {
            goToCreditCardsButton?.setOnClickListener {
                UIUtility.startSubActivity(this, CreditCardWebViewActivity::class.java)
            }
            noSavedCreditCardText?.setOnClickListener {
                UIUtility.startSubActivity(this, CreditCardWebViewActivity::class.java)
            }
        }
    }

    /**
     * Hides the card radio and shows the status text in its place. The three listeners are set to
     * null so that views wired earlier by showCreditCardView or showNoDefaultCreditCard no longer
     * open card screens when tapped.
     */
    override fun disableCreditCard() {
        cardPaymentMethodRadio?.visibility = View.GONE
        paymentMethodStatusText?.visibility = View.VISIBLE

        goToCreditCardsButton?.visibility = View.INVISIBLE
        noSavedCreditCardText?.setOnClickListener(null)
        goToCreditCardsButton?.setOnClickListener(null)
        savedCreditCardView?.setOnClickListener(null)
    }
}
