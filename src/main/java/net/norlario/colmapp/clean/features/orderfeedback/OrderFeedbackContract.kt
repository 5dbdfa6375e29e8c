/*
 * Pairs a view and a presenter for order feedback. The presenter takes order ids, a rate, the
 * answered questions and a comment, and the view renders questions, the order and navigation. View
 * also extends LoadingDialogable, and Presenter is generic over the view type it attaches to.
 */
package net.norlario.colmapp.clean.features.orderfeedback

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.Order

interface OrderFeedbackContract {
    interface View : IView, LoadingDialogable {
        fun goToMainOrHomeScreen()
        fun showFeedbackQuestions(feedbackQuestions: List<FeedbackQuestion>)
        fun showFeedbackQuestionsByRating(feedbackQuestions: List<FeedbackQuestion>)
        fun showOrder(order: Order)
    }

    interface Presenter<V : OrderFeedbackContract.View> : IPresenter<V> {
        fun sendFeedBack(orderId: String, rate: Float,
                         questions: List<FeedbackQuestion>,
                         comment: String)

        fun loadFeedbackByRating(rate: Float, orderId: String)
        fun loadOrderbyId(orderId: String)
        fun fetchFeedbackQuestions()
    }

}
