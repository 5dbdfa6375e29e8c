/*
 * Runs the coupon screen as the view side of the coupon presenter. onViewCreated builds the
 * presenter, router and progress dialog. Each onResume asks the presenter for the coupon list, but
 * only when a connection is available. The presenter then calls back into showCoupons,
 * showNoCoupon, the loading dialog methods, showMessage and couponValidated. A validated coupon is
 * sent back to the host activity as its result.
 */
package net.norlario.colmapp.clean.features.coupon

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.dto.ValidateCouponResponse
import net.norlario.colmapp.model.entities.Coupon
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class CouponFragment : BaseFragment(), CouponContract.View, CouponContract.CouponActions, CouponAdapter.OnItemClickListener {
    companion object {
        /**
         * Also passed as the result code to setResult in couponValidated.
         */
        const val APPLY_COUPON_REQUEST_CODE = 103
    }
    /**
     * The coupon that couponValidated fills with limits from the server; the safe calls turn those
     * updates into no-ops while it is null.
     */
    private var coupon : Coupon? = null
    private lateinit var presenter: CouponContract.Presenter<CouponContract.View>
    private lateinit var dialog: ProgressDialog
    private lateinit var router: CouponContract.Router

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached here and detached in onDestroyView; its callbacks assume the view
        // exists, since they call requireView().
        presenter = CouponPresenter()
        presenter.attach(this)
        // The double-bang throws if no activity is attached, which does not happen during
        // onViewCreated.
        router = CouponRouter(activity!!)
        // The lateinit dialog must be set here, before onResume can trigger showLoadingDialog;
        // onDestroyView and hideLoadingDialog also depend on it.
        dialog = setUpProgressDialog()
        setupViews()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.REEDEM_COUPON)
    }

    override fun onResume() {
        super.onResume()
        // Running in onResume refreshes the list each time the screen comes back to the
        // foreground, not only on first creation.
        loadCoupons()
    }

    override fun onDestroyView() {
        presenter.detach()
        // The dialog is dismissed before super.onDestroyView so it does not stay on screen after
        // the view is gone.
        hideLoadingDialog()
        super.onDestroyView()
    }

    private fun setUpProgressDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(activity)
        // The dialog is non-cancelable and ignores outside touches, so only hideLoadingDialog can
        // close it.
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setMessage(getString(R.string.loading_dialog_label))
        return progressDialog
    }

    private fun loadCoupons() {
        // With no context (a detached fragment) nothing is loaded and no message is shown.
        context?.let {
            if(ErrorMessagesUIHelper.isInternetAvailable(it)) {
                presenter.getCouponList()
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(it)
            }
        }
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.CuponesHistoricosRecycleViewr).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<CustomTextView>(R.id.toolbarNoBackTitle).text = getString(R.string.coupon_screen_title)
    }

    override fun showCoupons(coupons: List<Coupon>) {
        // The code input is cleared on every list refresh, so a code that was just entered does
        // not stay in the field.
        requireView().findViewById<TextInputEditText>(R.id.couponInputText)?.text?.clear()
        // An empty list shows the empty_state layout and a non-empty one hides it, which undoes an
        // earlier showNoCoupon.
        requireView().findViewById<LinearLayout>(R.id.empty_state).visibility = if(coupons.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on every refresh; this fragment serves as both the coupon-action
        // handler and the item-click listener.
        val adapterCoupons =  CouponAdapter(activity!!, coupons, this, this)
        requireView().findViewById<RecyclerView>(R.id.CuponesHistoricosRecycleViewr).adapter = adapterCoupons
    }

    override fun showNoCoupon() {
        requireView().findViewById<LinearLayout>(R.id.empty_state).visibility = View.VISIBLE
    }

    override fun sendCouponResult(couponCode: String) {
        router.sendCouponResult(couponCode)
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun hideLoadingDialog() {
        dialog.dismiss()
    }

    override fun showMessage(message: String, action : () -> Unit) {
        // The action runs only when the alert fires its callback; the callback's arguments map is
        // ignored.
        UIUtility.showAlertWithoutTheme(activity, message, getString(R.string.alert_label_information), object : Callback{
            override fun execute(arguments: MutableMap<String, Any>) {
                action.invoke()
            }
        })
    }

    override fun checkCoupon(couponCode: String, isCheckIn: Boolean) {
        // Uses the same connectivity gate as loadCoupons, so offline attempts never reach the
        // presenter.
        context?.let {
            if(ErrorMessagesUIHelper.isInternetAvailable(it)) {
                presenter.checkCoupon(couponCode, isCheckIn)
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(it)
            }
        }
    }

    override fun couponValidated(response: ValidateCouponResponse) {
        coupon?.min = response.min
        coupon?.max = response.max
        coupon?.type = response.type
        coupon?.balance = response.balance

        val resultIntent = Intent().apply {
            putExtra("coupon", coupon)
        }
        // This only sets the result; closing the activity is left to other code.
        activity?.setResult(APPLY_COUPON_REQUEST_CODE, resultIntent)
    }

    override fun intemClicked(coupon: Coupon) {

    }
}
