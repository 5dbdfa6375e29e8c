/*
 * Dialog that asks for an overall star rating. newInstance stores the title, the description, the
 * button texts and the content layout id. onCreateView inflates the general_feedback_modal frame,
 * attaches the content layout, fills in the texts and calls setupEvents to wire the buttons to
 * generalFeedBackListener. The positive button sends the current rating, and the negative one asks
 * to rate later. Both buttons dismiss whether or not a listener is set.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import net.norlario.colmapp.R

class GeneralFeedBackModalFragment : DialogFragment() {

    var btnPositive: Button? = null
    var btnNegative: Button? = null
    var tvTitle: TextView? = null
    var ratingBar: RatingBar? = null
    var generalFeedBackListener: GeneralFeedbackListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.general_feedback_modal, container)
        val modalContentContainer = view.findViewById<RelativeLayout>(R.id.modalContentContainer)

        val title = arguments?.getString("title")
        val description = arguments?.getString("description")
        val positiveButton = arguments?.getString("positive_button")
        val negativeButton = arguments?.getString("negative_button")
        // The cast throws when arguments is null, so the fragment must be built through
        // newInstance.
        val layoutContentId = arguments?.getInt("layout_content_id") as Int

        // With a parent given, the content layout is attached inside modalContentContainer, and
        // the returned view is that container.
        val contentView = inflater.inflate(layoutContentId, modalContentContainer)
        contentView?.findViewById<TextView>(R.id.modalDescription)?.text = description

        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)

        btnPositive = view.findViewById(R.id.btnPositive)
        btnNegative = view.findViewById(R.id.btnNegative)
        tvTitle = view.findViewById(R.id.customerInStoreLabel)
        ratingBar = view.findViewById(R.id.generalFeedbackRatingBar)

        tvTitle?.text = title
        btnPositive?.text = positiveButton
        btnNegative?.text = negativeButton
        // setupEvents has to run after the lookups above, because it reads the fields they fill.
        setupEvents()
        return view
    }

    private fun setupEvents(){
        btnPositive?.setOnClickListener {
            // A missing rating bar sends 0f.
            generalFeedBackListener?.sendRate(ratingBar?.rating ?: 0f)
            dismiss()
        }

        btnNegative?.setOnClickListener {
            generalFeedBackListener?.rateLater()
            dismiss()
        }

        // Rounds partial star selections up to the next whole star
        ratingBar?.setOnRatingBarChangeListener({ ratingBar, rating, fromUser ->
            val roundedRating = Math.ceil(rating.toDouble()).toFloat()
            // For example, 2.5 becomes 3.0, 3.0 stays 3.0, and 0 stays 0. fromUser is ignored, so
            // ratings set in code are rounded too. If this set triggers the listener again, the
            // value is already whole and ceil leaves it unchanged.
            this.ratingBar?.rating = roundedRating
        })
    }

    companion object {

        fun newInstance(title: String,
                        description: String,
                        positiveButton: String,
                        negativeButton: String,
                        layoutContentId: Int): GeneralFeedBackModalFragment {
            val fragment = GeneralFeedBackModalFragment()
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
}
