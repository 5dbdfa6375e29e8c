/*
 * Shows the pre-home menu, split into channel options and event or banner options, each in its own
 * RecyclerView whose adapter calls back into this fragment. A tap either goes straight to the
 * router or asks the presenter to load stores. The presenter's results come back through the View
 * overrides such as showStoreList, which hand off to the router. A shared progress dialog and a
 * local option-clicked broadcast block touches while a navigation is pending, and onResume lifts
 * that block. Opening an event as a signed-in user waits for an init-load broadcast unless the
 * application already reports that load as done.
 */
package net.norlario.colmapp.clean.features.prehome

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.features.baseball.ModePickerDialogListener
import net.norlario.colmapp.clean.features.register.RegisterDialogFragment
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.store.StoreState
import net.norlario.colmapp.utils.user.UserUtility

class PreHomeFragment: BaseFragment(), PreHomeContract.View {

    /**
     * Uses PreHomeActivity's class name, so log lines from this fragment appear under the
     * activity's tag.
     */
    private val TAG = PreHomeActivity::class.java.name

    private lateinit var presenter: PreHomeContract.Presenter<PreHomeContract.View>

    private lateinit var router: PreHomeContract.Router

    /**
     * Menu entries that are neither web views nor banners; null until setupEvents filters them and
     * again after onDestroy.
     */
    private var channelsList:List<HomeMenu>? = null
    /**
     * Menu entries that are web views or banners, the complement of channelsList; stays null when
     * setupEvents returns early on the settings message.
     */
    private var eventList:List<HomeMenu>? = null

    private lateinit var dialog: ProgressDialog
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Starts at false and replays its latest value, so a subscriber added after the init-load
     * broadcast receives true at once.
     */
    private var initLoadPerfomedObserver: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Pushes true into initLoadPerfomedObserver; registered in onResume and unregistered only in
     * onDestroy, so it also hears broadcasts sent while the fragment is paused.
     */
    private lateinit var initLoadReceiver: BroadcastReceiver

    /**
     * Holds the init-load waits created in goToPreHomeEvent; disposing it in onDestroy ends any
     * wait still pending.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Kept across calls; an earlier root is detached from its old parent before a new layout
     * replaces it.
     */
    private var rootView: View?=null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (rootView != null) {
            val parent = rootView?.parent as ViewGroup?
            parent?.removeView(rootView)
        }

        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.pre_home_layout, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new presenter and router are built on every view creation, so calls to them before
        // onViewCreated would fail on the lateinit fields.
        presenter=PreHomePresenter()
        presenter.attach(this)

        router = PreHomeRouter(activity as BaseActivity)

        // The dialog must exist before the receivers below can show it or the lifecycle callbacks
        // can dismiss it.
        dialog = setupDialog()

        setupEvents()

        initLoadReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                initLoadPerfomedObserver.onNext(true)
            }
        }

        // Reacts only to the option-clicked action: shows the loading dialog and makes the window
        // ignore touches until onResume or onPause clears the flag.
        broadcastReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d(TAG, "broadcast receiver Action:: " + intent?.action)

                if (ColmappPreferences.PREHOME_OPTION_CLICKED.property == intent?.action) {
                    dialog.show()
                    activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
            }
        }

        presenter.showUpdateAppScreen()

        // Parses as (size ?: 0) == 0, so the events header, separator and list are hidden both
        // when eventList is null and when it is empty.
        if (eventList?.size ?: 0 == 0) {
            requireView().findViewById<TextView>(R.id.txtEventLabel).visibility = View.GONE
            requireView().findViewById<View>(R.id.eventLineSeparator).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.preHomeEventsRecycler).visibility = View.GONE

        }
    }

    private fun setupEvents() {

        var eventsAdapter: PreHomeEventAdapter? = null

        // When the settings flag is set, only the message is shown, and both lists stay null.
        if (PreHomeSettingsInteractor.SHOULD_SHOW_MESSAGE) {
            showDialogMessage(DialogMessage(PreHomeSettingsInteractor.MESSAGE))
            return
        }

        // The two filters split the same menu list by isWebView or isBanner, so every entry lands
        // in exactly one of them.
        this.channelsList = Utility.getHomeMenuList().filter { !it.isWebView && !it.isBanner }
        this.eventList = Utility.getHomeMenuList().filter { it.isWebView || it.isBanner }

        // With no channels, an alert is shown and, from its callback, the address list opens; no
        // adapter is attached in this case.
        if (this.channelsList!!.isEmpty()) {
            UIUtility.showAlertWithoutTheme(activity, "No tienes tiendas disponibles en esta dirección", getString(R.string.alert_label_information)) {
                goToAddressList()
            }
            return
        }


        var channelsAdapter:PreHomeOptionsAdapter? =null
        // Adapters are built only with a context; without one, the RecyclerViews receive a null
        // adapter.
        context?.let {
            channelsAdapter = PreHomeOptionsAdapter(it, R.layout.pre_home_list_item, channelsList!!, this)

        }

        context?.let {
            eventsAdapter = PreHomeEventAdapter(it, R.layout.pre_home_event_list_item, this.eventList!!, this)
        }


        requireView().findViewById<RecyclerView>(R.id.preHomeEventsRecycler).layoutManager=LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.preHomeEventsRecycler).adapter=eventsAdapter

        val linearLayoutManager=LinearLayoutManager(context)
        // Item prefetch is turned off for the vertical channel list only; the events list scrolls
        // horizontally with defaults.
        linearLayoutManager.isItemPrefetchEnabled = false

        requireView().findViewById<RecyclerView>(R.id.preHomeRecyclerView).layoutManager=linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.preHomeRecyclerView).adapter=channelsAdapter


    }


    /**
     * Back can cancel the dialog, but a touch outside it cannot.
     */
    private fun setupDialog(): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.loading_dialog_label))
        return dialog
    }


    /**
     * Opened for guest users who pick a Checkin option, in place of starting the check-in flow.
     */
    private fun showRegisterDialog() {

        val dialog = RegisterDialogFragment()

        dialog.show(requireFragmentManager(), dialog.tag)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only the store picker's result; a result without data or without a "store" extra
        // is ignored.
        if (requestCode == StoreListActivity.PICK_STORE_REQUEST_CODE && data != null) {
            val store = data.getParcelableExtra<Colmado>("store")

            store?.let {
                // Sets a CHECKIN state for the picked store and empties the cart before going
                // home.
                ColmappActivity.setStoreState(StoreState(StoreState.StoreStateEnum.CHECKIN, it))
                ShoppingCartUIUtility.getInstance().removeAll(context)
                router.goToHome()
            }
        }
    }


    override fun onResume() {
        super.onResume()

        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(this.broadcastReceiver,
                    IntentFilter(ColmappPreferences.PREHOME_OPTION_CLICKED.property))
            // The init-load receiver stays registered across pauses, so it is unregistered first
            // to avoid a second registration on each resume.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(this.initLoadReceiver)
            LocalBroadcastManager.getInstance(it).registerReceiver(this.initLoadReceiver,
                    IntentFilter(ColmappPreferences.INIT_LOAD_BROADCAST.property))
        }

        // Resetting the flag lets redirectToEvent open web or banner events directly again after
        // returning to this screen.
        PreHomeActivity.isOptionClicked = false

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // The dialog is dismissed only while the activity is not finishing.
        if (activity?.isFinishing == false) {
            dialog.dismiss()
        }
    }


    /**
     * Only the option-clicked receiver is removed here; the init-load receiver keeps listening
     * until onDestroy.
     */
    override fun onPause() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(this.broadcastReceiver) }

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        if (activity?.isFinishing == false) {
            // Dismiss failures are caught and logged, so pausing carries on to super.onPause.
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "error closing dialog", e)
            }
        }

        super.onPause()
    }



    override fun onDestroy() {
        // Adapters are detached only when the view still exists; lists are then released and
        // pending init-load waits disposed.
        view?.findViewById<RecyclerView>(R.id.preHomeRecyclerView)?.adapter=null
        view?.findViewById<RecyclerView>(R.id.preHomeEventsRecycler)?.adapter=null

        eventList=null
        channelsList=null

        if (dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "error closing dialog", e)
            }

        }

        disposables.dispose()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(this.initLoadReceiver) }
        super.onDestroy()
    }


    override fun showLoadingDialog() {
        // Guards against showing an already visible dialog when several loads start.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun goToWalkthrough() {

        // Runs once per installed version: with stored code 41 and current code 42, the
        // walkthrough opens and 42 is stored, so the next call finds them equal and does nothing.
        if (UserUtility.getStoredAppVersionCode() != UserUtility.getAppVersionCode(context)) {
            val user = UserUtility.getCustomer()
            user.setWalkthroughSaw(true)
            UserUtility.storeAppVersionCode()
            router.goToWalkthrough()
        }
    }


    override fun goToDeliveryHome(eventSession: EventSession) {
        router.goToDelivery(eventSession)
    }

    override fun goToAddAddress() {
        router.goToCreateAddress()
    }

    /**
     * Without a context nothing happens; offline, a message is shown instead of loading stores.
     */
    override fun goToCheckIn(eventSession: EventSession) {

        LogEventUtility.logEvent("Cliicked Checkin")

        context?.let {

            if (ErrorMessagesUIHelper.isInternetAvailable(it)) {

                presenter.loadStoresByLocation(eventSession)

            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(it)
            }
        }

    }

    override fun goToBeerHoliday(homeMenuOption: HomeMenu) {
        presenter.loadBeerHoliday(homeMenuOption)
    }

    override fun goToEvent(url: String?, name: String?) {

        LogEventUtility.logEventInPreHomeOption(name)

        // Marks an option as taken so later redirectToEvent calls go through the presenter until
        // onResume clears the flag.
        PreHomeActivity.isOptionClicked = true

        context?.let {
            // The receiver in this fragment turns this broadcast into the loading dialog and touch
            // block while the fragment is resumed.
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(ColmappPreferences.PREHOME_OPTION_CLICKED.property))
        }

        router.goToEvent(url, name)
    }

    override fun goToBaseball(eventSession: EventSession) {

        context?.let {

            if (ErrorMessagesUIHelper.isInternetAvailable(it)) {

                // Play loads baseball stores, Channel and Event load channel stores, and every
                // other event loads stores near the current location.
                when (eventSession.event) {
                    HomeMenuEvent.Play -> presenter.loadBaseballStores(eventSession)
                    HomeMenuEvent.Channel, HomeMenuEvent.Event -> presenter.loadChannelStores(eventSession)
                    else -> presenter.loadStoresByLocation(eventSession)
                }

            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(it)
            }
        }

    }

    override fun showStoreList(stores: List<Colmado>, eventSession: EventSession) {
        router.goToCheckIn(stores, eventSession)
    }

    override fun showBaseballStoreList(stores: List<Colmado>, eventSession: EventSession) {
        router.goToBaseball(stores, eventSession)
    }

    override fun showNoStoresMessage() {
        showDialogMessage(DialogMessage(getString(R.string.checkin_modal_no_stores)))
    }


    override fun showUpdateApp() {
        router.goToUpdateAppDialog()
    }


    /**
     * Guests never wait for the init load: Checkin options open the register dialog, and others go
     * to the presenter with stored coordinates, which default to "0" when unset.
     */
    override fun goToPreHomeEvent(homeMenu: HomeMenu) {

        if (UserUtility.isGuestUser()) {

            if (homeMenu.eventBehavior == HomeMenuEvent.Checkin.type) {
                showRegisterDialog()
                return
            }
            else {
                val sharedPreferences= PreferenceManager.getDefaultSharedPreferences(activity)
                val latitude= sharedPreferences.getString(ColmappPreferences.LATITUDE.property, "0")

                latitude?.let {
                    val longitude= sharedPreferences.getString(ColmappPreferences.LONGITUDE.property, "0")
                    presenter.goToEventGuessUser(homeMenu, it, longitude!!)
                }

            }
        }
        else {

            // Signed-in users redirect at once when the application reports the init load done;
            // otherwise they wait on initLoadPerfomedObserver.
            if (ColmappApplication.initLoadPerformed) {
                redirectToEvent(homeMenu)
            }
            else {
                showLoadingDialog()
                // The initial false is ignored, and a true already received is replayed right
                // away; each subscription stays active until onDestroy, so every pending one
                // redirects on true.
                val disposable = initLoadPerfomedObserver.subscribe {
                    if (it) {
                        hideLoadingDialog()
                        redirectToEvent(homeMenu)
                    }
                }

                disposables.add(disposable)
            }

        }
    }

    override fun goToAddressList() {
        router.goToAddressList()
    }

    private fun redirectToEvent(homeMenu: HomeMenu) {

        // Example: a banner with a non-empty URL opens directly through goToEvent, but the same
        // banner after another option was clicked, or one with an empty URL, goes to the
        // presenter.
        if ((homeMenu.isBanner || homeMenu.isWebView) && (homeMenu.urlWebView != null &&
                        homeMenu.urlWebView!!.isNotEmpty())
                && !PreHomeActivity.isOptionClicked) {

            goToEvent(homeMenu.urlWebView, homeMenu.name)
        }
        else {
            presenter.goToEvent(homeMenu)
        }
    }


    override fun ask(eventSession: EventSession) {

        // The check-in modal is attached to the parent of the host activity, or to the host
        // activity itself when it has no parent. Without a host this throws a NullPointerException.
        val hostActivity: Activity = activity?.parent ?: activity ?: throw NullPointerException()

        // Channel and Event have their own modal layouts; all other events use the generic one.
        val layoutId = when (eventSession.event) {
            HomeMenuEvent.Channel -> R.layout.checkin_modal_channel
            HomeMenuEvent.Event -> R.layout.checkin_modal_event
            else -> R.layout.checkin_modal
        }

        CheckInModal(
                hostActivity,
                layoutId,
                object: ModePickerDialogListener {
                    // Sets the session behavior to Checkin before dispatching on the event type as
                    // goToBaseball does; the page view is logged whether or not the device is
                    // online.
                    override fun onMainAction() {

                        LogEventUtility.logEventWithStoreState("Go to Checkin", StoreState.StoreStateEnum.CHECKIN)

                        context?.let {

                            if (ErrorMessagesUIHelper.isInternetAvailable(it)) {

                                eventSession.behavior = HomeMenuBehavior.Checkin

                                when (eventSession.event) {
                                    HomeMenuEvent.Play -> presenter.loadBaseballStores(eventSession)
                                    HomeMenuEvent.Channel, HomeMenuEvent.Event -> presenter.loadChannelStores(eventSession)
                                    else -> presenter.loadStoresByLocation(eventSession)
                                }

                            } else {
                                ErrorMessagesUIHelper.showNoInternetMessage(it)
                            }
                        }

                        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.CHECKIN)
                    }

                    // Only logs the choice and starts no navigation.
                    override fun onSecondaryAction() {
                        LogEventUtility.logEventWithStoreState("Go to Delivery", StoreState.StoreStateEnum.ALL_STORES)
                    }

                    override fun onClose() {}
                }
        ).show()
    }

    override fun loadBeerHoliday(homeMenuOption: HomeMenu) {

        LogEventUtility.logEvent("Clicked Beer Holiday")

        // Without a current location, a message is shown and no navigation happens.
        if (LocationUtility.getCurrentLocation() == null) {
            showDialogMessage(DialogMessage("No hay colmados disponibles para " + homeMenuOption.name + " en su ubicación."))
            return
        }

        context?.let {
            // Sends the option-clicked broadcast like goToEvent, but leaves
            // PreHomeActivity.isOptionClicked unchanged.
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(ColmappPreferences.PREHOME_OPTION_CLICKED.property))
        }

        router.goToBeerHoliday(homeMenuOption)
    }


    override fun goToBaseballHome() {
        router.goToBaseballHome()
    }

    override fun goToBaseballSeats(store: Colmado?) {

        // A null store is ignored, so no navigation happens.
        store?.let {
            router.goToBaseballSeats(it)
        }
    }

    override fun goToHome(store: Colmado?) {
        router.goToHome()
    }

    override fun goToEventHome(eventSession: EventSession) {
        router.goToEventHome(eventSession)
    }




}
