/*
 * Shows a list of stores taken from the router, ordered so that open premium stores come first,
 * then open non-premium ones, then all the rest. onCreate binds the views, builds the router and
 * presenter, and picks an adapter from the router's check-in and baseball flags. It then shows
 * either a no-stores alert or, when coming from prehome, an address confirmation modal.
 * Pull-to-refresh, the refresh button and a successful address change each ask the presenter to
 * reload by location. The View callbacks showStoreList and showNoStoresMessage then rebuild or
 * clear the adapter, and navigation is handed to the router.
 */
package net.norlario.colmapp.clean.features.storelist

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.dialog.AddressConfirmationModalFragment
import net.norlario.colmapp.clean.features.dialog.ModalListener
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.address.AddressUtility
import net.norlario.colmapp.view.custom_components.CustomButton

/**
 * Serves three roles: the presenter's view, the row listener passed to CheckInStoreAdapter, and
 * the listener for the address confirmation modal.
 */
class StoreListActivity : BaseActivity(),
    StoreListContract.View, StoreListListener, ModalListener {

    /**
     * These stay null until setupViewBinds runs, which is why every access uses ?.
     */
    @BindView(R.id.storeList)
    @JvmField
    var storeList: RecyclerView? = null

    @BindView(R.id.closeButton)
    @JvmField
    var closeButton: ImageButton? = null


    @BindView(R.id.title)
    @JvmField
    var title: TextView? = null

    /**
     * Read from the "isFromPreHome" extra, defaulting to false; only this decides whether the
     * address modal is offered.
     */
    private var isFromPrehome = false

    private lateinit var presenter: StoreListPresenter
    private lateinit var dialog: ProgressDialog
    private lateinit var router: StoreListContract.Router

    /**
     * Replaced with a new instance on each showStoreList call and stays null until onCreate
     * assigns it.
     */
    private var storeAdapter: AbstractAdapter<Colmado>? = null

    private val TAG = StoreListActivity::class.java.name

    companion object {
        @JvmField
        var PICK_STORE_REQUEST_CODE = 100
        /**
         * onActivityResult matches this code before reloading stores after an address change.
         */
        @JvmField
        var CHANGE_ADRESS_REQUEST_CODE = 101
    }

    /**
     * Order matters here: views are bound before storeList is used, the presenter is attached
     * before adapters receive it, and the lateinit dialog is built before any refresh can show it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        setupViewBinds()
        router = StoreListRouter(this)
        presenter = StoreListPresenter()
        presenter.attach(this)
        setupDialog()
        val stores = sortStores(router.stores)
        val isCheckin = router.isCheckin
        val isBaseball = router.isBaseball
        val eventSession = router.getEventSession()
        isFromPrehome = intent.getBooleanExtra("isFromPreHome", false)
        // The == true check treats a null isColmapp as false, so a non-empty list with no Colmapp
        // store still triggers the no-stores alert.
        val defaultColmado = stores.firstOrNull {
            it.isColmapp == true
        }
        if (defaultColmado == null) {
            // storeAdapter is still null at this point, so the clear and notify inside
            // showNoStoresMessage do nothing.
            showNoStoresMessage()
        }
        // The modal and the alert never both appear, because the modal requires the same
        // defaultColmado whose absence raises the alert.
        if (isFromPrehome) {
            if (defaultColmado != null) {
                showAddressConfirmationDialog()
            }
        }

        // Check-in takes priority when both flags are true; either flag gives the activity as
        // listener, otherwise the presenter handles row actions.
        if (isCheckin) {
            storeAdapter = CheckInStoreAdapter(this, R.layout.store_item_list_checkin, stores, this)
        } else if (isBaseball) {
            storeAdapter = CheckInStoreAdapter(this, R.layout.store_item_list_checkin, stores, this)
        } else {
            storeAdapter = ShoppingCartStoreAdapter(this, R.layout.store_item_list, stores, presenter)
        }
        storeList?.adapter = storeAdapter
        // A null session or any event other than Channel uses stores_screen_title.
        title?.text =
            resources.getString(if (eventSession?.event == HomeMenuEvent.Channel) R.string.stores_generic_screen_title else R.string.stores_screen_title)
        storeList?.layoutManager = LinearLayoutManager(this)

        closeButton?.setOnClickListener {
            finish()
        }

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        // Without a session no reload is possible, so the spinner is stopped at once. Otherwise it
        // keeps spinning until showStoreList or showNoStoresMessage turns it off. The Play event
        // is passed as the isBaseball argument.
        refreshLayout.setOnRefreshListener {
            if (eventSession == null) {
                refreshLayout.isRefreshing = false
            }
            eventSession?.let {
                presenter.loadByStoresByLocation(it, it.event == HomeMenuEvent.Play)
                findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = true
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
            .setColorSchemeResources(R.color.colorAccent)

        // Uses the blocking progress dialog instead of the spinner and does nothing when there is
        // no session.
        findViewById<CustomButton>(R.id.refreshStoresButton).setOnClickListener {
            eventSession?.let {
                presenter.loadByStoresByLocation(it, it.event == HomeMenuEvent.Play)
                showLoadingDialog()
            }
        }

    }

    /**
     * The dialog is dismissed while the window still exists, and only then is the presenter
     * detached.
     */
    override fun onDestroy() {
        hideLoadingDialog()
        presenter.detach()
        super.onDestroy()
    }

    /**
     * The dialog cannot be cancelled by the user, so only hideLoadingDialog closes it.
     */
    private fun setupDialog() {
        dialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.loading_dialog_label))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * The fragment tag must match the one dimissDialogFragment looks up; the user's answer arrives
     * through the two ModalListener callbacks.
     */
    fun showAddressConfirmationDialog() {
        val addressConfirmationModal = AddressConfirmationModalFragment.newInstance(
            "Confirma la dirección",
            getString(R.string.address_confirmation_dialog_description),
            "Si, Continuar",
            "No, Elegir otra",
            AddressUtility.getInstance().defaultAddress
        )
        addressConfirmationModal.show(supportFragmentManager, "address_confirmation_modal_fragment")
    }


    override fun onModalPositiveButtonClicked() {
        dimissDialogFragment()
    }

    /**
     * A RESULT_OK for CHANGE_ADRESS_REQUEST_CODE later triggers a reload in onActivityResult.
     */
    override fun onModalNegativeButtonClicked() {
        router.goToAddressConfirmation()
        dimissDialogFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for this request code with RESULT_OK, reading the session again from the
        // router.
        if (requestCode == CHANGE_ADRESS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val eventSession = router.getEventSession()
                eventSession?.let {
                    presenter.loadByStoresByLocation(it, it.event == HomeMenuEvent.Play)
                }
            }
        }
    }

    //******************************************************** Show Store List Logic ***************************************************//
    private fun dimissDialogFragment() {
        // The as? cast gives null when the fragment is missing or of another type, and then
        // nothing is dismissed.
        val dialogFragment = supportFragmentManager.findFragmentByTag("address_confirmation_modal_fragment") as? DialogFragment
        dialogFragment?.dismiss()
    }

    /**
     * Works as a stable three-way partition: for example, [A closed premium, B open plain, C open
     * premium] becomes [C, B, A], and input order is kept within each group.
     */
    private fun sortStores(stores: List<Colmado>): List<Colmado> {
        // Create separate lists for each category
        val premiumAndOpen = mutableListOf<Colmado>()
        val nonPremiumAndOpen = mutableListOf<Colmado>()
        val closed = mutableListOf<Colmado>()

        // Categorize the stores
        for (store in stores) {
            // A store counts as open only when both flags are exactly true, so a null in either
            // flag means closed.
            val isStoreOpen = store.is_store_open == true && store.isAvailability_status == true
            when {
                store.isPremium == true && isStoreOpen -> premiumAndOpen.add(store)
                // An open store whose isPremium is null matches neither branch and falls into
                // closed.
                store.isPremium == false && isStoreOpen -> nonPremiumAndOpen.add(store)
                else -> closed.add(store)
            }
        }

        // Combine the lists in the desired order
        val sortedStores = mutableListOf<Colmado>()
        sortedStores.addAll(premiumAndOpen)
        sortedStores.addAll(nonPremiumAndOpen)
        sortedStores.addAll(closed)

        return sortedStores
    }

    //******************************************************** Interface Implementation **********************************************//
    override fun goToHome(store:Colmado, eventSession: EventSession) {
        router.goToHome(store, eventSession)
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    /**
     * Rebuilds the adapter by the same flag rules as onCreate, then stops the spinner, hides the
     * refresh button and closes the dialog; the refresh button is hidden only here.
     */
    override fun showStoreList(stores: List<Colmado>, eventSession: EventSession) {
        val isCheckin = router.isCheckin
        val isBaseball = router.isBaseball
        if (isCheckin) {
            storeAdapter = CheckInStoreAdapter(
                this,
                R.layout.store_item_list_checkin,
                sortStores(stores),
                this
            )
        } else if (isBaseball) {
            storeAdapter = CheckInStoreAdapter(
                this,
                R.layout.store_item_list_checkin,
                sortStores(stores),
                this
            )
        } else {
            storeAdapter = ShoppingCartStoreAdapter(
                this,
                R.layout.store_item_list,
                sortStores(stores),
                presenter
            )
        }
        storeList?.adapter = storeAdapter
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        findViewById<CustomButton>(R.id.refreshStoresButton).visibility = View.GONE
        hideLoadingDialog()
    }

    /**
     * Confirming the alert opens address confirmation, and any stores already listed are cleared
     * from the adapter.
     */
    override fun showNoStoresMessage() {
        UIUtility.showAlertWithoutTheme(
            this,
            "Desafortunadamente no encontramos tiendas cerca de la dirección, cambie la dirección de entrega o indique tiendas que aún no estén registrados en el Colmapp.",
            getString(R.string.alert_label_information),
            object : Callback {
                override fun execute(parameters: Map<String, Any>?) {
                    router.goToAddressConfirmation()
                }
            })
        findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
        storeAdapter?.elements?.clear()
        storeAdapter?.notifyDataSetChanged()
    }


    override fun hideLoadingDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Without internet it only shows a message, and a null store is ignored. The router's session
     * is used, or the repository's as a fallback. That session is switched to Channel delivery
     * with this store and manual selection before the presenter loads; if both sessions are null
     * nothing loads.
     */
    override fun initLoadByStore(store: Colmado?) {
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            if (store != null) {
                var eventSession = router.getEventSession()
                if (eventSession == null) {
                    eventSession = EventSessionRepository.eventSession
                }
                eventSession?.event = HomeMenuEvent.Channel
                eventSession?.behavior = HomeMenuBehavior.Delivery
                eventSession?.store = store
                eventSession?.automaticStoreSelection = false
                eventSession?.let { presenter.initLoadByStore(store, it) }
            }
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    override fun goToBaseballSeats(store: Colmado) {
        router.goToBaseballSeats(store)
    }

    override fun goToBaseballHome() {
        router.goToBaseballHome()
    }

    override fun goToEventHome(eventSession: EventSession) {
        router.goToEventHome(eventSession)
    }
}
