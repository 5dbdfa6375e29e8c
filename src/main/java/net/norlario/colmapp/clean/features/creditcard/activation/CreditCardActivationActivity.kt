/*
 * Shows a saved card and asks for its activation code, acting as the view half of a presenter and
 * router pair. onCreate reads the card and two origin flags from the intent extras, attaches the
 * presenter, builds the router, and then either shows the passed card or asks the presenter to
 * load the last one. Button taps go to the presenter (activate, remove) or to the router (activate
 * later). The presenter calls back into the View methods to show the card, errors and loading
 * state, and to choose where to go next. currentCreditCard is shared by all these paths.
 */
package net.norlario.colmapp.clean.features.creditcard.activation

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.creditcard.utils.CreditCardUtils
import net.norlario.colmapp.clean.features.paymentmethod.PaymentMethodListActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class CreditCardActivationActivity: AppCompatActivity(), CreditCardActivationContract.View {
    @BindView(R.id.tvTitleSubtitle) @JvmField var toolBarTitle: TextView? = null
    @BindView(R.id.ivBrandLogo) @JvmField var brandLogo: ImageView? = null
    @BindView(R.id.tvCardExpiration) @JvmField var cardExpiration: TextView? = null
    @BindView(R.id.tvCardOwner) @JvmField var cardOwner: TextView? = null
    @BindView(R.id.tvCardType) @JvmField var cardType: TextView? = null
    @BindView(R.id.tvCardStatus) @JvmField var cardStatus: TextView? = null
    @BindView(R.id.tvLastFour) @JvmField var lastFour: TextView? = null
    @BindView(R.id.saved_credit_card_container) @JvmField var savedCreditCardContainer: CardView? = null
    @BindView(R.id.btnConfirm) @JvmField var confirmButton: Button? = null
    @BindView(R.id.btnCancel) @JvmField var cancelButton: Button? = null
    @BindView(R.id.btnActivateLater) @JvmField var activateLaterButton: Button? = null
    @BindView(R.id.tvActivationContent) @JvmField var activationContentTextView: TextView? = null
    @BindView(R.id.etActivationCode) @JvmField var activationCodeEditText: EditText? = null
    @BindView(R.id.containerProgress) @JvmField var progressBarContainer: FrameLayout? = null
    @BindView(R.id.containerActivation) @JvmField var activationContainer: ConstraintLayout? = null


    /**
     * Set from the intent or by showCreditCardInfo, and read by the button handlers and by
     * goToShoppingCartActivity.
     */
    private var currentCreditCard: CreditCard? = null
    private var isNewCreditCardFromShoppingCart: Boolean? = false
    /**
     * When true, a successful activation returns a result to the caller instead of opening the
     * cart.
     */
    private var isActivationCreditCardFromPaymentMethod: Boolean = false
    private var router: CreditCardActivationRouter? = null
    private lateinit var presenter: CreditCardActivationContract.Presenter<CreditCardActivationContract.View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card_activation)
        // Binding must follow setContentView, otherwise the @BindView fields stay null and every
        // ?. call on them does nothing.
        ButterKnife.bind(this)

        isNewCreditCardFromShoppingCart = intent?.extras?.getBoolean("IS_NEW_CARD_FROM_SHOPPING_CART", false) ?: false
        isActivationCreditCardFromPaymentMethod = intent?.extras?.getBoolean("IS_ACTIVATION_CREDIT_CARD_FROM_PAYMENT_METHOD", false) ?: false
        // A missing extra leaves this null, which makes setupUI ask the presenter for the last
        // card instead.
        currentCreditCard = intent?.extras?.get("SELECTED_CREDIT_CARD") as CreditCard?

        presenter = CreditCardActivationPresenter()
        // The presenter is attached before setupUI runs, because setupUI may call
        // loadLastCreditCard straight away.
        presenter.attach(this)
        router = CreditCardActivationRouter(this)

        setupUI()
        setupEvents()
    }

    private fun setupUI() {
        toolBarTitle?.text = "Activación de Tarjeta"
        activationContentTextView?.text = Html.fromHtml(getText(R.string.activation_screen_content_text).toString())

        // With a card already in hand, the loading state is cleared here and the card is drawn at
        // once.
        if (currentCreditCard != null) {
            hideLoadingDialog()
            showCreditCardInfo(currentCreditCard)
        } else {
            presenter.loadLastCreditCard()
        }
    }

    private fun setupEvents() {
        confirmButton?.setOnClickListener(fun(_: View) {
            val code = activationCodeEditText?.text.toString()

            // Activation needs both a card id and a non-empty code. Only emptiness is checked, so
            // a code made of spaces is still sent, while an empty field shows the info alert and
            // sends nothing.
            if ((currentCreditCard?.id != null) && code.isNotEmpty()) {
                presenter.activateCreditCard(currentCreditCard?.id!!, code)
            } else {
                UIUtility.showAlertWithoutTheme(this, "Debe Digitar un codigo de Activación para poder continuar.", "Información")
            }
        })

        activateLaterButton?.setOnClickListener(fun(_: View) {
            router?.goToPaymentMethodActivity()
        })

        cancelButton?.setOnClickListener(fun(_: View) {
            val id: Int

            // Without a card id the tap does nothing and no dialog appears.
            if (currentCreditCard != null && currentCreditCard?.id != null) {
                // The id is captured now, so the dialog's "Si" button removes this card even if
                // currentCreditCard changes before the tap.
                id = currentCreditCard?.id!!.toInt()

                AlertDialog.Builder(this)
                        .setTitle("¿Estas seguro que quieres Cancelar la activación?")
                        .setMessage("Al cancelar la activación tambien eliminaras esta tarjeta.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("Si") { _, _ ->
                            // Continue with delete operation
                            presenter.removeCreditCard(id)
                        }
                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton("No", null)
                        .show()
            }
        })
    }

    override fun showCreditCardInfo(creditCard: CreditCard?) {
        currentCreditCard = creditCard

        with(creditCard) {
            // Any type other than the exact string "CreditCard", including a null card, is
            // labelled as debit.
            if ((this?.type ?: "") == "CreditCard") {
                cardType?.text = "Credito"
            } else {
                cardType?.text = "Debito"
            }

            cardOwner?.text = this?.cardOwner
            cardExpiration?.text = CreditCardUtils.formatDate(this?.expiration ?: "")
            // The status label is always hidden on this screen, and the card container is made
            // visible only once data has been set.
            cardStatus?.visibility = View.GONE
            lastFour?.text = this?.lastFour.toString()
            brandLogo?.setImageDrawable(CreditCardUtils.getCardLogo(this@CreditCardActivationActivity, this?.brand))
            savedCreditCardContainer?.visibility = View.VISIBLE
        }
    }

    override fun showError(title: String, message: String) {
        UIUtility.showAlertWithoutTheme(this@CreditCardActivationActivity, message,title )
    }
    /**
     * There are three outcomes. From the payment-method flow, the card is returned as a result;
     * from elsewhere, the cart opens with the card; with withCreditCard false, the cart opens
     * without a card. In the first case a null card leaves the screen open and does nothing.
     */
    override fun goToShoppingCartActivity(withCreditCard: Boolean) {
        val eventSession: EventSession?

        if (withCreditCard) {
            if (isActivationCreditCardFromPaymentMethod) {
                if (currentCreditCard != null) {
                    val intent = Intent()
                    intent.putExtra("card", currentCreditCard)
                    intent.putExtra("paymentMethod", Utility.PaymentMethod.CREDIT_CARD)
                    // The result code passed is the request code constant, so the caller has to
                    // match resultCode against PICK_PAYMENT_METHOD_REQUEST_CODE rather than
                    // RESULT_OK.
                    setResult(PaymentMethodListActivity.PICK_PAYMENT_METHOD_REQUEST_CODE, intent)
                    finish()
                }
            } else {
                eventSession = router?.eventSession
                router?.goToShoppingCartActivity(currentCreditCard, eventSession)
            }
        } else {
            eventSession = router?.eventSession
            router?.goToShoppingCartActivity(eventSession)
        }
    }

    override fun goToPaymentMethodActivity() {
        router?.goToPaymentMethodActivity()
    }

    /**
     * The content and the progress container swap visibility, so after either call exactly one of
     * the two is visible.
     */
    override fun showLoadingDialog() {
        activationContainer?.visibility = View.GONE
        progressBarContainer?.visibility = View.VISIBLE
    }

    override fun hideLoadingDialog() {
        activationContainer?.visibility = View.VISIBLE
        progressBarContainer?.visibility = View.GONE
    }

}
