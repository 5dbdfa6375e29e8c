/*
 * Shows a confirmation modal for switching an order to a given store. newInstance packs the texts,
 * the store and a content layout id into the fragment arguments. onCreateView reads them back,
 * inflates the generic modal plus the content layout, and then wires the buttons. The positive
 * button reports the store id to modalListener without dismissing, while the negative button calls
 * onCancel and then dismisses. The caller must assign modalListener itself, because it is not part
 * of the arguments; with it null, clicks report nothing.
 */
package net.norlario.colmapp.clean.features.changestore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Colmado

class ChangeStoreModalFragment: DialogFragment() {

    var btnPositive: Button? = null
    var btnNegative: Button? = null

    var tvTitle: TextView? = null

    var modalListener: ConfirmStoreChangeListener? = null

    var store: Colmado? = null

    companion object {

        fun newInstance(title: String,
                        description: String,
                        positiveButton: String,
                        negativeButton: String,
                        store: Colmado,
                        layoutContentId: Int): ChangeStoreModalFragment {
            val fragment = ChangeStoreModalFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)
            bundle.putString("positive_button", positiveButton)
            bundle.putString("negative_button", negativeButton)
            bundle.putParcelable("store", store)
            bundle.putInt("layout_content_id", layoutContentId)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The generic modal supplies the title view, both buttons and modalContentContainer, into
        // which the caller's content layout is placed.
        val view = inflater.inflate(R.layout.generic_modal, container)

        val contentContainer = view.findViewById<RelativeLayout>(R.id.modalContentContainer)

        val title = arguments?.getString("title")
        val description = arguments?.getString("description")
        val positiveButton = arguments?.getString("positive_button")
        val negativeButton = arguments?.getString("negative_button")
        // getInt returns 0 for a missing key, so this throws only when arguments is null; without
        // layout_content_id, layoutId becomes 0.
        val layoutId: Int = arguments?.getInt("layout_content_id") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.Int")
        // Throws when arguments is null or holds no "store" entry, so every instance must come
        // from newInstance.
        store = arguments?.getParcelable("store") ?: throw TypeCastException("null cannot be cast to non-null type net.norlario.colmapp.model.entities.Colmado")


        setupUi(inflater, layoutId, contentContainer, description, view, title, negativeButton, positiveButton)
        setupEvents()

        return view
    }


    private fun setupUi(inflater: LayoutInflater, layoutId: Int, contentContainer: RelativeLayout?, description: String?, view: View, title: String?,
                        negativeButton: String?, positiveButton: String?) {

        // With a non-null root, inflate attaches the content and returns the container itself, so
        // the description lookup searches the whole container.
        val contentView = inflater.inflate(layoutId, contentContainer)

        val tvDescription = contentView?.findViewById<TextView>(R.id.modalDescription)
        tvDescription?.text = description

        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)

        btnPositive = view.findViewById(R.id.btnPositive)
        btnNegative = view.findViewById(R.id.btnNegative)

        tvTitle = view.findViewById(R.id.customerInStoreLabel)
        tvTitle?.text = title

        // A null or empty label hides its button, which lets a caller show a single-button modal.
        if (negativeButton.isNullOrEmpty()) {
            btnNegative?.visibility = View.GONE
        }

        if (positiveButton.isNullOrEmpty()) {
            btnPositive?.visibility = View.GONE
        }

        btnPositive?.text = positiveButton
        btnNegative?.text = negativeButton

    }


    /**
     * Must run after setupUi, since the button fields are null until then and the safe calls would
     * silently skip the listeners.
     */
    private fun setupEvents() {
        btnPositive?.setOnClickListener {
            // Nothing is reported if the store or its id is null; the dialog stays open for the
            // listener to close.
            store?.id?.let {
                modalListener?.onConfirm(storeId = it)
            }
        }

        btnNegative?.setOnClickListener {
            modalListener?.onCancel()
            dismiss()
        }
    }

}
