/*
 * Shows a cancel-order dialog that asks feedback questions before the order is cancelled.
 * newInstance puts the title, the button text, the Order parcelable and a content layout id into
 * the arguments. onCreateView inflates the frame and the content layout, then fills a RecyclerView
 * with the order's questions through CancelQuestionAdapter. The positive button hands the order
 * and the adapter's questions to modalListener and then dismisses. If modalListener was never set,
 * that tap only dismisses the dialog.
 */
package net.norlario.colmapp.clean.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.orders.CancelQuestionAdapter
import net.norlario.colmapp.clean.features.orders.OrderNotificationsListener
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.user.UserUtility

class CancelOrderModalFragment : DialogFragment() {

    var btnPositive: Button? = null
    var btnNegative: ImageButton? = null
    var tvTitle: TextView? = null
    var modalListener: OrderNotificationsListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cancel_order_modal, container)
        val modalContentContainer = view.findViewById<RelativeLayout>(R.id.modalContentContainer)

        val title = arguments?.getString("title")
        val description = arguments?.getString("description")
        val positiveButton = arguments?.getString("positive_button")
        // The cast throws when arguments is null, so the fragment must be created through
        // newInstance.
        val layoutContentId = arguments?.getInt("layout_content_id") as Int

        // Because a parent is given, the content layout is attached into modalContentContainer,
        // and the returned view is that container rather than the content's root.
        val contentView = inflater.inflate(layoutContentId, modalContentContainer)
        contentView?.findViewById<TextView>(R.id.modalDescription)?.text = description

        dialog?.window?.setBackgroundDrawableResource(R.drawable.modal_oval_white_with_margin)

        btnPositive = view.findViewById<Button>(R.id.btnPositive)
        btnNegative = view.findViewById<ImageButton>(R.id.btnNegative)
        // This view is looked up by the customerInStoreLabel id in the frame, and it later gets
        // the first question's text.
        tvTitle = view.findViewById<TextView>(R.id.customerInStoreLabel)
        btnPositive?.text = positiveButton

        var order : Order? = arguments?.getParcelable<Order>("order")
        var adapter : CancelQuestionAdapter? = null

        val recyclerView = view?.findViewById<RecyclerView>(R.id.CancelQuestrecyclerView).apply {
            this?.layoutManager = LinearLayoutManager(activity)
        }

        val context  = context
        if (context != null && order != null) {
            // order.response is read right after this call, which receives the two question lists
            // held by UserUtility.
            order.setResponsebyId(UserUtility.getFeedbackQuestions(), UserUtility.getFeedback_cancel_questions())
            // When the response list is empty, the title text is left as the layout set it.
            if (order.response.size > 0) {
                tvTitle?.text = order.response[0].question
            }
            // The adapter exists only when both the context and the order are present; otherwise
            // the list stays empty and the positive button does nothing.
            adapter = CancelQuestionAdapter(mCtx = context,
                                            questions = order.response,
                                            orderId = order.increment_id)
            recyclerView?.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        btnPositive?.setOnClickListener {
            // This passes the adapter's questions list as it is at the time of the tap, then
            // closes the dialog.
            if (order != null && adapter != null) {
                modalListener?.cancelOrderWithFeedBack(order = order, feedbackQuestions = adapter.questions)
                dismiss()
            }
        }

        // The close button dismisses without calling the listener.
        btnNegative?.setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {

        fun newInstance(title: String, positiveButton: String, order: Order, layoutContentId: Int = R.layout.modal_content_cancel_order): CancelOrderModalFragment {
            val fragment = CancelOrderModalFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("positive_button", positiveButton)
            args.putParcelable("order", order)
            args.putInt("layout_content_id", layoutContentId)

            fragment.arguments = args
            return fragment
        }
    }
}
