/*
 * Shows a reusable dialog with a title, a description, up to two buttons and a content layout
 * chosen by the caller. newInstance packs the texts and layout id into the arguments bundle.
 * onCreateView reads them back, builds the shell and content in setupUi, then wires clicks in
 * setupEvents. setupUi fills the button fields and setupEvents reads them, so that order must
 * hold. Clicks go to the hosting activity, which onCreate takes as the ModalListener.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import kotlin.TypeCastException
import net.norlario.colmapp.R

open class GenericModalFragment : DialogFragment() {

    var tvTitle: TextView? = null
    var btnPositive: Button? = null
    var btnNegative: Button? = null
    var modalListener: ModalListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The hosting activity must implement ModalListener: a non-null activity of another type
        // makes this cast throw, while a null activity leaves the listener null so clicks notify
        // nobody.
        modalListener = activity as ModalListener?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.generic_modal, container)

        val contentContainer = view.findViewById<RelativeLayout>(R.id.modalContentContainer)

        val title = arguments?.getString(TITLE)
        val description = arguments?.getString(DESCRIPTION)
        val positiveButton = arguments?.getString(POSITIVE_BUTTON)
        val negativeButton = arguments?.getString(NEGATIVE_BUTTON)
        val contentViewId = arguments?.getInt(LAYOUT_CONTENT_ID)

        // Without an arguments bundle the layout id is null and this throws, so instances should
        // come from newInstance.
        setupUi(inflater, contentViewId ?: throw TypeCastException("null cannot be cast to non-null type kotlin.Int"), contentContainer, description, view, title, negativeButton, positiveButton)
        setupEvents()

        return view
    }

    private fun setupUi(inflater: LayoutInflater, layoutId: Int,
                        contentContainer: RelativeLayout?, description: String?, view: View,
                        title: String?, negativeButton: String?, positiveButton: String?) {
        // With a non-null container the content layout is attached into it and the container
        // itself is returned, so the description lookup searches the container's children.
        val contentView: View? = inflater.inflate(layoutId, contentContainer)
        val tvDescription = contentView?.findViewById<TextView>(R.id.modalDescription)
        tvDescription?.text = description

        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)

        btnPositive = view.findViewById<Button>(R.id.btnPositive)
        btnNegative = view.findViewById<Button>(R.id.btnNegative)
        tvTitle = view.findViewById<TextView>(R.id.customerInStoreLabel)
        tvTitle?.text = title

        // A null or empty label hides the button; for example, passing "" as negativeButton to
        // newInstance yields a one-button dialog.
        if(negativeButton == null || negativeButton.isEmpty()) {
            btnNegative?.visibility = View.GONE
        }

        if(positiveButton == null || positiveButton.isEmpty()) {
            btnPositive?.visibility = View.GONE
        }


        btnPositive?.text = positiveButton
        btnNegative?.text = negativeButton
    }

    /**
     * Adds the dialog through its own transaction with commitAllowingStateLoss, so showing it
     * after the host saved its state does not throw; any exception raised here is logged under the
     * tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            var ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch ( e: Exception ){
            Log.e(tag, e.message, e)
        }
    }

    /**
     * The click handlers only notify the listener and never dismiss the dialog; the button fields
     * stay null until setupUi has run.
     */
    private fun setupEvents() {
        btnPositive?.setOnClickListener {
            modalListener?.onModalPositiveButtonClicked()
        }

        btnNegative?.setOnClickListener {
            modalListener?.onModalNegativeButtonClicked()
        }
    }

    companion object {
        private val TITLE = "title"
        private val DESCRIPTION = "description"
        private val POSITIVE_BUTTON = "positive_button"
        private val NEGATIVE_BUTTON = "negative_button"
        private val LAYOUT_CONTENT_ID = "layout_content_id"

        fun newInstance(title: String, description: String, positiveButton: String, negativeButton: String, layoutContentId: Int): GenericModalFragment {
            val fragment = GenericModalFragment()
            val args = Bundle()

            args.putString(TITLE, title)
            args.putString(DESCRIPTION, description)
            args.putString(POSITIVE_BUTTON, positiveButton)
            args.putString(NEGATIVE_BUTTON, negativeButton)
            args.putInt(LAYOUT_CONTENT_ID, layoutContentId)

            fragment.arguments = args
            return fragment
        }
    }
}
