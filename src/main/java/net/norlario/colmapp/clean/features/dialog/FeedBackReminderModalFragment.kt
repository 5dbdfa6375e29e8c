/*
 * Bottom sheet that reminds the user to rate a recent order. newInstance stores the texts, the
 * layout id and a nullable RecentOrder parcelable in the arguments. onCreateView takes its view
 * from the superclass and shows the order's store name. It then wires the inherited btnPositive
 * and btnNegative to feedbackReminderListener's rateOrder or rateOrderLater.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.order.RecentOrder
import net.norlario.colmapp.clean.features.dialogs.GenericBottomSheetFragment

class FeedBackReminderModalFragment : GenericBottomSheetFragment() {
    /**
     * This must be set before a tap for the choice to be reported; when it is null, the sheet
     * still dismisses.
     */
    var feedbackReminderListener: FeedbackReminderListener? = null

    companion object {
        fun newInstance(title: String, description: String, positiveButton: String, negativeButton: String, order: RecentOrder?, layoutContentId: Int = R.layout.modal_content_feedback_reminder): FeedBackReminderModalFragment {
            val fragment = FeedBackReminderModalFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("description", description)
            args.putString("positive_button", positiveButton)
            args.putString("negative_button", negativeButton)
            args.putInt("layout_content_id", layoutContentId)
            args.putParcelable("order", order)

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val colmadoNameTextView = view?.findViewById<TextView>(R.id.colmado_name)
        val recentOrder = arguments?.getParcelable<RecentOrder>("order")
        val colmadoName = recentOrder?.store
        colmadoNameTextView?.text = colmadoName

        // A null or empty store name sets the view to GONE, so it takes no space in the layout.
        if (colmadoName.isNullOrEmpty() && colmadoNameTextView != null) {
            colmadoNameTextView.visibility = View.GONE
        }
        // These listeners are set after super.onCreateView, so they replace any click listener the
        // superclass may have put on the same buttons.
        btnPositive?.setOnClickListener {
            // Without an order, neither button reports anything or dismisses, so the tap is
            // ignored.
            if (recentOrder != null) {
                feedbackReminderListener?.rateOrder(recentOrder)
                dismiss()
            }
        }
        btnNegative?.setOnClickListener {
            if (recentOrder != null) {
                feedbackReminderListener?.rateOrderLater(recentOrder)
                dismiss()
            }
        }
        return view
    }
}
