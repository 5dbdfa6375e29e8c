/*
 * Shows the age confirmation as a dialog fragment. Ticking the checkbox enables and undims the
 * confirm button. The reject button dismisses without notifying anyone. The agreement text becomes
 * a link that opens the terms screen. Confirming sends an agreement update through the presenter,
 * and the loading flag stops repeat taps. userAgreementAccepted(Boolean) dismisses the dialog and,
 * on success, hands the "product" argument to the host activity, which onCreate casts to
 * AgeConfirmationDialogListener. newInstance is the way to supply that argument.
 */
package net.norlario.colmapp.clean.features.dialog.ageconfirmation

import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.user.UserUtility

open class AgeConfirmationDialog : DialogFragment(), AgeConfirmationContract.View  {

    private val presenter = AgeConfirmationPresenter()
    /**
     * Set to true on the first confirm tap and never reset here, so later taps do nothing.
     */
    private var loading: Boolean = false

    interface AgeConfirmationDialogListener {
        fun userAcceptedTermsAndConditions(product: Product?=null)

    }

    /**
     * Assigned in onCreate. The cast throws ClassCastException when the host does not implement
     * the interface, and reading this field before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: AgeConfirmationDialogListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement the callback interface
        listener = activity as AgeConfirmationDialogListener

        presenter.attach(this)
    }

    override fun userAgreementAccepted(product: Product?) {
        TODO("not implemented")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.modal_content_age_confirmation, container)
        val checkButton = v.findViewById<Button>(R.id.button_main_1)

        checkButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (!loading) {
                    loading = true
                    // Passes a newly constructed Product, not the one stored in the arguments. The
                    // customer falls back to UserUtility.getCustomer().
                    presenter.updateUserAgeAgreement(product = Product())
                }
            }
        })

        val rejceButton = v.findViewById<Button>(R.id.button_main_2)
        rejceButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Dismissal alone does not call the listener, so the host gets no callback.
                dialog?.dismiss()
            }
        })

        val agreementTextView = v.findViewById<TextView>(R.id.modalAgreementText)
        setupLicenseAgreementText(agreementTextView)



        val button = v.findViewById<CheckBox>(R.id.checkBox)

        button.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                // Enabled state and alpha both follow the checkbox. An unchecked box dims the
                // button to half opacity.
                checkButton.isEnabled=p1
                checkButton.alpha= if (p1)1.0f else 0.5f
            }

        })



        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)
        return v
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state,
     * where a plain commit would throw IllegalStateException. Any other exception is logged under
     * the given tag instead of propagating.
     */
    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        try {
            val ft: androidx.fragment.app.FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e(tag, e.message, e)
        }
    }

    /**
     * When successful is false, the dialog is only dismissed.
     */
    fun userAgreementAccepted(successful: Boolean) {
        dialog?.dismiss()
        if (successful) {
            // Passes null when the fragment was created without newInstance and so has no
            // arguments.
            listener.userAcceptedTermsAndConditions(arguments?.getParcelable("product"))
        }
    }

    /**
     * Factory method that creates the modal for the given product
     */
    companion object {
        /**
         * Lets Java callers use AgeConfirmationDialog.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(
            product: Product?
        ) = AgeConfirmationDialog().apply {
            arguments = Bundle().apply {
                // A null product is stored as null, and the listener later receives null.
                putParcelable("product", product)
            }
        }
    }



    /************************************************************************
     *                            HELPER METHODS                          **
     ************************************************************************/
    private fun setupLicenseAgreementText(licenseAgreementTextView: TextView) {
        // The HTML string resource is converted into styled text. Wrapping it in SpannableString
        // makes it mutable so a span can be attached.
        val spannableSpan = SpannableString(Html.fromHtml(getString(R.string.license_agreement_modal_text)))

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Opens the terms text from UserUtility in the HTML display screen, titled with
                // the terms string.
                UIUtility.loadHtmlDisplayActivity(
                    activity,
                    resources.getString(R.string.about_terms_and_conditions_title),
                    UserUtility.getTermsText()
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Forces the underline after the default link styling is applied.
                ds.isUnderlineText = true
            }
        }

        // The link spans from character 13 to the end. If the text is shorter than 13 characters,
        // setSpan throws IndexOutOfBoundsException.
        spannableSpan.setSpan(clickableSpan, 13, spannableSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        licenseAgreementTextView.text = spannableSpan
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        licenseAgreementTextView.movementMethod = LinkMovementMethod.getInstance()
    }
}
