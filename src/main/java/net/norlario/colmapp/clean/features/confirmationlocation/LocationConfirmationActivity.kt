/*
 * Lets the user pick a delivery point on a map, checks store coverage there and passes the chosen
 * location on to the add-address or edit-address screen. onCreate reads the intent flags and an
 * optional Address that seeds LATITUDE/LONGITUD, then builds the router and presenter and wires
 * the UI events. The map arrives later in onMapReady, and drawMapUI installs a camera-idle
 * listener that keeps the coordinate and street fields in step with the map centre. Continue asks
 * the presenter about coverage at those fields, the result comes back through
 * setNotStoreCoverageUI, and goToAddress saves everything to shared preferences before routing.
 * onMapReady and onResume share the SHOWLOADLOCATIONDIALOG preference string, which decides
 * whether the permission prompt appears and whether the location is fetched when the screen
 * resumes.
 */
package net.norlario.colmapp.clean.features.confirmationlocation

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import kotlinx.android.synthetic.main.activity_location_confirmation_layout_coordinator.*

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.locationconfirmation.SuggestedPlace
import net.norlario.colmapp.clean.helpers.GooglePlaceHelper
import net.norlario.colmapp.clean.usecases.location.LocationFetchUseCase
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.components.MapWrapperLayout

class LocationConfirmationActivity : BaseActivity(), OnMapReadyCallback, LocationConfirmationContract.View, MapWrapperLayout.MoveScreen,
    PlaceSuggestionAdapter.OnPlaceSuggestionClickedListener {

    /**
     * Stays null until onMapReady runs, so any drawMapUI call made before then does nothing,
     * because drawMapUI checks for null.
     */
    var googleMapResult: GoogleMap? = null
    /**
     * Created at most once, in setEvents; if it is already set, the existing client is kept.
     */
    var placeClient: PlacesClient? = null

    private lateinit var presenter: LocationConfirmPresenter
    private lateinit var router: LocationConfirmationRouter
    private lateinit var alertDialog: AlertDialog
    private lateinit var dialog: ProgressDialog
    private lateinit var mapFragment: SupportMapFragment
    private var bottomSheetDialog: BottomSheetDialog? = null

    lateinit var preferencesManager: SharedPreferences
    private var isEditing = false
    private var isUserLoggon = false

    private var address: Address? = null
    private var locationFetchUseCase: LocationFetchUseCase? = null

    /**
     * Holds the currently selected coordinates. It starts from fixed defaults, is replaced by the
     * intent address in onCreate and is then overwritten on every camera-idle event. The continue
     * request, the email notification and goToAddress all read these fields when they run.
     */
    private var LATITUDE = 18.46628848438171
    private var LONGITUD = -69.94763683987831

    /**
     * These are filled only by reverse geocoding in drawMapUI. They stay null if no geocoder
     * result has arrived yet, and goToAddress then stores an empty string in their place.
     */
    private var STREET_NUMBER: String? = null
    private var STREET: String? = null
    private var SECTOR: String? = null
    /**
     * This is a one-shot flag that skips the autocomplete request caused by the screen's own
     * setText. The TextWatcher sets it back to true on the next short or skipped change.
     */
    var shouldShowSearch = true

    /**
     * Setting shouldShowSearch to false before setText matters, because setText calls
     * onTextChanged synchronously. With the flag off, the watcher skips the search and resets the
     * flag, so picking a suggestion does not reopen a fresh suggestion list for the same text.
     */
    override fun onSelectSuggestedPlace(place: SuggestedPlace) {

        drawMapUI(googleMapResult, place.lat, place.lng)
        addressSearchBar.dismissDropDown()
        val address = place.address
        shouldShowSearch = false
        addressSearchBar.setText(address)
        addressSearchBar.setTextSize(12f)
    }

    /**
     * This is the MapWrapperLayout.MoveScreen callback. Whenever it fires, it puts the coverage UI
     * back into its default, enabled state.
     */
    override fun move() {
        setCoverage()
    }

    /**
     * Collects the coverage request and the location fetch subscriptions. onDestroy disposes of
     * them so their callbacks cannot reach a destroyed activity.
     */
    val compositeDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_confirmation_layout_coordinator)
        // Must come after setContentView, because the map fragment is looked up in the layout that
        // was just inflated.
        setupMapFragment()
        preferencesManager = PreferenceManager.getDefaultSharedPreferences(this)

        this.isUserLoggon = intent.getBooleanExtra("isUserLoggenOn", false)
        this.isEditing = intent.getBooleanExtra("isEditing", false)

        this.address = intent.getParcelableExtra("address")
        address?.let {
            LATITUDE = it.latitude.toDouble()
            LONGITUD = it.longitude.toDouble()
        }

        this.router = LocationConfirmationRouter(this)

        this.presenter = LocationConfirmPresenter()
        // The presenter is attached before setEvents, whose listeners and callbacks call into it.
        this.presenter.attach(this)

        this.setEvents()

        // getCurrentLocation reaches this through let, so a call made while it is still null does
        // nothing.
        this.locationFetchUseCase = LocationFetchUseCase(this)

        setupDialog()

        mapLayout.setListener(this)
        toolbarTitle.setText(R.string.confirm_address)
        setAutoCompleteGUI()
    }

    /**
     * Builds a progress dialog that the user cannot dismiss. It closes only through
     * hideLoadingDialog.
     */
    fun setupDialog() {
        this.dialog = ProgressDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.loading_dialog_label))
        }
    }

    private fun setupMapFragment() {
        mapFragment = supportFragmentManager.findFragmentById(R.id.addressMap) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // Move the map's "my location" button to the bottom right corner
        if (mapFragment.view != null) {
            // This relocation runs only if the fragment already has a view at this point;
            // otherwise the button keeps its default place.
            var rlp: RelativeLayout.LayoutParams = (mapFragment.view!!.findViewById<View>(1).parent as View).findViewById<View>(2).layoutParams as RelativeLayout.LayoutParams
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            rlp.setMargins(0, 0, 30, 30)
        }
    }

    /**
     * Without either location permission, the map centres on the seed coordinates and the flag is
     * set to "true", so onResume shows the settings prompt. With permission, the my-location layer
     * is turned on. When editing, the saved address position is kept; otherwise the flag becomes
     * "false" and the device location is fetched.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        googleMapResult = googleMap
        setCoverage()
        googleMapResult?.uiSettings?.isZoomControlsEnabled = false


        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            drawMapUI(googleMap, LATITUDE, LONGITUD)
            preferencesManager.edit().putString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "true").apply()
        } else {
            googleMapResult?.isMyLocationEnabled = true
            if (isEditing)
                drawMapUI(googleMap, LATITUDE, LONGITUD)
            else {
                googleMapResult?.uiSettings?.isZoomControlsEnabled = false
                preferencesManager.edit().putString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "false").apply()
                getCurrentLocation()
            }
        }
    }


    override fun onDestroy() {
        this.compositeDisposable.dispose()
        super.onDestroy()
    }

    fun setCoverage() {
        continueButton.isEnabled = true
        noCoverageStore.visibility = View.GONE
        layoutAvailableProduct.visibility = View.VISIBLE
        noCoverageStore.visibility = View.GONE
        notificationButton.visibility = View.GONE
        continueButton.setBackgroundResource(R.drawable.buttonlogingradient)
    }

    /**
     * Disables Continue and shows the no-coverage message and the notify button. The bottom sheet
     * is built only on the first call and reused after that.
     */
    private fun setNotCoverage() {
        continueButton.isEnabled = false
        layoutAvailableProduct.visibility = View.GONE
        noCoverageStore.visibility = View.VISIBLE
        notificationButton.visibility = View.VISIBLE
        continueButton.setBackgroundResource(R.drawable.buttonoval)

        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
            val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_notify_store, null)
            bottomSheetDialog?.setContentView(sheetView)
            sheetView.findViewById<AppCompatEditText>(R.id.editEmailNotification).setOnClickListener { }

            sheetView.findViewById<Button>(R.id.sentEmailButton).setOnClickListener {

                // Reads the email and the coordinates at click time, so it sends the map position
                // that is current when the button is pressed.
                val data = sheetView.findViewById<AppCompatEditText>(R.id.editEmailNotification).text.toString()
                presenter.sendEmailNotificationAvailableStore(data, LATITUDE.toString(), LONGITUD.toString())
            }

            sheetView.findViewById<TextView>(R.id.btnGoBack).setOnClickListener {
                bottomSheetDialog?.dismiss()
            }

            // Shows the label while the field has focus. On losing focus, it hides the label only
            // when the input is empty, so a typed email keeps its label visible.
            sheetView.findViewById<AppCompatEditText>(R.id.editEmailNotification).onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        sheetView.findViewById<TextView>(R.id.txtEmailNotification)?.visibility = View.VISIBLE
                    } else {
                        val userInput = sheetView.findViewById<AppCompatEditText>(R.id.editEmailNotification)?.text?.toString() ?: ""
                        if (userInput.isEmpty()) {
                            sheetView.findViewById<TextView>(R.id.txtEmailNotification)?.visibility = View.GONE
                        }
                    }
                }
        }
    }

    /**
     * With coverage, it restores the default UI and asks the presenter to continue; without
     * coverage, it shows the no-coverage state.
     */
    override fun setNotStoreCoverageUI(hasCoverage: Boolean) {
        if (hasCoverage) {
            setCoverage()
            presenter.goToAddress()
        } else
            setNotCoverage()
    }

    /**
     * Each value is written with its own apply. Null street parts are stored as an empty string,
     * and the coordinates are stored with Double.toString. When editing, both street0 and street
     * receive STREET and city receives SECTOR. If address is null in edit mode, no route is taken.
     */
    override fun goToAddress() {
        preferencesManager.edit().putString(ColmappPreferences.STREET.property, STREET ?: "").apply()
        preferencesManager.edit().putString(ColmappPreferences.SECTOR.property, SECTOR ?: "").apply()
        preferencesManager.edit().putString(ColmappPreferences.STREET_NUMBER.property, STREET_NUMBER ?: "").apply()
        preferencesManager.edit().putString(ColmappPreferences.LATITUDE.property, LATITUDE.toString()).apply()
        preferencesManager.edit().putString(ColmappPreferences.LONGITUDE.property, LONGITUD.toString()).apply()

        if (isEditing) {
            address?.latitude = LATITUDE.toString()
            address?.longitude = LONGITUD.toString()
            address?.numero_casa = STREET_NUMBER ?: ""
            address?.street0 = STREET ?: ""
            address?.street = STREET ?: ""
            address?.city = SECTOR ?: ""
            address?.let { router.goToEditAddress(it) }
        } else {
            router.goToAddAddress(UserUtility.isGuestUser())
        }
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Limits results to the country code "DO" and asks only for ID, name and lat/lng. A selected
     * place moves the map only when it has coordinates, and errors are ignored.
     */
    private fun setAutoCompleteGUI() {
        val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment

        autocompleteFragment.setHint("Buscar Dirección")

        (autocompleteFragment.view?.findViewById(R.id.places_autocomplete_search_input) as EditText).textSize = 12f
        autocompleteFragment.setPlaceFields(
            listOf<Place.Field>(
                Place.Field.ID,
                Place.Field.NAME, Place.Field.LAT_LNG
            )
        )

        autocompleteFragment.setCountry("DO")

        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {

            override fun onPlaceSelected(place: Place) {
                val lat = place.latLng?.latitude
                val lng = place.latLng?.longitude

                if (lat != null && lng != null) {
                    drawMapUI(googleMapResult, lat, lng)
                }
            }

            override fun onError(status: Status) {

            }
        })
    }

    private fun setEvents() {

        GooglePlaceHelper.initializePlacesSDK(this.applicationContext, this.getString(R.string.place_api_key))

        if (placeClient == null) {
            // Created once the Places SDK has been initialised on the line above;
            // Places.createClient needs that initialisation first.
            placeClient = Places.createClient(this)
        }

        addressSearchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Example: "Cal" has 3 characters, so no search runs and the flag is set back to true;
            // "Call" has 4, so a search runs if the flag allows it. Any non-empty text switches
            // the action icon to the clear icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        searBarAction.setImageResource(R.drawable.ic_remove_search_bar)

                        if (s.length > 3 && shouldShowSearch) {
                            presenter.searchAutoComplete(s.toString())
                        } else {
                            shouldShowSearch = true
                        }
                    } else {
                        searBarAction.setImageResource(R.drawable.ic_search_gray_24dp)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Clearing the text fires the watcher with empty text, which switches the icon back to the
        // search icon.
        searBarAction?.setOnClickListener { addressSearchBar.setText("") }

        // Guest users get no back button.
        if (UserUtility.isGuestUser()) {
            toolbar.findViewById<ImageButton>(R.id.backButton).visibility = View.GONE
        } else {
            toolbar.findViewById<ImageButton>(R.id.backButton).visibility = View.VISIBLE
            toolbar.findViewById<ImageButton>(R.id.backButton).setOnClickListener { this.onBackPressed() }
        }

        if (isUserLoggon) {
            alreadyUserButton.visibility = View.GONE
        } else {
            alreadyUserButton.visibility = View.VISIBLE
            alreadyUserButton.setOnClickListener {
                router.goToFirstScreen()
            }
        }

        continueButton.setOnClickListener {
            // Starts the coverage check at the current coordinates and keeps its disposable for
            // onDestroy.
            this.compositeDisposable.add(presenter.getStoreByGuessToken(LATITUDE.toString(), LONGITUD.toString()))

            // These listeners are installed only after the first click, and each later click
            // replaces them. Before the first click, touching the map does not reset the coverage
            // state.
            continueButton.setOnFocusChangeListener { button, hasFocus ->
                if (!hasFocus) setCoverage()
            }

            continueButton.setOnHoverListener { view, motionEvent ->
                setCoverage()
                true
            }

            mapLayout.setOnTouchListener { v, event ->
                setCoverage()
                // Returning true marks each touch on mapLayout as handled.
                true
            }

        }

        notificationButton.setOnClickListener {
            bottomSheetDialog?.show()
        }
    }


    /**
     * Builds a new AlertDialog on every call and dismisses the notification sheet before showing
     * the message.
     */
    override fun successOperation(message: String) {
        alertDialog = AlertDialog.Builder(this).create()
        this.bottomSheetDialog?.dismiss()
        alertDialog.setMessage(message)
        alertDialog.show()
    }

    /**
     * Uses the last accurate known location and delivers the result on the main thread. On success
     * the map is recentred; on error the exception is recorded in Crashlytics and the map stays
     * where it was.
     */
    fun getCurrentLocation() {
        this.locationFetchUseCase?.let {

            this.compositeDisposable.add(

                it.performFetchLastAccurateKnownLocation().observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<Location>() {
                        override fun onSuccess(fetchedLocation: Location) {
                            drawMapUI(googleMapResult, fetchedLocation.latitude, fetchedLocation.longitude)
                        }

                        override fun onError(ex: Throwable) {
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                    }))
        }
    }

    /**
     * A new adapter is built for each result list, and the dropdown is opened right away.
     */
    override fun searchSuggestionPlaces(suggestionList: List<SuggestedPlace>) {
        val placesSuggestionAdapter = PlaceSuggestionAdapter(
            this, R.layout.place_suggestion_layout, suggestionList as MutableList<SuggestedPlace>, this
        )
        addressSearchBar?.setAdapter(placesSuggestionAdapter)
        addressSearchBar.showDropDown()
    }

    /**
     * Adds an invisible marker at the point and animates the camera to zoom 17. It also replaces
     * any earlier camera-idle listener, so only the most recent map instance reports positions.
     */
    fun drawMapUI(googleMap: GoogleMap?, latitude: Double, longitude: Double) {

        if (googleMap != null) {
            val latLng = LatLng(latitude, longitude)
            googleMap.addMarker(MarkerOptions().apply {
                position(latLng).visible(false)
            })
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
            // Reverse-geocode the camera target whenever the map stops moving
            googleMap.setOnCameraIdleListener {
                val cameraPosition = googleMap.cameraPosition.target

                try {
                    // The coordinates are updated before geocoding, so they follow the map centre
                    // even if the Geocoder throws. Only the first result is used. With no results,
                    // STREET, STREET_NUMBER and SECTOR keep their previous values.
                    LATITUDE = cameraPosition.latitude
                    LONGITUD = cameraPosition.longitude

                    val geocoder = Geocoder(this.applicationContext)
                    // Geocoder.getFromLocation is a blocking call, and here it runs inside the
                    // camera-idle callback.
                    val list: List<android.location.Address> = geocoder.getFromLocation(cameraPosition.latitude, cameraPosition.longitude, 1)
                    if (list.isNotEmpty()) {
                        val address = list[0]
                        STREET = address.thoroughfare
                        STREET_NUMBER = address.subThoroughfare
                        SECTOR = address.subLocality
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    /**
     * Without permission, the settings prompt is shown only while the flag reads "true", and "ask
     * later" does nothing. The method then returns early.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (preferencesManager.getString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "true") == "true") {
                AlertDialog.Builder(this).setTitle("Informacion")
                    .setMessage(R.string.location_service_not_available)
                    .setPositiveButton(R.string.location_service_conf) { _, _ ->
                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // Opens this app's own details page in the system settings, where the user
                        // can grant location access.
                        val uri = Uri.fromParts("package", this.packageName, null)
                        intent.data = uri
                        this.startActivity(intent)
                    }.setNegativeButton(R.string.location_service_conf_ask_later) { _, _ -> }
                    .show()
            }
            return
        }

        // With permission and the flag still "true", for example after access was granted in
        // settings, this enables the location layer and zoom controls. It then sets the flag to
        // "false" so it runs only once, and fetches the location. If the map is not ready yet, the
        // map calls do nothing, but the flag still flips.
        if (preferencesManager.getString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "true") == "true") {
            googleMapResult?.isMyLocationEnabled = true
            googleMapResult?.uiSettings?.isZoomControlsEnabled = true
            preferencesManager.edit().putString(ColmappPreferences.SHOWLOADLOCATIONDIALOG.property, "false").apply()
            getCurrentLocation()
        }
    }
}
