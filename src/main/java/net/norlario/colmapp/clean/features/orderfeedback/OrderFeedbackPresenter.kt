/*
 * Drives the order feedback screen. It loads feedback questions and a single order through the
 * interactors on an IO thread and hands the results to the view on the main thread. It filters
 * cached questions by star rating and submits the rating with the chosen answers. Each network
 * call shows the loading dialog first and hides it on both success and error. Every subscription
 * goes into one CompositeDisposable, which cleanDisposables empties.
 */
package net.norlario.colmapp.clean.features.orderfeedback

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.base.Constants
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.entities.FeedbackQuestion
import net.norlario.colmapp.model.entities.RateOrder
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.user.UserUtility
import kotlin.collections.mapOf
import kotlin.text.toFloatOrNull

class OrderFeedbackPresenter(val orderBroadcastSender: OrderBroadcastSender) : BasePresenter<OrderFeedbackContract.View>(),
    OrderFeedbackContract.Presenter<OrderFeedbackContract.View> {

    private val ordersInteractor: OrdersInteractor = OrdersInteractor()
    private val settingsInteractor: SettingsInteractor = SettingsInteractor()
    private val TAG: String = OrderFeedbackPresenter::class.java.name
    /**
     * Holds every subscription made here. clear() disposes them but leaves the container usable,
     * so the presenter can subscribe again after cleanDisposables.
     */
    private val disposables = CompositeDisposable()
    private val eventLogger = EventLoggerImpl(ColmappApplication.application)

    override fun fetchFeedbackQuestions() {
        view?.showLoadingDialog()
        disposables.add(settingsInteractor.fetchFeedbackQuestions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<SettingsInteractor.Output>() {
                override fun onSuccess(t: SettingsInteractor.Output) {
                    view?.hideLoadingDialog()
                    // The emitted output is ignored; the questions shown are read from
                    // UserUtility.
                    view?.showFeedbackQuestions(UserUtility.getFeedbackQuestions())
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    Log.e(TAG, "Error trying to get feedback questions")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            })
        )
    }

    override fun loadOrderbyId(orderId: String) {

        view?.showLoadingDialog()
        disposables.add(ordersInteractor.getOrderDetailsWithId(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {

                override fun onSuccess(t: OrdersInteractor.OrderOutput) {

                    view?.hideLoadingDialog()
                    val myOrder = t.order

                    // A null order ends the success path without showing anything or sending the
                    // broadcast; the dialog is already hidden by then.
                    myOrder?.let { order ->
                        order.setNeedRefresh(false)
                        // An order already in the cached list is replaced at its position, and
                        // otherwise appended, so the list holds it only once.
                        if (OrdersUtility.getOrderPositionById(orderId) != -1) {
                            OrdersUtility.updateOrder(order,
                                OrdersUtility.getOrderPositionById(orderId))
                        } else {
                            OrdersUtility.getOrders().add(order)
                        }

                        val hasSignature: HashMap<String, Boolean> = HashMap()
                        hasSignature["success"] = true

                        view?.showOrder(order)

                        // The broadcast is sent only after the view has received the order.
                        orderBroadcastSender.sendStatusChangeBroadCast("")
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    Log.e(TAG, "Error trying to get Orders")
                    FirebaseCrashlytics.getInstance().recordException(e)

                    val hasCheckIn: HashMap<String, Boolean> = HashMap()
                    hasCheckIn["fail"] = true

                }
            })
        )
    }

    /**
     * Runs synchronously on cached data, with no network call or loading dialog.
     */
    override fun loadFeedbackByRating(rate: Float, orderId: String) {
        val questionsFilteredList: MutableList<FeedbackQuestion> = mutableListOf()
        // A question matches when any of its pregunta_rating strings parses to a float equal to
        // rate. Text that does not parse counts as 1, so "x" matches a rate of 1.0. With ["4","5"]
        // and rate 5f, break stops at "5" and the question is added once.
        SettingsRepository.feedbackQuestions?.forEach { question ->
            for (ratingString in question.pregunta_rating) {
                val ratingFloat = ratingString.toFloatOrNull() ?: 1f
                if (ratingFloat == rate) {
                    questionsFilteredList.add(question)
                    break
                }
            }
        }
        // The order is looked up by increment id. If none is found, nothing is built or shown.
        val selectedOrder = OrdersUtility.getOrderByIncrementId(orderId)
        if (selectedOrder != null) {
            // Checked-in orders are given the check-in rating question set, and all others the
            // regular one.
            val questionsRate = if (selectedOrder.checkin) {
                SettingsRepository.feedbackRateCheckinQuestions
            } else {
                SettingsRepository.feedbackRateQuestions
            }
            selectedOrder.setResponsebyId(questionsFilteredList, questionsRate)
        }
        // The view is updated only when setResponsebyId left a non-null response.
        selectedOrder?.takeIf {
            it.response != null
        }?.let {
            view?.showFeedbackQuestionsByRating(it.response)
        }
    }

    override fun sendFeedBack(
        orderId: String,
        rate: Float,
        questions: List<FeedbackQuestion>,
        comment: String,
    ) {

        view?.showLoadingDialog()
        val itemRequest = BaseRequest(data = RateOrder())
        // orderId must be decimal integer text, otherwise parseInt throws before the request is
        // built.
        itemRequest.data?.order_id = Integer.parseInt(orderId)
        // The attached view must be an OrderFeedbackActivity, or this cast throws. It is captured
        // here for the feedback log in onSuccess.
        val context = view as OrderFeedbackActivity

        // Below the top rating only the selected answer of each question is sent: the one whose
        // position equals select_answer is marked, and the questions keep all their answers.
        if (rate != Constants.MAX_RATE) {
            // For example, with three answers and select_answer 1, only the answer at index 1 ends
            // up selected.
            questions.forEach { question->
                question.answers.forEachIndexed { index, answer ->
                    answer.isSelected = index == question.select_answer
                }
            }
        }

        itemRequest.data?.questions = questions
        itemRequest.data?.rating = rate
        itemRequest.data?.comment = comment
        // The rating is logged before the request, so it is recorded even when submission fails.
        eventLogger.logRating(rate)
        disposables.add(ordersInteractor.rateOrder(itemRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.BooleanOutput>() {

                override fun onSuccess(output: OrdersInteractor.BooleanOutput) {
                    view?.hideLoadingDialog()
                    // When the server answers false, the dialog is hidden but the screen stays
                    // open with no navigation.
                    if (output.isSuccess) {
                        // The rate is sent as text, so 4f becomes "4.0".
                        LogEventUtility.logEvent("fb_mobile_complete_registration",
                            mapOf("Order ID" to orderId, "Back from Cart" to "$rate"))
                        LogEventUtility.logOrderFeedBack(orderId, context)
                        view?.goToMainOrHomeScreen()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingDialog()
                    e.printStackTrace()
                    Log.e(TAG, e.message)
                }
            })
        )
    }

    /**
     * Disposing pending calls stops their callbacks from reaching a view that is going away.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }
}
