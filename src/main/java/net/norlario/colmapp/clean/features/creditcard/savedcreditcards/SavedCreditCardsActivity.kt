package net.norlario.colmapp.clean.features.creditcard.savedcreditcards

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import java.util.ArrayList
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.UIUtility

/**
 * Saved credit cards activity provide the UI for showing the saved credit cards and adding
 * a new credit card.
 */
class SavedCreditCardsActivity : BaseActivity(), SavedCreditCardsContract.View {

    /** SavedCreditCardsContract.Presenter view object.  */
    private lateinit var presenter: SavedCreditCardsContract.Presenter<SavedCreditCardsContract.View>

    /** Router that navigates to different screens.  */
    private lateinit var router: SavedCreditCardsContract.Router

    /** Adapter to show the credit cards.  */
    private lateinit var savedCreditCardAdapter: SavedCreditCardsAdapter

    /** Boolean value to know if the activity was opened to repay an order */
    private var isRepayment: Boolean = false

    /** Order repayment. In case isRepayment is true. */
    private var currentOrder: Order? = null

    /** Layout view for when there are saved credit cards */
    @JvmField
    @BindView(R.id.five_clop_business_credit_cards_container)
    var creditCardsContainer: LinearLayout? = null

    /** Layout view for when there are no saved credit cards  */
    @JvmField
    @BindView(R.id.credit_cards_no_credit_cards_container)
    var noCreditCardsContainer: LinearLayout? = null

    /** ImageButton on the toolbar that when is pressed close the activity  */
    @JvmField
    @BindView(R.id.five_clop_business_back_button)
    var backButton: ImageButton? = null

    /** RecyclerView that contains the list of the credit card.  */
    @JvmField
    @BindView(R.id.credit_cards_saved_credit_cards_recycler_view)
    var savedCreditCardsRecyclerView: RecyclerView? = null

    /** Button that when is pressed open a new web view to add a credit card.  */
    @JvmField
    @BindView(R.id.credit_cards_add_credit_card_button)
    var addCreditCardButton: Button? = null

    /** Container with progress view */
    @JvmField
    @BindView(R.id.credit_cards_progress_bar_container)
    var progressBarContainer: LinearLayout? = null

    /** Toolbar title  */
    @JvmField
    @BindView(R.id.credit_cards_title)
    var toolBarTitle: TextView? = null

    /** Button that confirms the selected credit card.  */
    @JvmField
    @BindView(R.id.confirmPaymentMethod)
    var confirmPaymentMethodButton: Button? = null

    ///////////////////////////////////////////////////////////////////////////
    // Base Activity lifecycle
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the activity getting all the parameters if exist. Instantiate the Presenter and Router.
     *
     * @param savedInstanceState saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_cards)
        ButterKnife.bind(this)

        // Getting the order repayment completion and the order from checkout
        intent?.extras?.apply {
            // A missing extra or a missing key both leave this as a non-repayment flow.
            isRepayment = getBoolean("ACTION_REPAYMENT", false)
        }
        // A missing extra gives null; an extra of any other type throws ClassCastException here.
        currentOrder = intent?.extras?.get("ORDER") as Order?

        setupUI()
        // The listeners read router and presenter only when clicked, so registering them before
        // those lateinit fields are set below works. Reading them directly at this point would
        // throw UninitializedPropertyAccessException.
        setupEvents()

        router = RouterSavedCreditCards(this)
        presenter = SavedCreditCardsPresenter()
        presenter.attach(this)

        // onResume runs right after onCreate, so cards are requested twice when the screen first
        // opens.
        presenter.loadSavedCreditCards()
    }

    /**
     * Override [Activity.onResume]
     */
    override fun onResume() {
        super.onResume()
        // Reloads after returning from the add-card web view or the activation screen, so newly
        // added or activated cards appear.
        presenter.loadSavedCreditCards()
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the UI of the activity, like recycler view and visibility on specific views.
     * This method will be executed before attaching the presenter method.
     */
    private fun setupUI() {

        if(isRepayment) {
            toolBarTitle?.text = resources.getString(R.string.credit_cards_activity_repayment)
            var paymentButton = findViewById<Button>(R.id.confirmPaymentMethodButton)
            paymentButton?.text = resources.getString(R.string.credit_cards_activity_repayment_action_button)
        } else {
            toolBarTitle?.text = resources.getString(R.string.credit_cards_activity)
        }
        savedCreditCardsRecyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty mutable list; showSavedCreditCards later replaces its
        // contents in place.
        savedCreditCardAdapter = SavedCreditCardsAdapter(this, R.layout.saved_credit_card_item, ArrayList(), this)
        savedCreditCardsRecyclerView?.adapter = savedCreditCardAdapter
    }

    /** Show the progress bar container  */
    override fun showLoadingDialog() {
        progressBarContainer?.visibility = View.VISIBLE
    }

    /** Hide the progress bar container  */
    override fun hideLoadingDialog() {
        progressBarContainer?.visibility = View.GONE
    }

    /** Show the empty state when there are no saved credit cards.  */
    override fun showNoSavedCreditCards() {
        showNoCreditCardsContainer()
    }

    /**
     * Show an error in an alert.
     *
     * @param title Error title, not shown
     * @param message Error message shown in the alert
     */
    override fun showError(title: String, message: String) {
        // The title argument is ignored and a fixed information label is used instead.
        UIUtility.showAlertWithoutTheme(this, message, getString(R.string.alert_label_information))
    }

    /**
     * Show and updated list of the saved credit cards in the screen
     *
     * @param creditCards The list of the credit cards to show
     */
    override fun showSavedCreditCards(creditCards: List<CreditCard>) {
        showCreditCardsContainer()
        // The confirm button is visible only while cards are listed; the empty state hides it
        // again.
        confirmPaymentMethodButton?.visibility = View.VISIBLE
        savedCreditCardAdapter.elements.clear()
        savedCreditCardAdapter.elements.addAll(creditCards)
        savedCreditCardAdapter.notifyDataSetChanged()
    }

    /** Setup the container for the case where we have no saved credit cards  */
    private fun showNoCreditCardsContainer() {
        // Both container methods hide the loading view, so callers need not call hideLoadingDialog
        // themselves.
        hideLoadingDialog()
        confirmPaymentMethodButton?.visibility = View.GONE
        creditCardsContainer?.visibility = View.GONE
        noCreditCardsContainer?.visibility = View.VISIBLE
    }

    /** Setup the container for the case where we have saved credit cards  */
    private fun  showCreditCardsContainer() {
        hideLoadingDialog()
        noCreditCardsContainer?.visibility = View.GONE
        creditCardsContainer?.visibility = View.VISIBLE
    }

    /** Setup onClick listener for the views  */
    private fun setupEvents() {
        backButton?.setOnClickListener {
            goToPreviousScreen()
        }
        addCreditCardButton?.setOnClickListener {
            router.goToAddNewCardWebView()
        }
        confirmPaymentMethodButton?.setOnClickListener {
            // Does nothing when no card is selected or the selected card has no id.
            savedCreditCardAdapter.selectedCard?.id?.also { selectedCardId ->
                if (isRepayment) {
                    // In repayment mode without an order, the click is ignored.
                    currentOrder?.let { order ->
                        presenter.repayOrder(order,selectedCardId)
                    }
                } else {
                    presenter.setCreditCardAsDefault(selectedCardId)
                }
            }
        }
    }

    /**
     * Call the presenter method to remove the credit card.
     *
     * @param cardID Credit card unique identification.
     */
    override fun removeCard(cardID: Int) {
        presenter.removeCreditCard(cardID)
    }

    ///////////////////////////////////////////////////////////////////////////
    // BaseActivity
    ///////////////////////////////////////////////////////////////////////////

    /** Go back to the previous screen with the selected card.  */
    override fun goToPreviousScreen() {
        // selectedCard may be null, and goBack then finishes without setting a result.
        router.goBack(savedCreditCardAdapter.selectedCard)
    }

    override fun successfullRepayment() {
        // Repayment reports RESULT_OK, unlike a card selection through goBack, which reports 101.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
