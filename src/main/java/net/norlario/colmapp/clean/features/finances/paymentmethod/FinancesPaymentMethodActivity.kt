/*
 * Screen that lists payment methods and credit cards in a single FinancesPaymentMethodAdapter. The
 * presenter is attached in onCreate, asked to load on every resume and detached on destroy. It
 * delivers data through showPaymentMethods and showCreditCards. Each of these replaces one of the
 * adapter's lists and redraws the list. Deleting a card takes two steps: onCreditCardDeleted
 * stores the card and opens a confirmation modal, and onModalPositiveButtonClicked asks the
 * presenter to remove the stored card.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.dialog.GenericModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.helpers.UIHelper
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.view.custom_components.CustomTextView

class FinancesPaymentMethodActivity : BaseActivity(), FinancesPaymentMethodContract.View, PaymentMethodSelectListener, ModalListener {

    private lateinit var presenter: FinancesPaymentMethodContract.Presenter<FinancesPaymentMethodContract.View>

    private lateinit var router: FinancesPaymentMethodContract.Router

    private lateinit var adapter: FinancesPaymentMethodAdapter

    /**
     * Created on first access, so no dialog is built until loading is first shown.
     */
    private val dialog: ProgressDialog by lazy {
        UIHelper.setUpProgressDialog(this)
    }

    /**
     * Card waiting for delete confirmation. It is set when the modal opens, read when the positive
     * button is pressed, and never cleared afterwards.
     */
    private var selectedCard: CreditCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finances_payment_method)

        presenter = FinancesPaymentMethodPresenter()
        // Attached here before onResume, so the view is already set when loadPaymentMethods runs.
        presenter.attach(this)

        router = FinancesPaymentMethodRouter(this)

        setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the lists are reloaded after returning from the add-card
        // screen.
        presenter.loadPaymentMethods()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    private fun setupUI() {
        findViewById<CustomTextView>(R.id.toolbarTitle).text = getString(R.string.finances_payment_method)
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            finish()
        }

        // Both lists start empty and are filled later by showPaymentMethods and showCreditCards.
        adapter = FinancesPaymentMethodAdapter(this, R.layout.default_payment_method_list_item, mutableListOf(), mutableListOf(), this)
        findViewById<RecyclerView>(R.id.paymentMethodList)?.adapter = adapter
        findViewById<RecyclerView>(R.id.paymentMethodList)?.layoutManager = LinearLayoutManager(this)
    }

    override fun showPaymentMethods(paymentMethods: List<SelectablePaymentMethod>) {
        // Copies into a new mutable list, so the adapter does not share the presenter's list.
        adapter.elements = paymentMethods.toMutableList()
        adapter.notifyDataSetChanged()
    }

    override fun showCreditCards(creditCards: List<SelectableCreditCard>) {
        adapter.creditCards = creditCards.toMutableList()
        adapter.notifyDataSetChanged()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onPaymentMethodSelected(paymentMethod: SelectablePaymentMethod) {
        presenter.selectPaymentMethod(paymentMethod.paymentMethod)
    }

    override fun onAddCreditCard() {
        router.goToAddCreditCard()
    }

    override fun onCreditCardSelected(creditCard: SelectableCreditCard) {

        // A card without an id is ignored and nothing is sent to the presenter.
        creditCard.creditCard.id?.let { cardId ->
            presenter.selectCreditCardAsDefault(cardId)
        }
    }

    override fun onCreditCardDeleted(creditCard: SelectableCreditCard) {
        // Stored before the modal opens so the positive button knows which card to remove.
        selectedCard = creditCard.creditCard
        val bottomSheet = GenericModalFragment
            .newInstance(
                getString(R.string.finances_delete_dialog_title),
                getString(R.string.finances_delete_dialog_content),
                getString(R.string.finances_delete_dialog_primary_button),
                getString(R.string.finances_delete_dialog_secondary_button),
                R.layout.modal_content_change_address,
            )
        // This tag must match the one dismissModalFragment looks up, or the modal will not be
        // dismissed.
        bottomSheet.show(supportFragmentManager, "generic_modal_fragment")
    }

    override fun onModalPositiveButtonClicked() {
        // With no stored card or no id, nothing is removed but the modal is still dismissed.
        this.selectedCard?.id?.let {
            presenter.removeCreditCard(it)
        }
        dismissModalFragment()
    }
    override fun onModalNegativeButtonClicked() {
        dismissModalFragment()
    }

    private fun dismissModalFragment() {
        // If no fragment has this tag, or it is not a DialogFragment, nothing is dismissed.
        val bottomSheet = this.supportFragmentManager.findFragmentByTag("generic_modal_fragment")
        (bottomSheet as? DialogFragment)?.dismiss()
    }
}
