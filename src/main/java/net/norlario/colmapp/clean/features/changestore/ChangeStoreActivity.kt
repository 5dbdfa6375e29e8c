/*
 * Lists the stores an order can move to and hands the chosen one to ChangeStorePresenter, which
 * calls back to toggle the list, the empty text, the cash-only notice and the loading dialog. A
 * pick goes straight to changeStore unless the order is paid by card and the store does not take
 * cards; in that case a confirmation modal is shown first. Results end in a GenericModalFragment,
 * and this activity's ModalListener positive callback then finishes the screen.
 */
package net.norlario.colmapp.clean.features.changestore

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.dialog.GenericModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility

class ChangeStoreActivity : BaseActivity(), ChangeStoreContract.View, SelectStoreListener,
                            ConfirmStoreChangeListener, ModalListener {

  private val TAG = ChangeStoreActivity::class.java.name

  private lateinit var presenter: ChangeStoreContract.Presenter<ChangeStoreContract.View>
  private var order: Order? = null

  /**
   * Set up in onCreate before the presenter is attached, so any show or hide call from the
   * presenter finds it ready; it cannot be cancelled while a request runs.
   */
  private lateinit var dialog: ProgressDialog


  @BindView(R.id.backButton)
  @JvmField
  var backButton: ImageButton? = null

  @BindView(R.id.textNoCreditCardStores)
  @JvmField
  var noCreditCardStoresText: TextView? = null

  @BindView(R.id.toolBarTitle)
  @JvmField
  var toolBarTitle: TextView? = null

  @BindView(R.id.storeList)
  @JvmField
  var storesRecyclerView: RecyclerView? = null

  @BindView(R.id.noStoretext)
  @JvmField
  var noStores: TextView? = null

  /**
   * Any modal whose positive button reports here ends the screen, including the success modals
   * from close and closeAndShowMessage.
   */
  override fun onModalPositiveButtonClicked() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_store_list)
    setupViewBinds()

    toolBarTitle?.text = getString(R.string.select_a_store)

    dialog = setUpProgressDialog()

    // With no "order" extra, an Order with empty entity and store ids is used, so order is never
    // null at the two !! uses below.
    order = intent.extras?.getParcelable("order") ?: Order().apply {
      entity_id = ""
      colmado_id = ""
    }
    presenter = ChangeStorePresenter(order!!, OrderBroadcastSender(this))
    // Attach comes before loadStores, so the presenter's view callbacks from loading reach this
    // activity.
    presenter.attach(this)

    presenter.loadStores(order!!)
    LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.CHANGE_STORE)
  }

  override fun onDestroy() {
    // Detaching before destruction stops the presenter from calling a finished activity.
    presenter.detach()
    super.onDestroy()
  }

  private fun setUpProgressDialog(): ProgressDialog {
    return ProgressDialog(this).apply {
      setCancelable(false)
      setCanceledOnTouchOutside(false)
      setMessage(getString(R.string.loading_dialog_label))
    }
  }

  override fun showStores(stores: List<Colmado>) {
    // A new adapter is built on each call, and the activity is passed for both listener
    // parameters.
    val adapter = ChangeStoreAdapter(stores, this, this)

    storesRecyclerView?.run {
      setAdapter(adapter)
      setLayoutManager(LinearLayoutManager(this@ChangeStoreActivity))
      visibility = View.VISIBLE
      setHasFixedSize(true)
    }
    noStores?.visibility = View.GONE
  }

  override fun showNoStores() {
    storesRecyclerView?.visibility = View.GONE
    noStores?.visibility = View.VISIBLE
  }

  override fun showLoadingDialog() {
    dialog.show()
  }

  override fun hideLoadingDialog() {
    dialog.dismiss()
  }

  override fun showChangeStoreErrorAlert() {
    UIUtility.showAlertWithoutTheme(
      this,
      getString(R.string.could_not_select_store_try_again),
      getString(R.string.oops)
    )
  }

  /**
   * This runs both for new fragments and for ones restored after recreation, so a restored
   * ChangeStoreModalFragment gets its listener back.
   */
  override fun onAttachFragment(fragment: Fragment) {
    super.onAttachFragment(fragment)

    if (fragment is ChangeStoreModalFragment) {
      fragment.modalListener = this
    }
  }

  override fun onStoreSelected(store: Colmado) {
    // Example: a card-paid order with a store whose isTarjetaSupported() is false opens the modal.
    // A cash order, or a store that takes cards, goes straight to onConfirm. A store with a null
    // id is ignored.
    if (order?.isPaymentMethodIsCard == true && store.isTarjetaSupported().not()) {
      val fragment = ChangeStoreModalFragment.newInstance(
        "¿Cambiar colmado?",
        "Este colmado solo acepta efectivo ¿quieres cambiar?", "Cambiar colmado",
        "No cambiar", store, R.layout.modal_content_change_address
      )
      fragment.show(supportFragmentManager, "change_store_fragment")
    } else {
      store.id?.let { onConfirm(it) }
    }
  }

  /**
   * Every selection confirmed in onStoreSelected ends here, handing only the store id to the
   * presenter.
   */
  override fun onConfirm(storeId: String) {
    presenter.changeStore(storeId)
  }

  override fun showNoCreditCardStores() {
    noCreditCardStoresText?.visibility = View.VISIBLE
  }

  override fun hideNoCreditCardStores() {
    noCreditCardStoresText?.visibility = View.GONE
  }

  /**
   * Shows a fixed success message instead of finishing at once; the screen closes only when the
   * user taps "Ok".
   */
  override fun close() {
    val fragment = GenericModalFragment.newInstance(
      "Cambio de Tienda", "Cambiaste de colmado exitosamente", "Ok", "",
      R.layout.modal_content_change_address
    )
    fragment.show(supportFragmentManager, "change_store_fragmnet")
  }

  override fun closeAndShowMessage(title: String, message: String) {
    val fragment = GenericModalFragment.newInstance(
      title, message, "Ok",
      "", R.layout.modal_content_change_address
    )
    fragment.show(supportFragmentManager, "change_store_fragmnet")

  }

  @OnClick(R.id.backButton)
  fun clickBackButton() {
    finish()
  }

  /**
   * Cancelling leaves the user on the store list with no change.
   */
  override fun onCancel() {
  }


  override fun showPriceChangedHeader() {
    // Looked up by id on each call rather than bound by ButterKnife; the view must exist in
    // activity_store_list.
    findViewById<TextView>(R.id.priceChangedHeaderLabel).visibility = View.VISIBLE
  }

  /**
   * Declining a modal keeps the screen open.
   */
  override fun onModalNegativeButtonClicked() {
  }
}
