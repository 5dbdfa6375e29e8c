/*
 * Creates a new delivery address or edits an existing one, depending on the "isEditing" intent
 * extra. In add mode the form is prefilled from stored preferences, and Save builds a fresh
 * Address from the fields and stored coordinates. In edit mode the passed Address is shown and
 * then changed in place. Both paths validate the form before handing the Address to the presenter,
 * which reports back through View methods such as showMessage, returnToAddressList and the loading
 * dialog. Navigation goes through the router, which also decides whether leaving the screen is
 * blocked.
 */
package net.norlario.colmapp.clean.features.addeditaddress

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView

import com.google.android.gms.maps.model.LatLng

import io.reactivex.disposables.CompositeDisposable

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.StoreRepository
import net.norlario.colmapp.clean.usecases.confirmlocation.LocationConfirmInteractor
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility

private const val KEY_IS_FROM_LOGIN  = "fromLogin"
private const val KEY_ADDRESS = "address"
private const val KEY_IS_EDITING = "isEditing"

class AddEditAddressActivity : BaseActivity(), AddEditAddressContract.View {

    @JvmField
    @BindView(R.id.addAddressScrollView)
    var addAddressScrollView: ScrollView? = null

    /**
     * Holds the address read from the "address" extra in edit mode; in add mode a new Address
     * replaces it on each valid Save.
     */
    private var address: Address? = null

    @JvmField
    @BindView(R.id.back_button)
    var backButton: ImageButton? = null

    @JvmField
    @BindView(R.id.bottomSheetAddressForm)
    var bottomSheetView: ConstraintLayout? = null

    @JvmField
    @BindView(R.id.deliveryHint)
    var deliveryHint: EditText? = null

    /**
     * Created once in onCreate by setUpProgressDialog; because it is lateinit, showLoadingDialog
     * and hideLoadingDialog must not run before onCreate.
     */
    private lateinit var dialog: ProgressDialog

    @JvmField
    @BindView(R.id.editAddressName)
    var editAddressName: EditText? = null

    /**
     * Set only through setupEventSession and passed to the router when going back to the shopping
     * cart. It stays null if setupEventSession is never called, while the presenter calls take
     * their event name from EventSessionRepository instead.
     */
    private var eventSession: EventSession? = null

    @JvmField
    @BindView(R.id.helpButtonLabelName)
    var helpButtonLabelName: ImageButton? = null

    private var isEditing: Boolean = false

    private var isFromLogin: Boolean = false

    @JvmField
    @BindView(R.id.labelName)
    var labelName: EditText? = null

    private lateinit var presenter: AddEditAddressContract.Presenter<AddEditAddressContract.View>

    /**
     * Read from the "redirectToStoreList" extra even when the other extras are absent; when true,
     * showMessage goes straight to store selection.
     */
    private var redirectToStoreList = false

    private lateinit var router: AddEditAddressContract.Router

    @JvmField
    @BindView(R.id.addAddressSubmitButton)
    var saveButton: Button? = null

    /**
     * Set only by setAddress, which runs only in add mode; only the add-mode Save handler reads
     * it, so edit mode never touches this lateinit value.
     */
    private lateinit var selectedLocation: LatLng

    @JvmField
    @BindView(R.id.streetAddress)
    var streetAddress: EditText? = null

    @JvmField
    @BindView(R.id.toolbar_title)
    var toolbarTitle: TextView? = null

    private val TAG = AddEditAddressActivity::class.java.simpleName

    /**
     * Written into city for every new address; no code in this class reassigns it.
     */
    private var locality = "Santo Domingo"

    private val compositeDisposable = CompositeDisposable()
    private var interactor : LocationConfirmInteractor = LocationConfirmInteractor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        setupViewBinds()

        // Clears the window's dim-behind flag so content behind this window is not darkened.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        this.dialog = setUpProgressDialog()
        toolbarTitle?.text = "Agregar dirección"
        // The presenter is attached before the extras are read because edit mode calls
        // presenter.fillForm right away. The router is also created here, since setupBackButton
        // and back handling need it.
        presenter = AddEditAddressPresenter()
        presenter.attach(this)
        this.router = AddEditAddressRouter(this)

        if (this.getIntent().getExtras() != null) {
            // The class loader must be set before getParcelable so the Address parcel can be
            // rebuilt.
            this.getIntent().setExtrasClassLoader(Address::class.java.classLoader)
            this.address = this.getIntent()?.getExtras()?.getParcelable("address")
            // With no extras at all, isEditing and isFromLogin stay false, so the screen opens in
            // add mode.
            this.isEditing = this.getIntent()?.getExtras()?.getBoolean("isEditing", false) ?: false
            this.isFromLogin = this.getIntent()?.getExtras()?.getBoolean("fromLogin", false) ?: false
        }
        this.redirectToStoreList = this.getIntent().getBooleanExtra("redirectToStoreList", false)
        if (this.isEditing) {
            // If isEditing is true but no address was passed, the form stays empty and Save only
            // logs and validates, because every write goes through address?.
            this.address?.let { this.presenter.fillForm(it) }
            this.saveButton?.setText(getString(R.string.save))
            this.saveButton?.setOnClickListener(View.OnClickListener setOnClickListener@{
                LogEventUtility.logEvent("Save Address")
                if (validateForm()) {
                    // Edit mode writes the fields back into the passed Address, and the sector
                    // field goes into city. Add mode instead puts the sector in front of the
                    // street. Example: sector "Sector A" and street "Street B" save here as city
                    // "Sector A" and street0 "Street B".
                    this@AddEditAddressActivity.address?.address_label = this@AddEditAddressActivity.editAddressName?.text.toString()
                    this@AddEditAddressActivity.address?.help_delivery = this@AddEditAddressActivity.deliveryHint?.text.toString()
                    this@AddEditAddressActivity.address?.street0 = findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()
                    this@AddEditAddressActivity.address?.city = findViewById<AppCompatEditText>(R.id.editSector)?.text.toString()
                    this@AddEditAddressActivity.address?.edificio = findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString()
                    this@AddEditAddressActivity.address?.let {
                        this@AddEditAddressActivity.presenter.editAddress(it,
                                EventSessionRepository.eventSession?.eventName)
                    }
                }
            })
        } else {

            // Prefills the add form from stored preferences and sets selectedLocation, which the
            // Save handler below relies on.
            setAddress()

            this.saveButton?.setOnClickListener(View.OnClickListener {
                LogEventUtility.logEvent("Add Address")
                if (this@AddEditAddressActivity.validateForm()) {
                    // A new Address is built on every valid press, so each repeated tap sends its
                    // own add request.
                    this@AddEditAddressActivity.address = Address()

                    address?.address_label = editAddressName?.text.toString()
                    // Coordinates are stored as decimal strings; for example a latitude of 18.5
                    // becomes "18.5".
                    address?.latitude = selectedLocation.latitude.toString()
                    address?.longitude = selectedLocation.longitude.toString()
                    address?.street0 = findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()
                    address?.street = findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()
                    // The single building field fills edificio, building and apartamento alike.
                    address?.edificio = findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString()
                    address?.building = findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString()
                    address?.region = "República Dominicana"
                    address?.apartamento = findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString()
                    val sector = findViewById<AppCompatEditText>(R.id.editSector)?.text.toString()
                    address?.city = locality

                    // The sector prefix is applied only when the sector text is not blank.
                    if (!sector.isNullOrBlank()) {
                        // Example: sector "Sector A" and street "Street B" give both street0 and
                        // street the value "Sector A , Street B".
                        address?.street0 = sector + " , " + findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()
                        address?.street = sector + " , " + findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()
                    }

                    // Blank instructions are sent as spaces
                    address?.help_delivery = if(deliveryHint?.text.toString().isNullOrBlank()) "   " else deliveryHint?.text.toString()

                    val address = this@AddEditAddressActivity.address
                    if (address != null) {
                        // Passes isFromLogin and the current event name; shouldPerformInitLoad
                        // keeps its default of true.
                        presenter.addAddress(address, isFromLogin, EventSessionRepository.eventSession?.eventName)
                    }
                }
            })
        }



        // Both run after the mode branch; setupBackButton needs the router created above.
        this.setUpEvents()
        this.setupBackButton()
    }

    override fun onDestroy() {
        // The presenter attached in onCreate is detached before the disposables are cleared and
        // the base class tears down.
        this.presenter.detach()
        this.compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun setupBackButton() {
        // Hides the toolbar back button when the router blocks leaving; system back is handled by
        // an alert in onBackPressed instead. INVISIBLE keeps the button's layout space.
        if (this.router.shouldPreventBack()) {
            backButton?.setVisibility(View.INVISIBLE)
        } else {
            backButton?.setVisibility(View.VISIBLE)
        }
    }

    private fun setAddress()
    {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editStreetTxt = sharedPreferences.getString(ColmappPreferences.STREET.getProperty(), "")
        val editBuildingTxt = sharedPreferences.getString(ColmappPreferences.STREET_NUMBER.getProperty(), "")
        val editSectorTxt = sharedPreferences.getString(ColmappPreferences.SECTOR.getProperty(), "")
        val latitude = sharedPreferences.getString(ColmappPreferences.LATITUDE.getProperty(), "0.0")?.toDouble() ?: 0.0
        val longitude = sharedPreferences.getString(ColmappPreferences.LONGITUDE.getProperty(), "0.0")?.toDouble() ?: 0.0

        selectedLocation = LatLng(latitude, longitude)

        // The street and building labels are shown whenever a value was read, even an empty one,
        // while the sector label below needs non-blank text.
        if (editStreetTxt != null){

            findViewById<AppCompatEditText>(R.id.editStreetName)?.setText(editStreetTxt)
            findViewById<TextView>(R.id.txtStreetName).setVisibility(View.VISIBLE)
        }

        if (editBuildingTxt != null) {
            findViewById<AppCompatEditText>(R.id.editBuildingName)?.setText(editBuildingTxt)
            findViewById<TextView>(R.id.txtBuildingName).setVisibility(View.VISIBLE)

        }

        if (editSectorTxt != null) {
            if(!editSectorTxt.isNullOrBlank()) {

                findViewById<AppCompatEditText>(R.id.editSector)?.setText(editSectorTxt)
                findViewById<TextView>(R.id.txtSector).setVisibility(View.VISIBLE)
            }
        }
    }

    private fun setUpEvents() {
        // Each field has a floating label: gaining focus shows it, and losing focus hides it only
        // if the field is empty, so filled fields keep their labels.
        findViewById<AppCompatEditText>(R.id.editBuildingName)?.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    findViewById<TextView>(R.id.txtBuildingName)?.setVisibility(View.VISIBLE)
                }
                !hasFocus -> {
                    if (findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString().isEmpty()) {
                        findViewById<TextView>(R.id.txtBuildingName)?.setVisibility(View.GONE)
                    }
                }
            }
        }

        deliveryHint?.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    findViewById<TextView>(R.id.txtReferencia)?.setVisibility(View.VISIBLE)
                }
                !hasFocus -> {
                    if (this@AddEditAddressActivity.deliveryHint?.getText().toString().isEmpty()) {
                        findViewById<TextView>(R.id.txtReferencia)?.setVisibility(View.GONE)
                    }
                }
            }
        }

        findViewById<AppCompatEditText>(R.id.editStreetName)?.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    findViewById<TextView>(R.id.txtStreetName)?.setVisibility(View.VISIBLE)
                }
                !hasFocus -> {
                    if (findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString().isEmpty()) {
                        findViewById<TextView>(R.id.txtStreetName)?.setVisibility(View.GONE)
                    }
                }
            }
        }

        findViewById<AppCompatEditText>(R.id.editSector)?.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    findViewById<TextView>(R.id.txtSector)?.setVisibility(View.VISIBLE)
                }
                !hasFocus -> {
                    if (findViewById<AppCompatEditText>(R.id.editSector)?.text.toString().isEmpty()) {
                        findViewById<TextView>(R.id.txtSector)?.setVisibility(View.GONE)
                    }
                }
            }
        }

        editAddressName?.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> {
                    findViewById<TextView>(R.id.txtAddressName)?.setVisibility(View.VISIBLE)
                }
                !hasFocus -> {
                    if (this@AddEditAddressActivity.editAddressName?.getText().toString().isEmpty()) {
                        findViewById<TextView>(R.id.txtAddressName)?.setVisibility(View.GONE)
                    }
                }
            }
        }


        // Cancel and the toolbar back button both go through goBack, so they obey the same
        // shouldPreventBack guard as system back.
        findViewById<TextView>(R.id.btnCancelAddAddress)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@AddEditAddressActivity.goBack()
            }
        })
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@AddEditAddressActivity.goBack()
            }
        })
        helpButtonLabelName?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UIUtility.showAlertWithoutTheme(this@AddEditAddressActivity, this@AddEditAddressActivity.resources.getString(R.string.add_address_name_info_alert), this@AddEditAddressActivity.resources.getString(R.string.add_address_name_label))
            }
        })

        findViewById<AppCompatImageButton>(R.id.deliveryHintBTN)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UIUtility.showAlertWithoutTheme(this@AddEditAddressActivity, this@AddEditAddressActivity.resources.getString(R.string.add_address_instructions_hint), this@AddEditAddressActivity.resources.getString(R.string.add_address_instructions_info_alert_title))
            }
        })
    }

    /**
     * Shows an existing address; city goes into the sector field, matching how edit mode saves it.
     */
    override fun fillForm(address: Address) {
        findViewById<AppCompatEditText>(R.id.editStreetName)?.setText(address.street0)
        deliveryHint?.setText(address.help_delivery)
        editAddressName?.setText(address.address_label)
        findViewById<AppCompatEditText>(R.id.editSector)?.setText(address.city)
        findViewById<AppCompatEditText>(R.id.editBuildingName)?.setText(address.edificio)
    }

    private fun setUpProgressDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(this)
        // Neither back nor a touch outside closes the dialog, so only hideLoadingDialog removes
        // it.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(getString(R.string.loading_dialog_label))
        return progressDialog
    }

    override fun showLoadingDialog() {
        this.dialog.show()
    }

    override fun hideLoadingDialog() {
        this.dialog.dismiss()
    }

    override fun showNetworkError() {
        UIUtility.showAlertWithoutTheme(this, getString(R.string.network_error_try_again), getString(R.string.oops))
    }

    override fun showMessage(message: String) {
        // Handles success after an add or edit, checked in a fixed order. The store-list redirect
        // wins first, then the Stores channel behavior, and only otherwise is an alert shown.
        if (this.redirectToStoreList) {
            this.router.goToStoreSelection(StoreRepository.getStoresList())
            finish()
            return
        }
        val eventSession = EventSessionRepository.eventSession
        if (eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Stores.type) {
            // A RESULT_OK result with shouldShowDialog false tells the caller to skip its own
            // dialog; returnToAddressList sends true on the same Stores path.
            Intent().putExtra("shouldShowDialog", false).also {
                setResult(Activity.RESULT_OK, it)
            }
            finish()
            return
        }
        // When the alert is dismissed, the callback opens the pre-shopping cart if the router says
        // the screen came from the cart. For a guest user it opens pre-home or home. In any other
        // case it only closes the alert and the screen stays.
        UIUtility.showAlertWithoutTheme(this, message, getString(R.string.alert_label_information), object : Callback {
            override fun execute(map: Map<String, Any>) {
                if (this@AddEditAddressActivity.router.isFromShoppingCart()) {
                    // Passes the eventSession field, which can be null if setupEventSession was
                    // never called.
                    this@AddEditAddressActivity.router.goToPreShoppingCart(this@AddEditAddressActivity.eventSession)
                } else if (this@AddEditAddressActivity.router.isFromGuessUser()) {
                    if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
                        this@AddEditAddressActivity.router.goToPreHome()
                    } else {
                        this@AddEditAddressActivity.router.goToHome()
                    }
                }
            }
        })
    }

    /**
     * Stores behaviour finishes with a result whose shouldShowDialog is true; other behaviours
     * finish with no result set.
     */
    override fun returnToAddressList() {
        val eventSession = EventSessionRepository.eventSession
        if (eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Stores.type) {
            Intent().putExtra("shouldShowDialog", true).also {
                setResult(Activity.RESULT_OK, it)
            }
            finish()
            return
        }
        finish()
    }

    override fun goToAddressList() {
        this.router.goToAddressList()
    }

    override fun goBack() {
        onBackPressed()
    }

    override fun goToHome() {
        this.router.goToHome()
    }

    /**
     * Checks all four fields without stopping at the first failure, so every invalid field shows
     * its error at once. Returns true only if street, building, name and instructions are all
     * non-blank.
     */
    private fun validateForm(): Boolean {
        var valid = true
        var streetEd = findViewById<AppCompatEditText>(R.id.editStreetName)?.text.toString()

        var buildingNumber = findViewById<AppCompatEditText>(R.id.editBuildingName)?.text.toString()

        var addressName = this.editAddressName?.text.toString()

        var instruction = this.deliveryHint?.text.toString()

        // Together the two checks mean the text is not blank, so whitespace-only instructions fail
        // just like empty ones.
        if(!instruction.isNullOrEmpty() && !instruction.isNullOrBlank())
        {
            valid = true
        }else {
            deliveryHint?.setError("Agrega instrucciones a tu dirección")
            valid = false
        }

        if(buildingNumber.isNullOrEmpty() || buildingNumber.isNullOrBlank())
        {
            findViewById<AppCompatEditText>(R.id.editBuildingName)?.setError(
                    "Agrega el número de la casa,apartamento ó edificio"
            )
            valid = false
        }

        if(streetEd.isNullOrEmpty() || streetEd.isNullOrBlank()) {

            findViewById<AppCompatEditText>(R.id.editStreetName)?.setError("Inserte el nombre de la calle")

            valid = false
        }

        if (addressName.isNullOrEmpty() || addressName.isNullOrBlank()) {
            editAddressName?.setError("Insert el nombre de la dirección")
            valid = false
        }
        return valid
    }

    override fun onBackPressed() {
        // When leaving is blocked, back shows an alert whose OK button only closes it, and the
        // screen stays open.
        if (this.router.shouldPreventBack()) {
            AlertDialog.Builder(this).setMessage(R.string.must_have_at_least_one_address).setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ -> }).show()
        } else {
            super.onBackPressed()
        }
    }

    override fun setupEventSession(eventSession: EventSession) {
        this.eventSession = eventSession
    }

    override fun goToPreHome() {
        // Uses the same pre-home flag check as the alert callback in showMessage.
        if (PreHomeSettingsInteractor.IS_PRE_HOME_ENABLED) {
            this.router.goToPreHome()
        } else {
            this.router.goToHome()
        }
    }

    companion object {
        const val KEY_IS_FROM_MY_ADDRESSES = "isFromMyAddresses"
    }
}
