/*
 * Shows and edits the signed-in customer's profile as the view side of ProfileContract. onCreate
 * binds views, attaches a ProfilePresenter, fills the fields from UserUtility.getCustomer(), wires
 * the listeners and then sets up the birthday picker. Save either sends the fields to
 * presenter.updateCustomer or, when the phone text differs from the stored number, asks for
 * verification in ChangePhoneConfirmationActivity, whose result comes back through
 * onActivityResult. Birthday picks go through myCalendar into profileDate, and the radio buttons
 * set identificationType. The presenter drives the loading dialog and showMessage, which
 * re-enables the save button that the save click disabled.
 */
package net.norlario.colmapp.clean.features.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_my_account.*

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.features.changepassword.ChangePasswordActivity
import net.norlario.colmapp.clean.features.register.IdentificationType
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.phone.ChangePhoneConfirmationActivity

class AccountActivity : BaseActivity(), ProfileContract.View {

    /**
     * Starts at the current date, not at the stored birthday, and afterwards holds the last picked
     * day, so the picker reopens on it.
     */
    private val myCalendar = Calendar.getInstance()
    private var presenter: ProfilePresenter? = null
    /**
     * Birthday sent on save; only updateLabel sets it, so it stays null when no date is picked on
     * this screen.
     */
    private var profileDate: Date? = null
    /**
     * Set by the radio buttons, or to CEDULA when the customer has no stored identifier; when it
     * is null, save falls back to idType.
     */
    private var identificationType: IdentificationType? = null
    /**
     * Identification type as stored on the customer, read in setupCustomer.
     */
    private var idType: String? = null
    var dialog: ProgressDialog? = null

    @BindView(R.id.titleTextView)
    @JvmField
    var titleTextView: TextView? = null

    @BindView(R.id.backButton)
    @JvmField
    var backButton: ImageButton? = null

    /**
     * Request code passed to ChangePhoneConfirmationActivity and matched in onActivityResult.
     */
    var CHANGE_PHONE_REQUEST_CODE = 0

    /**
     * True after phone verification returns RESULT_OK, false after any other result.
     */
    private var autoEdit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        // Must run after setContentView so titleTextView and backButton resolve before
        // setupCustomer and setupEvents use them.
        ButterKnife.bind(this)
        presenter = ProfilePresenter()
        presenter?.attach(this)
        // Fields are filled before setupEvents attaches the listeners.
        setupCustomer()
        setupEvents()
        setupDatePickerComponent()

        // An extra "cedula" equal to "1" unlocks and focuses the identifier even when
        // setupCustomer locked it because a value is stored; a missing extra or any other value
        // leaves the field as it was set.
        val bundle = intent.extras
        if (bundle != null) {
            val cedula = bundle.getString("cedula")
            if (cedula != null) {
                if ("1" == cedula) {
                    enableProfileIdentifier()
                }
            }
        }

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.MY_ACCOUNT)
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.PROFILE_CONFIGURATION)
    }

    private fun setupCustomer() {
        val customer = UserUtility.getCustomer()

        titleTextView?.text = resources.getString(R.string.account_screen_title)

        profileName?.setText(customer.getFirstname())
        profileLastName?.setText(customer.getLastname())
        profileEmail?.setText(customer.getEmail())
        profilePhone?.setText(customer.getPhonenumber())
        // An exception in any of these three steps skips the rest of this block, and setup carries
        // on below.
        try {
            idType = customer.getIdentification_type();
            profileIdentifier.setText(customer.cedula)
            notificationSwitch.isChecked = customer.getNotification_key() == "1"
        } catch (ex: Exception) {
            ex.stackTrace;
        }
        // A stored identifier locks the field; a null or empty one leaves it editable and
        // preselects CEDULA, so save sends that type unless a radio button changes it.
        if (customer.getCedula() != null && customer.getCedula() != "" && customer.getCedula().length != 0) {
            profileIdentifier.setEnabled(false)
        } else {
            identificationType = IdentificationType.CEDULA
        }

        // Only the first 10 characters of the stored date of birth reach DateUtility.getDate, so
        // the value needs at least 10 characters for substring.
        if (customer.getDob() != null && customer.getDob().length > 0) {
            val date = DateUtility.getDate(customer.getDob().substring(0, 10))
            profileBirthday.setText(DateUtility.getDateFormatted(date))
        }

        if (customer.getDefaultAddress() != null) {
            cityName.setText(customer.getDefaultAddress()!!.city)
            sectorName.setText(customer.getDefaultAddress()!!.region)
        }

        // Overrides the switch state set from the notification key above, so the news bulletin
        // flag decides what is shown.
        notificationSwitch.isChecked = "1" == customer.getNews_bulletin()

        try {
            // "Female" selects spinner position 1; any other value, null included, selects
            // position 0, and so does an exception.
            if (customer.getGender() == "Female") {
                genderSpinner.setSelection(1); genderName.setText("Femenino"); } else { genderSpinner.setSelection(0); genderName.setText(
                "Masculino"
            );
            }
        } catch (ex: Exception) {
            genderSpinner.setSelection(0);
            genderName.setText("Masculino");
        }

        // The image loads only for a non-null, non-empty URL; otherwise profileImage keeps what
        // the layout gives it.
        if (customer.getImageUrl() != null && !customer.getImageUrl().isEmpty()) {
            UIUtility.loadImage(this, customer.getImageUrl(), profileImage)
        }
    }

    /**
     * Each container click opens its spinner's dropdown, and each selection copies the item text
     * into the matching label; save reads the gender from genderName, not from the spinner.
     */
    private fun setupEvents() {
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        cityContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                citySpinner?.performClick()
            }
        })

        citySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                cityName.setText(adapterView.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        sectorContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sectorSpinner?.performClick()
            }
        })

        sectorSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                sectorName.setText(adapterView.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        genderContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                genderSpinner?.performClick()
            }
        })

        genderSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                genderName.setText(adapterView.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        // Switching to CEDULA clears the identifier and limits it to 11 characters on a phone
        // keypad; the passport radio below allows 30 characters of text.
        socialIdRadio?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                identificationType = IdentificationType.CEDULA
                profileIdentifier.inputType = InputType.TYPE_CLASS_PHONE
                profileIdentifier?.setText("")
                val fArray = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                profileIdentifier.filters = fArray
            }
        })

        passportRadio?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                identificationType = IdentificationType.PASSPORT
                profileIdentifier.setText("")
                profileIdentifier.inputType = InputType.TYPE_CLASS_TEXT
                val fArrayPasaporte = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
                profileIdentifier.filters = fArrayPasaporte
            }
        })

        saveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                UIUtility.hideKeyboard(this@AccountActivity)
                // Disabled to block repeated taps; it is re-enabled when validation fails, after
                // the verification prompt is shown, or by showMessage once the presenter reports
                // back.
                view!!.isEnabled = false

                // Only email, name, identifier and phone are required; last name and birthday may
                // be empty.
                if (!Utility.areFieldsFilled(profileEmail, profileName, profileIdentifier, profilePhone)) {
                    UIUtility.showAlertWithoutTheme(this@AccountActivity, "Todos los campos son requeridos", "Información")
                    view!!.isEnabled = true;
                    return
                }

                // A changed phone number has to be verified before the profile is saved
                if (profilePhone.text?.toString() != UserUtility.getCustomer().getPhonenumber()) {
                    // Only the positive button starts verification; "No" just closes the prompt,
                    // leaving the edited number in the field and nothing saved.
                    val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                var intent: Intent = Intent(this@AccountActivity, ChangePhoneConfirmationActivity::class.java)
                                intent.putExtra("phoneNumber", profilePhone.text!!.toString())
                                // The typed number goes along as the "phoneNumber" extra, and the
                                // outcome arrives in onActivityResult.
                                startActivityForResult(intent, CHANGE_PHONE_REQUEST_CODE)
                                LogEventUtility.logEvent("Changed Phone Number")
                            }
                        }
                    }

                    val builder = AlertDialog.Builder(this@AccountActivity)
                    builder.setMessage("Debe verificar este numero.").setPositiveButton("De acuerdo", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show()
                    view!!.isEnabled = true

                } else {

                    // The type picked on the radio buttons, else the stored one. profileDate stays
                    // null unless a birthday was picked on this screen.
                    presenter?.updateCustomer(profileName.text!!.toString(),
                        profileLastName.text!!.toString(), profileEmail.text!!.toString(),
                        profileIdentifier.text!!.toString(), profilePhone.text!!.toString(),
                        profileDate, identificationType?.type ?: idType.orEmpty(), genderName.text!!.toString())

                }

            }
        })

        // Password changes happen in a separate screen and do not go through the presenter.
        changePasswordTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                UIUtility.startSubActivity(this@AccountActivity, ChangePasswordActivity::class.java)
            }
        })
    }

    /**
     * On RESULT_OK the typed number is written onto the customer returned by UserUtility; any
     * other result puts the stored number back in the field, so the next save does not ask for
     * verification again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHANGE_PHONE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                var cliente = UserUtility.getCustomer()
                cliente.setPhonenumber(profilePhone.text!!.toString());
                autoEdit = true
            } else {
                profilePhone.setText(UserUtility.getCustomer().getPhonenumber())
                autoEdit = false
            }
        }
    }


    /**
     * Two paths open the picker: gaining focus opens one with no date limit, and a click opens one
     * capped at today. Both write through the same listener into myCalendar.
     */
    private fun setupDatePickerComponent() {
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLabel()
        }

        profileBirthday.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                UIUtility.hideKeyboard(this@AccountActivity)
                DatePickerDialog(this@AccountActivity, dateSetListener, myCalendar[Calendar.YEAR],
                    myCalendar[Calendar.MONTH],
                    myCalendar[Calendar.DAY_OF_MONTH]).show()
            }
        }

        // TYPE_NULL stops the soft keyboard from editing the birthday text, so it changes only
        // through the picker.
        profileBirthday.inputType = InputType.TYPE_NULL
        profileBirthday.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val datePickerDialog = DatePickerDialog(this@AccountActivity, dateSetListener, myCalendar[Calendar.YEAR],
                    myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH]);
                // The latest date that can be chosen is today.
                datePickerDialog.datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis())
                datePickerDialog.show()
            }
        })
    }

    /**
     * A date after the current moment is clamped: picking tomorrow stores and shows today. This
     * covers the focus-opened picker, which has no max date. myCalendar keeps the time of day from
     * when it was created, so picking today's date stays earlier than now and is kept as is.
     */
    private fun updateLabel() {
        val today = Calendar.getInstance();

        // Dates in the future are replaced by today
        if (myCalendar.time > today.getTime()) {

            profileDate = today.time
            profileBirthday.setText(DateUtility.getDateFormatted(today.time))
        } else {
            profileDate = myCalendar.time
            profileBirthday.setText(DateUtility.getDateFormatted(myCalendar.time))
        }
    }

    /**
     * Only reached from the "cedula" extra in onCreate; it undoes the lock setupCustomer puts on a
     * stored identifier.
     */
    private fun enableProfileIdentifier() {
        profileIdentifier.setEnabled(true)
        profileIdentifier.requestFocus()
    }

    override fun showLoadingDialog() {
        // A new dialog is made on each call and replaces the reference, so hideLoadingDialog
        // dismisses only the latest one.
        dialog = ProgressDialog(this)
        // Back and outside touches cannot close it, so it stays until the presenter calls
        // hideLoadingDialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setMessage("Cargando...")
        dialog?.show()
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }

    override fun showMessage(title: String, message: String) {
        UIUtility.showAlertWithoutTheme(this@AccountActivity, message, title)
        // Re-enables the save button that the save click disabled, so the user can try again after
        // the presenter reports.
        saveButton.setEnabled(true)
    }
}
