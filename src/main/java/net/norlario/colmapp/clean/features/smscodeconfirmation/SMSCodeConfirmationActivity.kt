/*
 * Drives the six-box SMS code screen shown after a phone number is entered. onCreate reads the
 * phone number, customer flag and register model from the router, starts a one-second resend
 * countdown, and asks the SMS Retriever user-consent API to watch for a message; a granted consent
 * fills the boxes through onActivityResult. Each box's text watcher moves focus forward and checks
 * completeness, and once all six boxes hold one character the joined code goes to the presenter,
 * which calls back through the View methods to show the dialog, reset the timer or navigate. A
 * local "user-did-register" broadcast finishes this screen, and this screen also sends it before
 * leaving for the shopping cart.
 */
package net.norlario.colmapp.clean.features.smscodeconfirmation

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.Timer
import java.util.TimerTask

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Address
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility

class SMSCodeConfirmationActivity : BaseActivity(), SMSCodeConfirmationContract.View {

    companion object {
        val IS_SOCIAL_NETWORK_INTENT_KEY = "IS_SOCIAL_NETWORK_INTENT_KEY"
    }

    private val TAG: String = SMSCodeConfirmationActivity::class.java.name

    /**
     * Chooses the presenter call in validate: true sends confirmCode, false sends
     * confirmCodeAndGoToRegisterUser with the register model.
     */
    private var isExistingCustomer: Boolean = false
    /**
     * Taken from the router first, and replaced by the register model's number when it is null or
     * blank; shown in the label and sent with the code.
     */
    private var phoneNumber: String? = null
    private lateinit var router: SMSCodeConfirmationContract.Router

    /**
     * ButterKnife fills these fields; onCreate calls setupViewBinds before setupEvents reads them,
     * and they stay nullable, so every use goes through a safe call.
     */
    @BindView(R.id.codeDigit0)
    @JvmField var codeDigit0: EditText? = null
    @BindView(R.id.codeDigit1)
    @JvmField var codeDigit1: EditText? = null
    @BindView(R.id.codeDigit2)
    @JvmField var codeDigit2: EditText? = null
    @BindView(R.id.codeDigit3)
    @JvmField var codeDigit3: EditText? = null
    @BindView(R.id.codeDigit4)
    @JvmField var codeDigit4: EditText? = null
    @BindView(R.id.codeDigit5)
    @JvmField var codeDigit5: EditText? = null
    @BindView(R.id.userPhoneNumberConfirmationInCode)
    @JvmField var userPhoneNumberConfirmationInCode: TextView? = null
    @BindView(R.id.changeNumberButton)
    @JvmField var changeNumberButton: TextView? = null
    @BindView(R.id.callMeButton)
    @JvmField var callMeButton: Button? = null
    /**
     * resendCodeButton and resendCounterText are written by CounterTimerTask, which shows one and
     * hides the other on each tick.
     */
    @BindView(R.id.resendCodeButton)
    @JvmField var resendCodeButton: Button? = null
    @BindView(R.id.resendCounterText)
    @JvmField var resendCounterText: TextView? = null
    @BindView(R.id.toolbar_title)
    @JvmField var toolbarTitle: TextView? = null

    /**
     * When this is null, validate sends nothing for a new customer, because the register call runs
     * inside let.
     */
    private var registerPresentationModel: RegisterPresentationModel? = null

    /**
     * Filled in onResume, not onCreate, so entries stay null until the first resume;
     * isInputComplete and parseOneTimeCode read the boxes through this array in order.
     */
    private val editTexts = arrayOfNulls<EditText>(6)
    /**
     * Replaced by resetResendTimer and cancelled in onDestroy, which stops further ticks from
     * touching the views.
     */
    private var timerCounter: Timer? = null
    /**
     * Attached in onCreate and again in onResume, and detached in onStop and onDestroy, so it is
     * attached only while the screen is between resume and stop.
     */
    private var presenter: SMSCodeConfirmationContract.Presenter<SMSCodeConfirmationContract.View> = SMSCodeConfirmationPresenter()
    private lateinit var dialog: ProgressDialog

    @BindView(R.id.back_button)
    @JvmField var backButton: ImageButton? = null

    /**
     * Request code for the consent screen; onActivityResult reads the SMS text only for this code.
     */
    private val SMS_CONSENT_REQUEST = 2
    /**
     * Reacts only to SMS_RETRIEVED_ACTION with a SUCCESS status, and opens the consent screen
     * carried in the extras so the user can allow the app to read that one message.
     */
    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

                if (smsRetrieverStatus.statusCode == CommonStatusCodes.SUCCESS) {
                    // Get consent intent
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    try {
                        // The keyboard is hidden before the consent screen opens over this one.
                        UIUtility.hideKeyboard(this@SMSCodeConfirmationActivity)
                        // The answer comes back through onActivityResult with SMS_CONSENT_REQUEST;
                        // if no activity can handle the intent, the exception is dropped and the
                        // user types the code by hand.
                        startActivityForResult(consentIntent, SMS_CONSENT_REQUEST)
                    } catch (e: ActivityNotFoundException) {
                    }

                }
            }
        }
    }

    private lateinit var userDidRegisterReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_code_validation)
        setupViewBinds()
        router = SMSCodeConfirmationRouter(this)
        presenter.attach(this)
        setupDialog()
        phoneNumber = router.getPhoneNumber()

        // When the "isFromRegister" extra is true, the stepper frame shows the register step
        // layout; without the extra, the frame keeps its layout content.
        if (intent.getBooleanExtra("isFromRegister", false)) {
            val stepperFrameLayout = findViewById<View>(R.id.registerStepper) as FrameLayout
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.step_by_step_register, null)
            // Clearing first leaves the inflated register stepper as the only child of the frame.
            stepperFrameLayout.removeAllViews()
            stepperFrameLayout.addView(view)
        }

        isExistingCustomer = router.isExistingCustomer()
        registerPresentationModel = router.getRegisterPresentationModel()

        /**
        If the address is null we get it from preferences and set it to the register presentation model.
         */
        if (registerPresentationModel?.address == null) {
            // The safe call also skips this when the model itself is null.
            registerPresentationModel?.address = getAddressFromPreferences()
        }

        /**
         * If the phone number is null or blank we get it from the register presentation model.
         */
        if (registerPresentationModel != null && phoneNumber.isNullOrBlank()) {
            phoneNumber = registerPresentationModel!!.phoneNumber
        }

        // First tick runs at once (delay 0), then one tick every 1000 ms.
        timerCounter = Timer()
        timerCounter?.schedule(generateCounterTimerTask(), 0, 1000)

        setupEvents()

        val client = SmsRetriever.getClient(this /* context */)
        // A null sender number means a message from any sender can trigger the consent prompt.
        client.startSmsUserConsent(null /* phoneNumberString */)

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Passing SmsRetriever.SEND_PERMISSION means only a sender holding that permission can
        // deliver this broadcast; onDestroy unregisters the receiver.
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)

        // Any local "user-did-register" broadcast closes this screen, including the one this
        // activity sends itself in returnToShoppingCart and redirectToShoppingCart.
        userDidRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                this@SMSCodeConfirmationActivity.finish()
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(userDidRegisterReceiver, IntentFilter("user-did-register"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer with data holds the message; a denial or cancel leaves the boxes
        // as they are.
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get SMS message content
                var message: String = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                // Extract the one-time code from the message
                parseOneTimeCode(message)
            }
        }
    }

    /**
     * Fills the six boxes only when the whole message parses as an Int and has at least six
     * characters: "12345678" fills 1,2,3,4,5,6, while "Code 123456" fails toInt and "12345" is too
     * short. A digits-only message above 2147483647, such as eleven digits, also fails toInt and
     * is dropped.
     */
    private fun parseOneTimeCode(oneTimeCode: String) {
        // Parse the one-time code in the SMS message body
        var firstSix: String?

        try {
            oneTimeCode.toInt()
        } catch (e: NumberFormatException) {
            /*The message is not made of digits only, so the code can't be told apart from the rest*/
            return
        }

        if (oneTimeCode.length < 6) {
            //Too short to hold the whole code
            return
        } else { //Here we know the SMS has at least 6 digits and we get the first 6
            firstSix = oneTimeCode.substring(0, 6)
        }

        val digits = firstSix.toCharArray()
        // Each setText fires that box's watcher, which moves focus on and runs isInputComplete, so
        // writing the sixth box submits the code through validate.
        editTexts[0]?.setText(digits[0].toString())
        editTexts[1]?.setText(digits[1].toString())
        editTexts[2]?.setText(digits[2].toString())
        editTexts[3]?.setText(digits[3].toString())
        editTexts[4]?.setText(digits[4].toString())
        editTexts[5]?.setText(digits[5].toString())
    }


    /**
     * The dialog cannot be cancelled by back or an outside touch; it closes only through
     * hideLoadingDialog or onStop.
     */
    private fun setupDialog() {
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")
    }

    private fun setupEvents() {
        // Marks step one as done and step two as current in the register stepper.
        toolbarTitle?.setText(R.string.register_title_label)
        findViewById<TextView>(R.id.firstSTep).visibility = View.GONE
        findViewById<ImageView>(R.id.imageViewFirstStep).visibility = View.VISIBLE
        findViewById<TextView>(R.id.secondStep).setBackgroundResource(R.drawable.greenround_shape)
        findViewById<TextView>(R.id.secondStep).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.secondStepDescription).setTextColor(resources.getColor(R.color.blueDarkTuCerveza))

        // The formatting watcher is added before setText, so the number is shown formatted; the
        // resend check below depends on that formatted length.
        userPhoneNumberConfirmationInCode?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        userPhoneNumberConfirmationInCode?.setText(phoneNumber)
        codeDigit0?.requestFocus()

        backButton?.setOnClickListener {
            UIUtility.hideKeyboard(this@SMSCodeConfirmationActivity)
            router.goBack()
        }

        // Sends only when the label text is exactly 14 characters long; \D strips every non-digit,
        // so a text with 10 digits and 4 separators reaches resendCode as 10 digits.
        resendCodeButton?.setOnClickListener {
            Log.d(TAG, "this is the phone number : " + userPhoneNumberConfirmationInCode?.text)
            val userPhone = userPhoneNumberConfirmationInCode?.text.toString()
            if (userPhone.isNotEmpty() && userPhone.length == 14) {
                val onlyNumbersUserPhone = userPhone.replace("\\D".toRegex(), "")
                presenter.resendCode(onlyNumbersUserPhone)
            }
        }

        // Every box watcher checks completeness before moving focus, and a box moves focus only
        // when it holds exactly one character. The first box has no delete listener because no box
        // comes before it.
        codeDigit0?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()

                if (codeDigit0?.text.toString().length == 1) {
                    codeDigit1?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        codeDigit1?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()

                if (codeDigit1?.text.toString().length == 1) {
                    codeDigit2?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        codeDigit1?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Acts on the key-down of a delete, before the box handles it, and returning
                    // false leaves the delete itself to the box. If this box is empty at that
                    // point, focus moves back one box and that box is cleared.
                    if (event.action == KeyEvent.ACTION_DOWN) {

                        if (codeDigit1?.text.toString().length == 0) {
                            codeDigit0?.requestFocus()
                            // Clearing fires the previous box's watcher, which sees length 0 and
                            // so does not push focus forward again.
                            codeDigit0?.setText("")
                        }

                    }
                }

                return false
            }
        })

        codeDigit2?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()

                if (codeDigit2?.text.toString().length == 1) {
                    codeDigit3?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Same back-step as box 1: a delete in an empty box 2 moves focus to box 1 and clears it.
        codeDigit2?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {

                        if (codeDigit2?.text.toString().length == 0) {
                            codeDigit1?.requestFocus()
                            codeDigit1?.setText("")
                        }
                    }
                }

                return false
            }
        })

        codeDigit3?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()

                if (codeDigit3?.text.toString().length == 1) {
                    codeDigit4?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        codeDigit3?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {

                        if (codeDigit3?.text.toString().length == 0) {
                            codeDigit2?.requestFocus()
                            codeDigit2?.setText("")
                        }
                    }
                }

                return false
            }
        })

        codeDigit4?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()

                if (codeDigit4?.text.toString().length == 1) {
                    codeDigit5?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        codeDigit4?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {

                        if (codeDigit4?.text.toString().length == 0) {
                            codeDigit3?.requestFocus()
                            codeDigit3?.setText("")
                        }
                    }
                }

                return false
            }
        })

        // The last box has no next box to move to, so it only checks completeness.
        codeDigit5?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isInputComplete()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        codeDigit5?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {

                        if (codeDigit5?.text.toString().length == 0) {
                            codeDigit4?.requestFocus()
                            codeDigit4?.setText("")
                        }
                    }
                }

                return false
            }
        })

        // Closes this screen, which brings back the screen where the number was entered.
        changeNumberButton?.setOnClickListener {
            LogEventUtility.logEvent("Click SMS Change Phone")
            finish()
        }

    }

    /**
     * editTexts is filled here, so typing or autofill before the first resume does not count
     * toward completion; re-attaching balances the detach in onStop.
     */
    override fun onResume() {
        super.onResume()
        presenter.attach(this)
        editTexts[0] = codeDigit0
        editTexts[1] = codeDigit1
        editTexts[2] = codeDigit2
        editTexts[3] = codeDigit3
        editTexts[4] = codeDigit4
        editTexts[5] = codeDigit5
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard open for code entry when the screen returns.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    override fun onStop() {
        super.onStop()
        // Dismissing here keeps the loading dialog from outliving the visible screen; the
        // presenter is attached again in onResume.
        dialog.dismiss()
        presenter.detach()
    }


    /**
     * Counts boxes from the first one and stops at the first box that is missing or does not hold
     * exactly one character. For example, with "1","2","","4","5","6" the count stops at 2, so the
     * result is false. Only a count of 6 calls validate. Because every text change runs this
     * check, editing a box while all six are full sends the code again.
     */
    private fun isInputComplete(): Boolean {
        var count: Byte = 0
        for (editText in editTexts) {
            if (editText == null || editText.text == null || editText.text.length != 1)
                break
            else
                count++
        }
        val isInputComplete = count.toInt() == editTexts.size
        Log.d(TAG, "isInputComplete::" + isInputComplete)
        if (isInputComplete)
            validate(code)

        return isInputComplete
    }

    /**
     * Joins the box texts in array order, e.g. 4,8,1,5,9,2 gives "481592". It is read only after
     * isInputComplete has seen six one-character boxes.
     */
    private val code: String
        get() {
            val stringBuilder = StringBuilder()
            for (editText in editTexts) {
                stringBuilder.append(editText?.text.toString())
            }
            return stringBuilder.toString()
        }

    /**
     * Without internet it shows a message and sends nothing; the boxes keep their text, so a later
     * edit that completes them retries. A null phone number is sent as "".
     */
    private fun validate(code: String) {
        UIUtility.hideKeyboard(this@SMSCodeConfirmationActivity)

        if (!ErrorMessagesUIHelper.isInternetAvailable(this)) {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
            return
        }

        if (isExistingCustomer) {
            presenter.confirmCode(code, phoneNumber ?: "")
        } else {
            registerPresentationModel?.let {
                presenter.confirmCodeAndGoToRegisterUser(code, phoneNumber ?: "", it)
            }

        }
    }

    /**
     * A new task is built for every schedule, because a TimerTask that has already been scheduled
     * cannot be scheduled again, and the fresh task also restarts the counter at 30.
     */
    private fun generateCounterTimerTask(): TimerTask {
        return CounterTimerTask(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        timerCounter?.cancel()
        presenter.detach()
        // Unregisters both receivers that onCreate registered.
        unregisterReceiver(smsVerificationReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDidRegisterReceiver)
    }

    override fun goToPreHome() {
        router.goToPreHome()
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    /**
     * Cancelling the old timer first keeps two tasks from ticking the same views; the new task
     * starts again from 30 and ticks at once.
     */
    override fun resetResendTimer() {
        timerCounter?.cancel()
        timerCounter = Timer()
        timerCounter?.schedule(generateCounterTimerTask(), 0, 1000)
    }

    override fun goToContinueRegister(registerPresentationModel: RegisterPresentationModel) {
        router.goToContinueRegister(registerPresentationModel)
    }

    override fun goToDeepLinkAction(action: Action) {
        router.goToDeepLinkAction(action)
    }

    override fun goToAppEntryPoint() {
        router.goToAppEntryPoint()
    }

    /**
     * The broadcast reaches every listener registered for "user-did-register", this screen's own
     * receiver included.
     */
    override fun returnToShoppingCart() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("user-did-register"))
        finish()
    }

    /**
     * This screen's own receiver gets the broadcast and finishes it, so the cart opens with the
     * current event session and this screen is removed behind it.
     */
    override fun redirectToShoppingCart() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("user-did-register"))
        val intent = Intent(this, ShoppingCartActivity::class.java)
        intent.putExtra("eventSession", EventSessionRepository.eventSession)
        UIUtility.startSubActivity(this, intent)
    }

    /**
     * Always returns a new Address; each field is read from preferences with "" as the default,
     * and if applicationContext is null every field is left null.
     */
    private fun getAddressFromPreferences(): Address? {
        val address = Address()
        val preferencesManager = applicationContext?.let { PreferencesManager(it) }
        address.address_label = preferencesManager?.getPreference(ColmappPreferences.ADDRESS_LABEL.property,"")
        address.help_delivery = preferencesManager?.getPreference(ColmappPreferences.HELP_DELIVERY.property,"")
        address.latitude = preferencesManager?.getPreference(ColmappPreferences.LATITUDE.property,"")
        address.longitude = preferencesManager?.getPreference(ColmappPreferences.LONGITUDE.property,"")
        address.street0 = preferencesManager?.getPreference(ColmappPreferences.STREET0.property,"")
        address.edificio = preferencesManager?.getPreference(ColmappPreferences.EDIFICIO.property,"")
        address.building = preferencesManager?.getPreference(ColmappPreferences.BUILDING.property,"")
        address.numero_casa = preferencesManager?.getPreference(ColmappPreferences.NUMERO_CASA.property,"")
        address.city = preferencesManager?.getPreference(ColmappPreferences.CITY.property,"")

        return address
    }
}
