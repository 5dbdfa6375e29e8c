/*
 * Keeps two records in SharedPreferences as Gson JSON: a stack of recent orders waiting for a
 * rating, and a GeneralFeedBack record that decides when a general feedback prompt appears.
 * saveOrderPendingOfFeedBack replaces the stack with a single order and broadcasts
 * "order-feedback". getLastOrderPendingOfFeedBack pops orders, refreshing each one with blocking
 * OrdersInteractor fetches, until it finds one with no rate, then writes the shortened stack back.
 * The general feedback methods each read the record, change showable, strikes or remainingOrders,
 * and write it back, doing nothing when no record is stored. scheduleGeneralFeedback enqueues a
 * GeneralFeedBackWorker three days ahead, guarded by a preferences flag that it then sets.
 */
package net.norlario.colmapp.clean.data.source.local

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Stack
import java.util.concurrent.TimeUnit

import net.norlario.colmapp.clean.data.models.feedback.GeneralFeedBack
import net.norlario.colmapp.clean.data.models.order.RecentOrder
import net.norlario.colmapp.clean.features.home.GeneralFeedBackWorker
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.utils.date.DateUtility
import net.norlario.colmapp.utils.orders.OrdersUtility

object PendingFeedBackHandler {

    private val TAG = javaClass.name
    /**
     * Value that resetOrdersCountToShowGeneralFeedback puts into remainingOrders; each call to
     * decreaseOrdersCountToShowGeneralFeedBack lowers it by one.
     */
    private val ORDERS_TO_SHOW_GENERAL_FEEDBACK = 5

    // Pending of feedback

    fun getLastOrderPendingOfFeedBack(context: Context) : RecentOrder? {

        // Obtener stack de objetos RecentOrder de SharedPreferences
        val ordersPendingOfFeedback = getOrdersPendingOfFeedbackFromPreferences(context)

        // Obtener el último elemento de Stack. Es importante tener en cuenta cuando la pila está vacía
        val lastOrderPendingOfFeedBack = getLastNotRatedOrder(ordersPendingOfFeedback)

        // Guardar valor del stack en SharedPreferences
        saveOrdersPendingOfFeedbackToPreferences(context, ordersPendingOfFeedback)

        // Popped orders are never pushed back, so the returned order and any rated orders above it
        // leave storage. For example, with stack [A, B, C] where C is rated, the call returns B
        // and stores [A].
        return lastOrderPendingOfFeedBack
    }


    /**
     * Recurses once for each rated order on top of the stack and returns null when the stack runs
     * out.
     */
    private fun getLastNotRatedOrder(ordersPendingOfFeedback: Stack<RecentOrder>) : RecentOrder? {

        if(!ordersPendingOfFeedback.isEmpty()) {

            // Se actualizan los datos de la orden con datos completos
            val recentOrder = ordersPendingOfFeedback.pop()
            // Each popped order costs two getOrder fetches, one here and one in isRated, and
            // blockingGet holds the calling thread until each completes.
            updateOrderData(recentOrder)

            // Requires a non-null id, because the !! throws on null even though updateOrderData
            // tolerates one.
            return if(!isRated(recentOrder.id!!))
                recentOrder
            else

                // Obtener el valor siguiente del stack hasta que se encuentre alguno que no ha sido calificado
                getLastNotRatedOrder(ordersPendingOfFeedback)
        }

        return null
    }


    private fun updateOrderData(recentOrder: RecentOrder) {

        val ordersInteractor = OrdersInteractor()

        // A null id skips the fetch, so order stays null and the fields below take their fallback
        // values.
        val orderOutput = recentOrder.id?.let { ordersInteractor.getOrder(it).blockingGet() }
        val order = orderOutput?.order

        // Se almacena o actualiza el registro de Orden
        OrdersUtility.AddOrder(orderOutput?.order)

        val created_at = order?.created_at ?: ""

        recentOrder.date = DateUtility.getDateFormatted(DateUtility.getDate(created_at), "dd/MM/yyyy")
        recentOrder.time = DateUtility.getTime(created_at)
        // Missing fields fall back to empty strings, and the amount falls back to "0.00".
        recentOrder.address = order?.order_address ?: ""
        recentOrder.incrementId = order?.increment_id  ?: ""
        recentOrder.amount = order?.grand_total ?: "0.00"
        recentOrder.store = order?.colmado_name ?: ""
    }


    private fun isRated(orderId: String): Boolean {
        val order  = (OrdersInteractor().getOrder(orderId).blockingGet()).order
        // An order counts as rated only when its rate is non-empty. A null order or null rate
        // counts as not rated.
        return order?.rate?.isNotEmpty() ?: false
    }


    fun saveOrderPendingOfFeedBack(context: Context, recentOrder: RecentOrder) {

        // Obtener stack de objetos RecentOrder de SharedPreferences
        val ordersPendingOfFeedback = getOrdersPendingOfFeedbackFromPreferences(context)

        // After this call the stack holds only this one order, and earlier pending orders are
        // dropped.
        ordersPendingOfFeedback.clear()

        // Agregar objeto al Stack
        ordersPendingOfFeedback.push(recentOrder)

        // Guardar valor del stack en SharedPreferences
        saveOrdersPendingOfFeedbackToPreferences(context, ordersPendingOfFeedback)

        // Sent after the save, so local receivers for the "order-feedback" action read the new
        // order from preferences.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("order-feedback"))
    }


    private fun saveOrdersPendingOfFeedbackToPreferences(context: Context, ordersPendingOfFeedback: Stack<RecentOrder>) {
        val json = Gson().toJson(ordersPendingOfFeedback)

        // Guardar stack en SharedPreferences
        PreferencesManager(context).saveOrdersPendingOfFeedback(json)
    }


    private fun getOrdersPendingOfFeedbackFromPreferences(context: Context) : Stack<RecentOrder> {
        val ordersFromJson = PreferencesManager(context).getOrdersPendingOfFeedbackAsJson()

        val gson = Gson()
        var ordersPendingOfFeedback = Stack<RecentOrder>()
        if (!ordersFromJson.isNullOrEmpty()) {
            // The TypeToken tells Gson to build the elements as RecentOrder. Null or empty JSON
            // leaves the empty stack created above.
            ordersPendingOfFeedback = gson.fromJson<Stack<RecentOrder>>(ordersFromJson, object : TypeToken<Stack<RecentOrder>>() {}.type)
        }

        return ordersPendingOfFeedback
    }


    // General feedback

    fun isGeneralFeedbackShowable(context: Context) : Boolean {

        val generalFeedBack = getGeneralFeedback(context)

        return generalFeedBack?.let {
            // All three conditions must hold. For example, showable = true, strikes = 2 and
            // remainingOrders = 0 gives true, while remainingOrders = -1 gives false. A missing
            // record also gives false.
            it.showable && it.strikes > 0 && it.remainingOrders == 0
        } ?: false
    }


    fun saveGeneralFeedbackShowability(context: Context, showability: Boolean) {

        val generalFeedBack = getGeneralFeedback(context)

        // Does nothing when no record is stored, because none of these update methods creates one.
        generalFeedBack?.let {
            generalFeedBack.showable = showability
            saveGeneralFeedBackToPreferences(context, generalFeedBack)
        }
    }


    fun hideGeneralFeedbackPermanently(context: Context) {

        val generalFeedBack = getGeneralFeedback(context)

        generalFeedBack?.let {
            it.showable = false
            it.strikes = 0
            // -1 is the value that decreaseOrdersCountToShowGeneralFeedBack checks for, so
            // counting never turns showable back on.
            it.remainingOrders = -1

            saveGeneralFeedBackToPreferences(context, generalFeedBack)
        }
    }


    fun saveGeneralFeedBackToPreferences(context: Context, generalFeedBack: GeneralFeedBack) {
        val json = Gson().toJson(generalFeedBack)
        PreferencesManager(context).saveGeneralFeedback(json)
    }


    private fun getGeneralFeedback(context: Context) : GeneralFeedBack? {
        val generalFeedbackAsJson = PreferencesManager(context).getGeneralFeedbackAsJson()

        val gson = Gson()
        return if (!generalFeedbackAsJson.isNullOrEmpty()) {
            gson.fromJson<GeneralFeedBack>(generalFeedbackAsJson, object : TypeToken<GeneralFeedBack>() {}.type)
        }else {
            null
        }
    }


    fun decreaseOrdersCountToShowGeneralFeedBack(context: Context) {

        val generalFeedBack = getGeneralFeedback(context)

        generalFeedBack?.let {

            // Reaching zero and turning showable on take separate calls. For example, with
            // remainingOrders = 1 and strikes = 2, the first call lowers it to 0 and the second
            // call sets showable.
            if(it.remainingOrders > 0) {
                generalFeedBack.remainingOrders--
            }

            // Si las ordenes restantes se acabaron y quedan strikes,
            // ya se puede volver a mostrar el feedback general
            else if (it.remainingOrders != -1 && it.strikes > 0){
                generalFeedBack.showable = true
            }

            saveGeneralFeedBackToPreferences(context, generalFeedBack)
        }

    }



    fun decreaseGeneralFeedbackStrike(context: Context) {
        val generalFeedBack = getGeneralFeedback(context)

        generalFeedBack?.let {

            if(it.strikes > 0) {
                generalFeedBack.strikes--
            }

            // Checked after the decrement, so strikes going from 1 to 0 hides the prompt in the
            // same call. It also hides it when strikes is already 0.
            if(it.strikes == 0) {
                generalFeedBack.showable = false
            }
            saveGeneralFeedBackToPreferences(context, generalFeedBack)
        }
    }

    fun resetOrdersCountToShowGeneralFeedback(context: Context) {
        val generalFeedBack = getGeneralFeedback(context)

        generalFeedBack?.let {
            // Leaves showable and strikes unchanged, so it also ends the -1 state set by
            // hideGeneralFeedbackPermanently.
            it.remainingOrders = ORDERS_TO_SHOW_GENERAL_FEEDBACK
            saveGeneralFeedBackToPreferences(context, generalFeedBack)
        }
    }


    fun scheduleGeneralFeedback(context: Context) {
        if(firstTimeGeneralFeedbackIsShowed(context)) {
            val request = OneTimeWorkRequest
                    .Builder(GeneralFeedBackWorker::class.java)
                    .setInitialDelay(3, TimeUnit.DAYS)
                    .build()

            // The worker runs no sooner than three days after enqueueing. The flag is written
            // afterwards, and whether a later call enqueues again depends on what
            // generalFeedbackAlreadyShowed then returns.
            WorkManager.getInstance().enqueue(request)

            saveGeneralFeedbackAlreadyShowed(context)
        }

    }


    fun firstTimeGeneralFeedbackIsShowed(context: Context) : Boolean {
        // Returns the stored already-showed flag as it is, with no inversion.
        return PreferencesManager(context).generalFeedbackAlreadyShowed()
    }


    fun saveGeneralFeedbackAlreadyShowed(context: Context) {
        PreferencesManager(context).saveGeneralFeedbackAlreadyShowed()
    }


}
