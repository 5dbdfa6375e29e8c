/*
 * Shows a bottom sheet whose title, HTML description, button labels and inner content layout come
 * from arguments packed by newInstance. onCreateView inflates the outer sheet and places the
 * chosen content layout inside its container. It then fills in the texts and wires the buttons to
 * bottomSheetListener. The listener is read on each click, so it can be assigned after the sheet
 * is shown; while it is null, taps do nothing.
 */
package net.norlario.colmapp.clean.features.dialogs

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import net.norlario.colmapp.R

open class GenericBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * The argument keys written here must match the ones read in onCreateView. The content
         * layout defaults to the address confirmation content.
         */
        fun newInstance(
            title: String,
            description: String,
            positiveButton: String,
            negativeButton: String,
            layoutContentId: Int = R.layout.modal_content_confirm_address
        ): GenericBottomSheetFragment {
            val fragment = GenericBottomSheetFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("description", description)
            args.putString("positive_button", positiveButton)
            args.putString("negative_button", negativeButton)
            args.putInt("layout_content_id", layoutContentId)
            fragment.arguments = args
            return fragment
        }
    }

    var btnPositive: Button? = null
    var btnNegative: Button? = null
    var tvTitle: TextView? = null
    var bottomSheetListener: BottomSheetListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.generic_bottom_sheet, container)
        val relativeLayout = view.findViewById<RelativeLayout>(R.id.bottomSheetContainer)

        val title = arguments?.getString("title")
        val description = arguments?.getString("description")
        val positiveButtonTitle = arguments?.getString("positive_button")
        val negativeButtonTitle = arguments?.getString("negative_button")
        // getInt yields 0 for a missing key. If no arguments were set, the null cast to Int
        // throws, so the fragment must be created through newInstance.
        val layoutContentId = arguments?.getInt("layout_content_id") as Int

        // Inflamos el layout que tendra nuestro contenido personalizable
        val contentView = inflater.inflate(layoutContentId, relativeLayout)

        // Manejamos los textos segun el template de la vista externa dependiendo de la logica
        val tvDescription = contentView?.findViewById<TextView>(R.id.modalDescription)
        // The description is parsed as HTML. If the content layout has no modalDescription view,
        // the lookup gives null and no text is set.
        tvDescription?.text = Html.fromHtml(description)

        btnPositive = view.findViewById<Button>(R.id.btn_generic_bottom_positive)
        btnNegative = view.findViewById<Button>(R.id.btn_generic_bottom_negative)
        tvTitle = view.findViewById<TextView>(R.id.tv_generic_bottom_title)

        tvTitle?.text = title
        btnPositive?.text = positiveButtonTitle
        btnNegative?.text = negativeButtonTitle

        // Must run after the buttons are looked up above, otherwise no click listeners get
        // attached.
        setupEvents()

        return view
    }

    private fun setupEvents() {
        btnPositive?.setOnClickListener { _ ->
            bottomSheetListener?.onBottomSheetPositiveButtonClicked()
        }
        btnNegative?.setOnClickListener { _ ->
            bottomSheetListener?.onBottomSheetNegativeButtonClicked()
        }
    }
}
