/*
 * Runs the benefits shopping cart screen as the View for a presenter and a router. onCreate builds
 * the loading dialog, router and presenter, attaches itself, wires the views and then registers a
 * local broadcast receiver. The presenter drives the screen through the View setters, such as cart
 * items, address, points, total, stores and the confirm button state. Any local broadcast on the
 * benefit action makes the presenter refresh the view. Picking a store in the spinner also sends
 * that broadcast, so this activity's own receiver refreshes after each selection.
 */
package net.norlario.colmapp.clean.features.benefitshoppingcart

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.BenefitCartProductAdapter
import net.norlario.colmapp.adapters.SpinnerStoreAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.BenefitsProduct
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class BenefitShoppingCartActivity : BaseActivity(), BenefitShoppingCartContract.View {

    private lateinit var presenter: BenefitShoppingCartContract.Presenter<BenefitShoppingCartContract.View>
    private lateinit var router: BenefitShoppingCartContract.Router
    /**
     * Stays null until setupBenefitProductsBroadcastReceiver runs, and both register and
     * unregister do nothing while it is null.
     */
    private var benefitsBroadcastReceiver: BroadcastReceiver? = null
    private lateinit var dialog: ProgressDialog
    private var benefitStore: List<Colmado> = listOf()
    /**
     * Groups thousands and shows no decimals, so 12345.6 is shown as "12,346".
     */
    private val formatterMoney = DecimalFormat("#,###")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefits_cart)
        dialog = setUpProgressDialog()
        router = BenefitShoppingCartRouter(this)
        presenter = BenefitShoppingCartPresenter()
        // The presenter must be assigned before setupViews, because the cart adapter is built with
        // it and reading an unset lateinit throws.
        presenter.attach(this)
        setupViews()
        // This must run after setupViews, which creates the receiver; called earlier, it would
        // find null and register nothing.
        registerBroadcast()
        // Stores are fetched only when online, but updateView below still runs either way, so the
        // cart is filled offline too.
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            presenter.getBenefitStore()
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
        presenter.updateView()
    }

    override fun onDestroy() {
        // The receiver is removed before super.onDestroy so no broadcast reaches a destroyed
        // activity.
        unregisterBroadcast()
        super.onDestroy()
    }

    private fun registerBroadcast() {
        if(benefitsBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).registerReceiver(
                benefitsBroadcastReceiver!!, IntentFilter(ColmappPreferences.BENEFIT_BROADCAST.property)
            )
        }
    }

    private fun unregisterBroadcast() {
        if (benefitsBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(benefitsBroadcastReceiver!!)
        }
    }

    private fun setupViews() {
        findViewById<CustomTextView>(R.id.toolbarTitle).text = "Carrito"
        findViewById<Button>(R.id.orderTotalButton).text= ""
        // The list starts empty until showCart supplies items, and the adapter gets the presenter,
        // which also implements BenefitShoppingCartListener.
        val adapter = BenefitCartProductAdapter(this, listOf(), this.presenter)
        findViewById<RecyclerView>(R.id.benefitcartrecyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.benefitcartrecyclerView).layoutManager =
            LinearLayoutManager(
                this
            )
        setupBenefitProductsBroadcastReceiver()
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Tapping the arrow area opens the store spinner's dropdown as if the spinner itself had
        // been tapped.
        findViewById<LinearLayout>(R.id.shoppingCartPaymentArrowDown).setOnClickListener {
            findViewById<Spinner>(R.id.spinner).performClick()
        }
        findViewById<Button>(R.id.confirmOrderButton).setOnClickListener {
            presenter.createOrder()
        }
    }


    private fun setupBenefitProductsBroadcastReceiver() {
        // The intent and its extras are ignored, and every broadcast just asks the presenter to
        // push fresh state.
        benefitsBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                presenter.updateView()
            }
        }
    }

    override fun showCart(products: List<BenefitsProduct>) {
        // The nullable cast means that if no adapter of this type is set, the item update is
        // skipped, and the layout manager and adapter are reassigned anyway.
        val adapter = findViewById<RecyclerView>(R.id.benefitcartrecyclerView).adapter as BenefitCartProductAdapter?
        adapter?.setElements(products)
        adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.benefitcartrecyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.benefitcartrecyclerView).adapter = adapter
    }

    private fun setUpProgressDialog(): ProgressDialog {
        val dialog = ProgressDialog(this)
        // Neither back nor an outside touch closes it, so only hideLoadingDialog dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))
        return dialog
    }

    override fun goBack() {
        this.router.goBack()

    }

    override fun goToHomeActivity() {
        this.router.goToHome()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun setAddress(address: String) {
        findViewById<CustomTextView>(R.id.AddressText).text = address
    }

    override fun setPoints(points: Double) {
        findViewById<TextView>(R.id.userPoints).text = formatterMoney.format(points)
    }

    override fun setTotalPrice(totalPrice: String) {
        findViewById<Button>(R.id.orderTotalButton).text = totalPrice
    }

    override fun setStores(stores: List<Colmado>) {
        // Each call builds a new adapter, replacing the previous store list and the selection
        // listener.
        val adapter = SpinnerStoreAdapter(this, R.layout.simple_item_spinner, stores)
        findViewById<Spinner>(R.id.spinner).adapter = adapter
        adapter.notifyDataSetChanged()
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The chosen store is first given to the presenter, and the broadcast that follows
                // triggers this activity's receiver, which calls updateView.
                presenter.setDefaultStore(stores[position])
                LocalBroadcastManager.getInstance(this@BenefitShoppingCartActivity).sendBroadcast(
                    Intent(ColmappPreferences.BENEFIT_BROADCAST.property).putExtra("store", stores[position] as Parcelable)
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun enableConfirmOrder(enabled: Boolean) {
        findViewById<Button>(R.id.confirmOrderButton).isEnabled = enabled
    }

    override fun showSuccessMessage(message: String) {
        UIUtility.showAlertWithoutTheme(
            this,
            message,
            "Exito",
            object : Callback {
                // This runs when the alert is acknowledged; it empties the stored cart before
                // going home, so the order's items do not remain.
                override fun execute(map: MutableMap<String, Any?>) {
                    BenefitShoppingCartUIUtility.getInstance().removeAll(this@BenefitShoppingCartActivity)
                    router.goToHome()
                }
            }
        )
    }
}
