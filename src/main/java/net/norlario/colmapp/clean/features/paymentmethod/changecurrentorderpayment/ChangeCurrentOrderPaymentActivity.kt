/*
 * Lets the customer pick one of their saved cards to pay the order passed in the starting intent.
 * The activity attaches a presenter to itself and asks it for cards on create and on each resume.
 * Results come back through the contract's View methods, which switch between the card list and
 * the empty state. The adapter keeps the picked card; confirm hands the order and that card's id
 * to the presenter, whose answer returns as an alert.
 */
package net.norlario.colmapp.clean.features.paymentmethod.changecurrentorderpayment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.creditcard.webactivation.CreditCardWebViewActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class ChangeCurrentOrderPaymentActivity :
    BaseActivity(),
    ChangeCurrentOrderPaymentMethodContract.View {

    /**
     * Null when the intent carries no ORDER extra, and then the confirm button does nothing.
     */
    private var currentOrder: Order? = null

    private lateinit var presenter: ChangeCurrentOrderPaymentMethodContract.Presenter<ChangeCurrentOrderPaymentMethodContract.View>

    private lateinit var savedCreditCardAdapter: ChangePaymentMethodAdapter

    override fun showSavedCreditCards(creditCards: List<CreditCard>) {
        showCreditCardsContainer()
        // Confirm is visible only while there are cards; the empty state hides it again.
        findViewById<Button>(R.id.confirmPaymentMethod)?.visibility = View.VISIBLE
        savedCreditCardAdapter.elements.clear()
        savedCreditCardAdapter.elements.addAll(creditCards)
        savedCreditCardAdapter.notifyDataSetChanged()
    }

    override fun showLoadingDialog() {
        findViewById<LinearLayout>(R.id.progressBarContainer)?.visibility = View.VISIBLE
    }

    override fun hideLoadingDialog() {
        findViewById<LinearLayout>(R.id.progressBarContainer)?.visibility = View.GONE
    }

    override fun showNoSavedCreditCards() {
        showNoCreditCardsContainer()
    }

    override fun showError(title: String, message: String) {
        // Payment results also arrive here, so the alert uses a fixed information title and the
        // title argument is not displayed.
        UIUtility.showAlertWithoutTheme(this, message, getString(R.string.alert_label_information))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_current_order_method)
        // The presenter must be attached before any load call, and setupUI must run before results
        // arrive because showSavedCreditCards uses the lateinit adapter.
        presenter = ChangeCurrentOrderPaymentPresenter()
        presenter.attach(this)
        setupUI()
        setupEvents()
        val extras = intent?.extras
        // The nullable cast yields null when the extra is missing, but an extra of another type
        // throws ClassCastException.
        currentOrder = extras?.get("ORDER") as Order?
        presenter.loadSavedCreditCards()
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the screen comes back to the front, for example after adding a card in
        // CreditCardWebViewActivity, so new cards show up.
        presenter.loadSavedCreditCards()
    }

    private fun setupUI() {
        findViewById<CustomTextView>(R.id.toolbarTitle)?.text = resources.getString(R.string.finances_payment_method)
        findViewById<RecyclerView>(R.id.rvSavedCreditCards)?.layoutManager = LinearLayoutManager(this)
        savedCreditCardAdapter = ChangePaymentMethodAdapter(
            this,
            R.layout.saved_credit_card_item,
            arrayListOf(),
            this
        )
        findViewById<RecyclerView>(R.id.rvSavedCreditCards)?.adapter = savedCreditCardAdapter
    }

    private fun setupEvents() {
        findViewById<Button>(R.id.btnAddCreditCard)?.setOnClickListener {
            val intent = Intent(this, CreditCardWebViewActivity::class.java)
            UIUtility.startSubActivity(this, intent)
        }

        findViewById<ImageButton>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.confirmPaymentMethod)?.setOnClickListener {
            val creditCard = savedCreditCardAdapter.selectedCard
            // Acts only when a card is selected, that card has an id and an order was passed;
            // otherwise the tap is ignored.
            if (creditCard?.id != null) {
                currentOrder?.let { presenter.changePaymentMethod(it, creditCard.id!!) }
            }
        }

    }

    /**
     * Both container switches also close the loading overlay, which is how a finished load hides
     * it.
     */
    private fun showNoCreditCardsContainer() {
        hideLoadingDialog()
        findViewById<Button>(R.id.confirmPaymentMethod)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.creditCardsContainer)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.noCreditCardsContainer)?.visibility = View.VISIBLE
    }

    private fun showCreditCardsContainer() {
        hideLoadingDialog()
        findViewById<LinearLayout>(R.id.noCreditCardsContainer)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.creditCardsContainer)?.visibility = View.VISIBLE
    }
}
