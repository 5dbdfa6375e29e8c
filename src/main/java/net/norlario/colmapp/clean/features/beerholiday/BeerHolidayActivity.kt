/*
 * Shows a map of stores for a beer holiday mode and lets the user open a store from its marker,
 * either to check in to its products or to answer a survey. onCreate builds the marker icons, the
 * two bottom sheets and the survey adapter, then asks for the map asynchronously. Once location
 * permission is held, onMapReady centres the camera and asks the presenter for stores, and the
 * presenter sends results back through addMapMarkers and updateAddressInformation. Four maps keyed
 * by cnd_code link markers to stores. Each marker's snippet holds that code, so a marker tap finds
 * its store in allStoresMap and opens the sheet that matches the store's holiday flag.
 */
package net.norlario.colmapp.clean.features.beerholiday

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.AbstractAdapter
import net.norlario.colmapp.adapters.BeerHolidayQuestionsAdapter
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.model.entities.BeerHolidayQuestion
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.map.MapTouchEventListener
import net.norlario.colmapp.utils.map.MapUtility
import net.norlario.colmapp.utils.store.StoreUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class BeerHolidayActivity : BaseActivity(), BeerHolidayContract.View, OnMapReadyCallback, MapTouchEventListener,
    OnMapClickListener {
    /**
     * Assigned and attached in onCreate; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: BeerHolidayContract.Presenter<BeerHolidayContract.View>
    val TAG: String = BeerHolidayActivity::class.java.simpleName
    /**
     * Lazy, so the ProgressDialog is built on first use; hideLoadingDialog from onDestroy will
     * build it even if it was never shown.
     */
    val dialog by lazy { setupDialog() }
    val router by lazy { BeerHolidayRouter(this) }

    /**
     * Stays null until onMapReady runs; addMarker and renderUserLocationPin do nothing while it is
     * null because they go through safe calls.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Icon for stores whose availability and open flags are both true; storeIconClosed is used for
     * every other non-holiday store.
     */
    private var storeIcon: BitmapDescriptor? = null
    private var storeIconClosed: BitmapDescriptor? = null
    /**
     * Inflated with no parent and used here only to reach storeRating.
     */
    private var infoWindow: ViewGroup? = null
    private var beerHolidayIcon: BitmapDescriptor? = null

    private var storeRating: RatingBar? = null

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var bottomSheetBehaviorNoColmappStore: BottomSheetBehavior<*>? = null

    /**
     * Marker edge length in dp, turned into pixels in onCreate; on a screen with density 2.0 this
     * gives a 60 by 60 pixel icon.
     */
    private val BEER_HOLIDAY_SIZE = 30

    private var beerHolidayQuestionsAdapter: AbstractAdapter<BeerHolidayQuestion>? = null

    /**
     * Holiday-only subset of allStoresMap, kept so addIdleMapMarkers can drop exactly the holiday
     * entries before a reload.
     */
    private val beerHolidayStoreMap: HashMap<String, Colmado> = hashMapOf()
    private val beerHolidayMarkerMap: HashMap<String, Marker> = hashMapOf()
    /**
     * Keyed by cnd_code, which is also each marker's snippet; addIdleMapMarkers uses it to find
     * and remove an old marker before drawing a new one for the same code.
     */
    private val allMarkersMap: HashMap<String, Marker> = hashMapOf()
    private val allStoresMap: HashMap<String, Colmado> = hashMapOf()

    /**
     * Never reassigned here; it is passed as is to presenter.goToStoreProducts when the user
     * checks in.
     */
    private var beerHolidayModeOption: String = HomeMenu.IdEnum.BEER_HOLIDAY.value

    /**
     * Set by the touch down and up callbacks and read 500 ms after the camera goes idle, so a load
     * is skipped if a drag has started by then.
     */
    var isDraggingMap = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        presenter = BeerHolidayPresenter()
        presenter.attach(this)
        // Removes the window's dim-behind flag.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        findViewById<CustomTextView>(R.id.toolbarTitle).text = intent.getStringExtra("title")
        storeIcon = BitmapDescriptorFactory.fromBitmap(
            MapUtility.getBitmapFromDrawable(
                this,
                R.drawable.ic_store_open
            )
        )
        storeIconClosed = BitmapDescriptorFactory.fromBitmap(
            MapUtility.getBitmapFromDrawable(
                this,
                R.drawable.ic_store_closed
            )
        )
        /*********
         *
         * CREATE BEER HOLIDAY MARKER
         *
         */
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            BEER_HOLIDAY_SIZE.toFloat(),
            resources.displayMetrics
        )
        val drawable = MapUtility.getBitmapFromDrawable(
            this,
            R.drawable.icon_store_not_owned_beer_holiday
        )
        // The source drawable is scaled to a square of the computed pixel size with filtering
        // turned off, so the holiday icon keeps a fixed on-screen size whatever the drawable's own
        // size.
        val resizedDrawable = Bitmap.createScaledBitmap(
            drawable,
            size.toInt(),
            size.toInt(),
            false
        );
        beerHolidayIcon = BitmapDescriptorFactory.fromBitmap(
            resizedDrawable
        )

        // Getting view from the layout file store_info_window
        infoWindow = layoutInflater.inflate(R.layout.store_info_window, null) as ViewGroup?

        storeRating = infoWindow?.findViewById(R.id.storeRating)
        if (googleMap == null) {
            val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment?;
            // onMapReady is called later; if the fragment is not found, no map is set up and no
            // stores are ever requested.
            mapFragment?.getMapAsync(this)
        }

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottomSheetColmappStore))

        bottomSheetBehaviorNoColmappStore =
            BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottomSheetNoColmappStore))

        // The call event is logged even when the selected store or its phone is null; the dialer
        // is opened only when a phone number exists.
        findViewById<CustomTextView>(R.id.storePhone).setOnClickListener {
            val phone = presenter.getSelectedStore()?.phone
            LogEventUtility.logBeerHolidayCallStoreEvent(presenter.getSelectedStore()?.name, phone)
            phone?.let {
                Utility.callNumber(this, it)
            }
        }

        // The list is a new ArrayList, but it holds the same question objects as
        // SettingsRepository, so answers written into them and cleared by resetSurvey change those
        // shared objects; a null question list gives an empty survey.
        beerHolidayQuestionsAdapter =
            BeerHolidayQuestionsAdapter(
                this,
                R.layout.beer_holiday_question_item,
                ArrayList(SettingsRepository.beerHolidayQuestions ?: listOf())
            )

        findViewById<RecyclerView>(R.id.beerHolidaySurveyQuestions).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.beerHolidaySurveyQuestions).adapter = beerHolidayQuestionsAdapter
        // The same image is loaded into both bottom sheets.
        Glide.with(this)
            .load(Utility.getBeerHolidayImageUrl())
            .into(findViewById<ImageView>(R.id.beerHolidayImage))

        Glide.with(this)
            .load(Utility.getBeerHolidayImageUrl())
            .into(findViewById<ImageView>(R.id.beerHolidayImageNoColmapp))

        setUpEvents()
    }

    private fun setUpEvents() {
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        // Collapsing the sheet also hides the keyboard through the sheet callback, and resetSurvey
        // clears answers and the comment so the next store starts with an empty form.
        findViewById<Button>(R.id.cancel).setOnClickListener {
            LogEventUtility.logClickedBeerHolidayCancel(findViewById<TextView>(R.id.storeNameNoColmapp).text.toString())
            UIUtility.hideKeyboard(this)
            bottomSheetBehaviorNoColmappStore?.state = BottomSheetBehavior.STATE_COLLAPSED
            resetSurvey()
        }

        findViewById<Button>(R.id.send).setOnClickListener {
            LogEventUtility.logClickedBeerHolidaySend(findViewById<TextView>(R.id.storeNameNoColmapp).text.toString())

            // True if at least one question is answered; a null adapter counts as nothing
            // answered, which blocks sending.
            val isAnyQuestionAnswered =
                beerHolidayQuestionsAdapter?.elements?.any {
                    it.isQuestionAnswered
                } ?: false

            if (!isAnyQuestionAnswered) {
                // inform user we not accept empty answers
                showDialogMessage(DialogMessage(resources.getString(R.string.map_bottom_sheet_not_answers_msg)))
                return@setOnClickListener
            }

            // The whole question list is sent, answered or not, with the free-text comment; the
            // sheet collapses only when the presenter later calls onSendSurveyComplete.
            presenter.sendSurvey(
                beerHolidayQuestionsAdapter?.elements ?: listOf(),
                findViewById<EditText>(R.id.comment).text.toString()
            )
        }

        findViewById<Button>(R.id.mapCheckin).setOnClickListener {
            val store = presenter.getSelectedStore()

            // Only an explicit false blocks check-in, so a store whose flags are null can still
            // proceed. A null store makes both tests false and then fails the else-if test, so
            // nothing happens.
            if ((store?.isAvailability_status == false) || (store?.is_store_open == false)) {
                // Show toast this store not available
                val toast = Toast.makeText(this, "Este colmado no está disponible", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
            } else if (store != null) {
                // The mode string and router.getMustAddProducts() go to the presenter, which is
                // expected to call back goToStoreProducts with the product list.
                presenter.goToStoreProducts(
                    store, beerHolidayModeOption, router.getMustAddProducts()
                )
            }
        }

        // Capture bottom sheet events
        bottomSheetBehaviorNoColmappStore?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // React to state change
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Catches every path to collapse, whether the user drags the sheet down, taps
                    // Cancel, taps the map or sends the survey.
                    UIUtility.hideKeyboard(this@BeerHolidayActivity)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d(AddEditAddressActivity::class.java.simpleName, "onSlide: slideOffset $slideOffset")
            }
        })
    }

    override fun showLocationPin() {

    }

    /**
     * Without fine or coarse location permission this returns before any listener is set and
     * before stores are loaded, so the map stays empty.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap
        googleMap?.isTrafficEnabled = false
        googleMap?.uiSettings?.isMapToolbarEnabled = false

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        googleMap?.isMyLocationEnabled = true

        // Clears any markers from an earlier call before the presenter reloads stores, since
        // addMapMarkers clears only the lookup maps.
        googleMap?.clear()
        refreshLocation()
        presenter.loadStores()

        googleMap?.setOnCameraIdleListener {
            // Each idle event posts its own delayed task on the current thread's looper; the
            // camera position is read when the task runs, not when the camera stopped.
            Handler().postDelayed({
                val pos: CameraPosition = googleMap.cameraPosition

                if (!isDraggingMap) {
                    presenter.loadStoresOnIdleMap(pos.target.latitude, pos.target.longitude)
                }
            }, 500)
        }

        googleMap?.setOnMapClickListener(this)

        // The snippet set in addMarker is the store's cnd_code; a marker whose code is missing
        // from allStoresMap leaves the selected store unchanged and fills the sheet with empty
        // values.
        googleMap?.setOnMarkerClickListener { marker ->
            val store = allStoresMap[marker.snippet]

            if (store != null) {
                presenter.setSelectedStore(store)
            }

            // Holiday stores get the survey sheet and collapse the check-in sheet, so only one of
            // the two sheets is expanded at a time.
            if (store?.holiday == true) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<TextView>(R.id.storeNameNoColmapp).text = store?.name
                findViewById<CustomTextView>(R.id.storePhone).text = PhoneNumberUtils.formatNumber(store?.phone)
                // Clears any answers typed for the store that was open before.
                resetSurvey()
                bottomSheetBehaviorNoColmappStore?.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                findViewById<TextView>(R.id.storeName).text = store?.name
                bottomSheetBehaviorNoColmappStore?.state = BottomSheetBehavior.STATE_COLLAPSED

                if (store?.isTarjetaSupported() == true) {
                    findViewById<ImageView>(R.id.paymentMethodCreditCard).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.paymentMethodCreditCard).visibility = View.GONE
                }

                // Uses the same availability rule as the check-in button, so the label and button
                // style match what a tap on that button will do.
                if ((store?.isAvailability_status == false) || (store?.is_store_open == false)) {
                    findViewById<TextView>(R.id.notAvailableStoreTextView).text =
                        resources.getString(R.string.map_screen_info_window_no_availability_label)
                    findViewById<Button>(R.id.mapCheckin).text =
                        resources.getString(R.string.map_screen_info_window_no_availability_label)
                    findViewById<Button>(R.id.mapCheckin).background =
                        resources.getDrawable(R.drawable.buttonoval_gray)
                    findViewById<Button>(R.id.mapCheckin).setTextColor(resources.getColor(R.color.purple))
                } else {
                    findViewById<Button>(R.id.mapCheckin).text =
                        resources.getString(R.string.map_bottom_check_in)
                    findViewById<Button>(R.id.mapCheckin).background =
                        resources.getDrawable(R.drawable.buttonoval_green)
                    findViewById<Button>(R.id.mapCheckin).setTextColor(resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.notAvailableStoreTextView).text =
                        resources.getString(R.string.map_screen_info_window_availability_label)
                }
                // Missing rating and distance fall back to 0.
                storeRating?.rating = store?.rating ?: 0f
                findViewById<TextView>(R.id.storeDistance).text =
                    StoreUtility.getDistanceFormatted(this, store?.distance ?: 0.0)

                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // Returning false keeps the map's default marker-click behaviour, which moves the
            // camera to the marker and shows its info window.
            false
        }
    }

    override fun showStores() {

    }

    override fun showStoreDetail(store: Colmado) {

    }

    override fun onMapTouchEventActionDown() {
        isDraggingMap = true
    }

    override fun onMapTouchEventActionUp() {
        isDraggingMap = false
    }

    /**
     * A tap on empty map collapses both sheets.
     */
    override fun onMapClick(latLng: LatLng?) {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehaviorNoColmappStore?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Empties the shopping cart through the presenter before the router leaves the screen.
     */
    override fun goBack() {
        presenter.cleanShoppingCart()
        router.goBack()
    }

    override fun onDestroy() {
        // Dismisses the dialog before super.onDestroy, while the activity window still exists.
        hideLoadingDialog()
        super.onDestroy()
    }

    override fun onBackPressed() {
        goBack()
        // Runs after goBack, so the cart is cleared and router.goBack is called before the default
        // back handling finishes the activity.
        super.onBackPressed()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun goToStoreProducts(store: Colmado, products: List<Product>) {
        router.goToStoreProducts(store, products)
    }

    override fun onSendSurveyComplete() {
        UIUtility.hideKeyboard(this)
        bottomSheetBehaviorNoColmappStore?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Resets the four lookup maps and redraws from the full list; markers already on the map are
     * not removed here.
     */
    override fun addMapMarkers(stores: List<Colmado>) {
        beerHolidayMarkerMap.clear()
        beerHolidayStoreMap.clear()
        allMarkersMap.clear()
        allStoresMap.clear()

        for (store in stores) {
            addMarker(store)
        }
    }

    private fun refreshLocation() {
        renderUserLocationPin(LocationUtility.getCurrentLocation())
    }

    private fun renderUserLocationPin(loc: Location?) {
        var location: Location? = loc

        // Falls back to the default location when there is no fix or when either coordinate prints
        // as "0.0". For example, latitude 18.5 with longitude 0.0 uses the default.
        if (location == null || location.latitude.toString() == "0.0" ||
            location.longitude.toString() == "0.0"
        ) {
            location = LocationUtility.getDefaultLocation()
        }

        val lat = location!!.latitude
        val lng = location.longitude

        // The camera moves, animated, to zoom 15 over the chosen point.
        val cameraPosition = CameraPosition.Builder()
            .target(LatLng(lat, lng))
            .zoom(15f)
            .build()

        googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    private fun addMarker(store: Colmado) {
        // A store missing either coordinate leaves the let block early, so it gets no marker and
        // no map entry.
        googleMap?.let {
            // For create the map marker is necessary to get ID and get the coordinate
            val position = LatLng(
                (store.latitude ?: return@let).toDouble(),
                (store.longtitude ?: return@let).toDouble()
            )
            // Open icon only when both flags are true; a null flag counts as closed. The holiday
            // icon takes the place of either.
            val storeStateIcon =
                if ((store.isAvailability_status == true) && (store.is_store_open == true)) storeIcon else storeIconClosed
            val marker = it.addMarker(
                MarkerOptions()
                    .position(position)
                    .icon(if (store.holiday == true) beerHolidayIcon else storeStateIcon)
                    .snippet(store.cnd_code)
            )

            // A store with no cnd_code still gets a marker, but it is not added to any map, so
            // tapping that marker finds no store.
            marker?.let { mkr ->
                store.cnd_code?.let { code ->
                    if (store.holiday == true) {
                        beerHolidayMarkerMap[code] = mkr
                        beerHolidayStoreMap[code] = store
                    }
                    allMarkersMap[code] = mkr
                    allStoresMap[code] = store
                }
            }
        }
    }

    /**
     * Clears each question's answer and answered flag plus the comment box, then redraws the list
     * so the form shows empty.
     */
    override fun resetSurvey() {
        beerHolidayQuestionsAdapter?.elements?.forEach {
            it.answer = ""
            it.isQuestionAnswered = false
        }
        findViewById<EditText>(R.id.comment).setText("")
        beerHolidayQuestionsAdapter?.notifyDataSetChanged()
    }

    /**
     * Back can cancel the dialog but a tap outside it cannot.
     */
    private fun setupDialog(): ProgressDialog = ProgressDialog(this).apply {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setMessage(getString(R.string.loading_dialog_label))
    }

    /**
     * Redraws markers first, then shows the empty-state view only when the list has no stores.
     */
    override fun updateAddressInformation(stores: List<Colmado>) {
        addIdleMapMarkers(stores)

        if (stores.isEmpty()) {
            findViewById<RelativeLayout>(R.id.notStoresView).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.notStoresView).visibility = View.GONE
        }
    }

    override fun showLoadingMarker() {
        findViewById<ProgressBar>(R.id.progressDialog).visibility = View.VISIBLE
    }

    override fun hideLoadingMarker() {
        findViewById<ProgressBar>(R.id.progressDialog).visibility = View.GONE
    }

    /**
     * Drops every holiday entry and marker, then draws each incoming store again. Example: with
     * allStoresMap holding A (holiday) and B, and the new list holding A and B, A is removed in
     * the first step, B's old marker is removed in the loop, and both are added again. A
     * non-holiday store absent from the new list keeps its marker and entry.
     */
    private fun addIdleMapMarkers(stores: List<Colmado>) {
        // Removing keys through the keys view also removes the matching entries from the map
        // itself.
        allStoresMap.keys.removeAll(beerHolidayStoreMap.keys)
        allMarkersMap.keys.removeAll(beerHolidayMarkerMap.keys)
        beerHolidayStoreMap.clear()

        // Takes the holiday markers off the map before their map is cleared, since afterwards
        // nothing refers to them.
        for ((_, value) in beerHolidayMarkerMap)
            value.remove()

        beerHolidayMarkerMap.clear()

        if (stores.isNotEmpty())
            for (store in stores) {
                // Every store in the list gets a new marker, holiday or not, and its entry in
                // allStoresMap and allMarkersMap is overwritten by cnd_code. Any marker already
                // drawn under the same cnd_code is taken off the map first.
                store.cnd_code?.let { allMarkersMap.remove(it)?.remove() }
                addMarker(store)
            }
    }
}
