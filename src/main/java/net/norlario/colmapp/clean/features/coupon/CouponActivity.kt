/*
 * Shows the user's coupons, lets them add a coupon by code, and returns a tapped, validated coupon
 * to the calling screen. onCreate attaches a presenter to this view and creates a router. Each
 * onResume asks the presenter for the list when the device is online. The presenter answers
 * through showCoupons, showNoCoupon, couponValidated and the loading and message callbacks.
 * Tapping a card stores it in `coupon` and has the presenter check its code. couponValidated then
 * fills that stored coupon from the response and finishes with it as the result. The isReadOnly
 * extra hides the entry section and is copied onto every listed coupon.
 */
package net.norlario.colmapp.clean.features.coupon

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class CouponActivity : BaseActivity(), CouponContract.View, CouponContract.CouponActions, CouponAdapter.OnItemClickListener {
    companion object {
        /**
         * Used as the result code passed to setResult when a validated coupon is sent back.
         */
        const val APPLY_COUPON_REQUEST_CODE = 103
    }

    private lateinit var  presenter: CouponContract.Presenter<CouponContract.View>
    private lateinit var  router: CouponContract.Router
    /**
     * A single non-cancelable dialog is built in onCreate and reused for every request. It is
     * shown and hidden through the loading callbacks, and dismissed only in onDestroy.
     */
    private lateinit var dialog : ProgressDialog
    /**
     * Read from the intent on each resume. It is then pushed onto every coupon in showCoupons so
     * the cards can follow it.
     */
    private var readOnly = false
    /**
     * The card tapped last, which couponValidated fills and returns. If no card was tapped, the
     * field updates are skipped and the "coupon" extra is null.
     */
    private var coupon: Coupon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CouponPresenter()
        presenter.attach(this)
        router  =   CouponRouter(this)
        dialog  =   setUpProgressDialog()
        // The layout must be set before setupViews, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_coupon)
        setupViews()

        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.REEDEM_COUPON)
    }

    override fun onDestroy() {
        presenter.detach()
        // Dismisses the non-cancelable dialog in case a request is still loading when the screen is
        // destroyed.
        dialog.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This is read in onResume rather than onCreate, so the flag and a fresh coupon list are
        // applied again each time the screen returns to the foreground.
        readOnly = intent.getBooleanExtra("isReadOnly", false)
        if (readOnly) {
            val rootCouponEdit = findViewById<LinearLayout>(R.id.rootCouponEdit)
            rootCouponEdit.visibility = View.GONE
        }
        loadCoupons()
    }

    private fun setUpProgressDialog(): ProgressDialog {
        val progressDialog =  ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(getString(R.string.loading_dialog_label))
        return progressDialog
    }

    /**
     * When offline, no request is made; the user gets the no-internet message and the list keeps
     * its previous contents.
     */
    private fun loadCoupons() {
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            presenter.getCouponList()
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    private fun setupViews() {
        val tvTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        tvTitle.text = resources.getString(R.string.coupon_screen_title)

        val recyclerView = findViewById<RecyclerView>(R.id.CuponesHistoricosRecycleViewr)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            finish()
        }
        val couponInputText = findViewById<TextInputEditText>(R.id.couponInputText)
        // `+=` builds a new array from the existing filters plus AllCaps, so any filters set in
        // the layout are kept. For example, typing "abc12" shows "ABC12".
        couponInputText.filters += InputFilter.AllCaps()
        val addCouponButton = findViewById<Button>(R.id.addCoupon)
        addCouponButton.setOnClickListener {
            val text = couponInputText.text.toString()
            // An empty field shows an alert with a no-op action and sends nothing. Text made only
            // of spaces is not empty and is sent as typed.
            if (text.isEmpty()) {
                showMessage("Debe de escribir el código promocional.") {}
                return@setOnClickListener
            }
            if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                presenter.assignCoupon(text)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }
        // When the field loses focus with text in it, any error on the field is cleared; an empty
        // field keeps its error.
        couponInputText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (couponInputText.text != null && couponInputText.text!!.isNotEmpty()) {
                    couponInputText.error = null
                }
            }
        }
    }
    /**
     * The input is cleared and the empty-state view is reset on every load, and that view is shown
     * again only for an empty list. A new adapter replaces the old one on each call.
     */
    override fun showCoupons(coupons: List<Coupon>) {
        val textInput = findViewById<TextInputEditText>(R.id.couponInputText)
        textInput?.text?.clear()
        val titleNoCoupons = findViewById<LinearLayout>(R.id.empty_state)
        titleNoCoupons.visibility = View.GONE
        if (coupons.isEmpty()) {
            titleNoCoupons.visibility = View.VISIBLE
        }
        coupons.forEach { it.readOnly = readOnly }
        // This activity is passed as both the CouponActions and the item click listener, so card
        // actions come back to checkCoupon and intemClicked below.
        val adapter = CouponAdapter(  this, coupons, this,  this)
        val recyclerView =  findViewById<RecyclerView>(R.id.CuponesHistoricosRecycleViewr)
        recyclerView.adapter = adapter
    }

    override fun showNoCoupon() {
        val titleNoCoupons = findViewById<LinearLayout>(R.id.empty_state)
        titleNoCoupons.visibility = View.VISIBLE
    }

    override fun sendCouponResult(couponCode: String ) {
        router.sendCouponResult(couponCode )
    }

    override fun showLoadingDialog() =   dialog.show()

    /**
     * hide() keeps the dialog so it can be shown again; dismiss() happens in onDestroy.
     */
    override fun hideLoadingDialog() = dialog.hide()

    override fun showMessage(message: String, action: () -> Unit) =
        UIUtility.showAlertWithoutTheme(
            this,
            message,
            getString(R.string.alert_label_information),
            Callback { action() })

    override fun checkCoupon(couponCode: String, isCheckIn: Boolean) {
        if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
            presenter.checkCoupon(couponCode, isCheckIn)
        } else {
            ErrorMessagesUIHelper.showNoInternetMessage(this)
        }
    }

    override fun intemClicked(coupon: Coupon) {
        this.coupon = coupon
        // A tap always checks with isCheckIn false and, unlike checkCoupon, calls the presenter
        // without a connectivity check.
        presenter.checkCoupon(coupon.code, false)
    }

    /**
     * The validation response overwrites min, max, type, balance and not_products on the tapped
     * coupon. The coupon is then returned in the "coupon" extra and the screen closes.
     */
    override fun couponValidated(response: ValidateCouponResponse) {
        this.coupon?.min = response.min
        this.coupon?.max = response.max
        this.coupon?.type = response.type
        this.coupon?.balance = response.balance
        this.coupon?.not_products = response.not_products

        val intent = Intent()
        intent.putExtra("coupon", this.coupon)
        setResult(APPLY_COUPON_REQUEST_CODE, intent)
        finish()
    }
}
