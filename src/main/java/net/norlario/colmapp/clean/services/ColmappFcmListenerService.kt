/*
 * Receives Firebase Cloud Messaging token updates and push messages and turns each push into an
 * Android notification. onNewToken stores the token encrypted and hands it to SendBird and
 * AppsFlyer. onMessageReceived passes Marketing Cloud pushes to that SDK and shows SendBird pushes
 * as generic notifications. Every other push goes through a fixed sequence: an ownership check
 * against the logged-in customer, the unread count, an optional auth-token refresh, a feedback
 * reminder, the local notification list, and finally showNotification, which dispatches on the
 * "topic" value. Most steps parse the JSON string in "extra_data" and catch their own errors, so a
 * bad field stops only that step; every path ends in showNotificationWithIntent, which wraps the
 * target Intent in a TaskStackBuilder PendingIntent and picks either the shared fixed id or an id
 * derived from the current time.
 */
package net.norlario.colmapp.clean.services

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.appsflyer.AppsFlyerLib
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException

import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.net.URL
import java.util.Date

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.order.RecentOrder
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler
import net.norlario.colmapp.clean.features.beacon.BeaconNotificationActivity
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity
import net.norlario.colmapp.clean.features.coupon.CouponActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.model.entities.Raffle
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.SharePreferenceEncryptor
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.coupon.CouponUtility
import net.norlario.colmapp.utils.notification.NotificationUtility
import net.norlario.colmapp.utils.orders.OrdersUtility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.utils.services.RestServiceHelper
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.benefits.RaffleDetailActivity

import org.json.JSONException
import org.json.JSONObject

/**
 * The Android framework creates instances of this service; the companion functions take their own
 * Context, so other code can call them without a running service.
 */
class ColmappFcmListenerService : FirebaseMessagingService() {

    /**
     * Holds the same value as the companion TAG; instance methods log with this one and companion
     * functions with TAG.
     */
    private val logTag: String = ColmappFcmListenerService::class.java.name

    /**
     * A Handler built with no Looper binds to the thread that constructs the service, which for a
     * Service is the main thread, while onMessageReceived runs on a FirebaseMessagingService
     * worker thread; the delayed coupon and order callbacks therefore start on the main thread.
     */
    private val mHandler = Handler()

    /**
     * Only saveOrderFeedbackReminder uses this, to log a completed purchase after the order is
     * fetched.
     */
    private var eventLogger: EventLogger

    init {
        this.eventLogger = EventLoggerImpl(this)
    }

    companion object {

        /**
         * Fixed id shared by sendNotification and by showNotificationWithIntent when useSingleId
         * is true; posting again with the same id replaces the earlier notification instead of
         * adding a new one, so points, home and beacon notifications overwrite each other.
         */
        @JvmStatic
        var SINGLE_NOTIFICATION_ID = 111
            private set

        /**
         * Companion functions cannot reach the instance logTag, so they log under this tag.
         */
        @JvmStatic
        val TAG: String = ColmappFcmListenerService::class.java.name

        /**
         * Starts from the Marketing Cloud default builder on its default channel, adds a big
         * picture when "et_big_pic" is set, and for a "noti_type" of producto or mensaje stores
         * "entity_id" in the "salesforce" preferences. It returns the builder without posting it.
         * The picture is downloaded synchronously on the caller's thread, so the call blocks until
         * the download finishes or fails.
         */
        fun buildSalesForceNotification(context: Context, notificationMessage: NotificationMessage): NotificationCompat.Builder {
            val channel = NotificationManager.createDefaultNotificationChannel(context)
            val builder = NotificationManager.getDefaultNotificationBuilder(context, notificationMessage, channel, R.mipmap.ic_launcher)
            // A null payload is treated as an empty map, so all three keys read as null and only
            // the default builder with its content intent remains.
            val data = notificationMessage.payload() ?: emptyMap()
            val entityId = data["entity_id"]
            val type = data["noti_type"]
            val pictureURL = data["et_big_pic"]

            val intent = Intent(context, MainActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT means each new PendingIntent for this
            // MainActivity intent replaces the extras of any earlier matching one instead of
            // creating a separate entry.
            val notifyPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            var showingBigPic = false


            // A missing or empty URL skips the download. Network or decode exceptions are logged
            // at debug level, and the notification keeps the default style with showingBigPic
            // still false.
            if (pictureURL != null && pictureURL != "") {

                try {
                    val bitmap = BitmapFactory.decodeStream(URL(pictureURL).openConnection().getInputStream())
                    showingBigPic = true
                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                } catch (e: Exception) {
                    Log.d(TAG, e.message, e)
                }

            }

            // Lower-casing lets "Producto" or "PRODUCTO" match. A null noti_type matches neither
            // branch. Both actions use the same analytics-wrapped PendingIntent, so "Ver" and
            // "Comprar" open the same screen. The preference write uses apply, so it is saved
            // asynchronously.
            if (type?.toLowerCase() == "producto") {
                intent.putExtra("salesforce_product", entityId )
                val sharedPref = context.getSharedPreferences("salesforce", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("producto_sales_force", entityId)
                editor.apply()
                val tempIntent = NotificationManager.redirectIntentForAnalytics(context, notifyPendingIntent, notificationMessage, true)
                builder.addAction(R.drawable.home, "Ver", tempIntent)
                builder.addAction(R.drawable.carrito_icon, "Comprar", tempIntent)
            }

            if (type?.toLowerCase() == "mensaje") {
                intent.putExtra("salesforce_message", entityId )
                val sharedPref = context.getSharedPreferences("salesforce", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("mensaje_sales_force", entityId)
                editor.apply()
                // A builder holds a single style, so setting BigTextStyle here would replace the
                // downloaded picture; the entity_id text becomes the expanded body only when no
                // picture was set.
                if (!showingBigPic) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(entityId))
                }
            }
            // redirectIntentForAnalytics is called again here, so the tap on the notification body
            // gets its own wrapped PendingIntent separate from the action buttons.
            return builder.setContentIntent(NotificationManager.redirectIntentForAnalytics(context, notifyPendingIntent, notificationMessage, true))
        }

        /**
         * Builds the beacon notification but does not post it; sendNotification posts it. Request
         * code 0 with FLAG_UPDATE_CURRENT means the latest beacon's BEACONIMAGE and CAMPAIGNTITLE
         * replace the extras of any earlier beacon PendingIntent that is still pending.
         */
        fun buildBeaconNotification(context: Context, title: String, description: String, beaconImage: String): android.app.Notification {
            val beaconIntent = Intent(context, BeaconNotificationActivity::class.java)
            beaconIntent.putExtra("BEACONIMAGE", beaconImage)
            beaconIntent.putExtra("CAMPAIGNTITLE", title)
            val pendingIntent = PendingIntent.getActivity(context, 0, beaconIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationCompat.Builder(context, ColmappApplication.NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .build()
        }

        /**
         * Always posts under SINGLE_NOTIFICATION_ID, so it replaces whatever was last posted with
         * that id, including this service's points and home notifications.
         */
        fun sendNotification(context: Context, notification: android.app.Notification) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(SINGLE_NOTIFICATION_ID, notification)
        }
    }

    /**
     * The three steps are independent: the token is cached first through SharePreferenceEncryptor
     * in the default preferences, then sent to SendBird, then to AppsFlyer for uninstall tracking.
     */
    override fun onNewToken(token: String) {

        //save the cached FCM token
        val sharedPrefs = SharePreferenceEncryptor.getInstance(context = this, sharedPreference = PreferenceManager.getDefaultSharedPreferences(this))
        sharedPrefs.putString(ColmappPreferences.TOKEN.property, token)

        // Registration failures are only recorded to Crashlytics. The returned status is not
        // checked and nothing retries.
        SendBird.registerPushTokenForCurrentUser(token, object: SendBird.RegisterPushTokenWithStatusHandler {
            override fun onRegistered(status: SendBird.PushTokenRegistrationStatus?, e: SendBirdException?) {
                if (e != null) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return
                }
            }
        })

        AppsFlyerLib.getInstance().updateServerUninstallToken(this.applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        // Treats the data payload as a String-to-String map so the helper methods can read it by
        // key.
        val data = message.data as Map<String, String>
        Log.d(logTag, "onMessageReceived:: from:${message.from}")


        // Marketing Cloud pushes are checked first and never reach the counting, saving or topic
        // logic. requestSdk delays the handling until the SDK reports it is ready.
        if (PushMessageManager.isMarketingCloudPush(message)) MarketingCloudSdk.requestSdk(object : MarketingCloudSdk.WhenReadyListener {
            override fun ready(marketingCloudSdk: MarketingCloudSdk) {
                marketingCloudSdk.pushMessageManager.handleMessage(message)
            }
        }) else
            if (message.data.containsKey("sendbird")) {
                // For SendBird pushes the "message" value becomes the title and the raw "sendbird"
                // value the body; a missing key becomes an empty string.
                showGenericNotification(message.data["message"] ?: "", message.data["sendbird"] ?: "")
            } else {

            //log notification data
            logNotificationData(from, data["topic"], data["message"])


            // Check if customer logged and the notification belong to the customer
            val customerLogged = UserUtility.getLoggedInCustomer()
            // With no logged-in customer the id is empty, so any push that carries a customer_id
            // counts as foreign and is dropped at the next line.
            val customerId = customerLogged?.entity_id ?: ""
            // A true result means the push targets a different customer, and returning here skips
            // counting, the token refresh, saving and display.
            if (isNotificationFromUser(data, customerId)) return

            // Update notification counts
            if (isTaskCountableNotification(data)) {
                // Runs before saveNotification, which reads the server-validated flag that
                // updateNotificationCount clears.
                updateNotificationCount()
            }

            //if required, fetch a new token from the server
            if (isRefreshTokenRequired(data)) {
                // The refresh runs in the background. A success value is ignored, an error is only
                // printed, and the subscription is not kept.
                TokenRefreshInteractor().refreshAuthToken().subscribeOn(Schedulers.io()).subscribe({ _ -> }, { it.printStackTrace() })
            }

            // This runs for every topic before saving and display; it acts only when the payload's
            // notification_type is "10".
            saveOrderFeedbackReminder(data)

            // Save notification in the customer notifications
            saveNotification(data)

            // Send notifications about all topics
            showNotification(data)
        }
    }

    /**
     * Every getString call runs before the type check, so a payload missing any of these keys
     * throws and is logged whatever its type. Only the order id, entity id and increment id come
     * from the payload; the other RecentOrder arguments are literals.
     */
    private fun saveOrderFeedbackReminder(data: Map<String, String>) {
        try {
            val extraData = JSONObject(data["extra_data"])
            val notificationType = extraData.getString("notification_type")
            val notificacionData = JSONObject(extraData.getString("notificacion_data"))
            val orderId = extraData.getString("order_id")
            val entityId = notificacionData.getString("entity_id")
            val orderIncrementId = notificacionData.getString("order_increment_id")

            if (notificationType == "10") {
                // org.json getString throws on a missing key instead of returning null, so in
                // practice this check only rejects an empty order_id.
                if (orderId == null || orderId.isEmpty()) return

                PendingFeedBackHandler.saveOrderPendingOfFeedBack(baseContext, RecentOrder(orderId, entityId, orderIncrementId, "21/05/2018", "7:30 PM", "San Geronimo", "RD\$130.00", "Tienda Ejemplo", 1))

                // Only a non-null order from the response is logged as a completed purchase. Fetch
                // errors are ignored, and the returned disposable is not kept.
                OrdersInteractor().getOrder(orderId).observeOn(Schedulers.io()).subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {
                    override fun onSuccess(orderOutput: OrdersInteractor.OrderOutput) {
                        orderOutput.order?.let{
                            eventLogger.logCompletePurchase(it)
                        }
                    }

                    override fun onError(e: Throwable) {}

                })
            }
        } catch (e: Exception) {
            Log.e(logTag, "No se pudo guardar el recordatorio para evaluar la orden")
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when notification_type is "1", category is "PAYMENT_METHOD_STATUS" and
     * refresh_token is true. org.json getBoolean also accepts the strings "true" and "false". A
     * missing key or an unparseable extra_data lands in the catch and returns false.
     */
    private fun isRefreshTokenRequired(data: Map<String, String>): Boolean {
        try {
            val extraData = JSONObject(data["extra_data"])
            val notificationType = extraData.getString("notification_type")
            val shouldRefresh = extraData.getBoolean("refresh_token")
            val category = extraData.getString("category")

            return notificationType == "1" && category == "PAYMENT_METHOD_STATUS" && shouldRefresh
        } catch (e: Exception) {
            Log.e(logTag, "Error al extraer la data para verificar si es necesario refrescar el token.")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Treats a push as countable by default: only an order_status of "CANCELED" or
     * "ORDEN_RECIBIDA" returns false. A missing extra_data or order_status throws and returns
     * true, so for example a plain promotion push still raises the count.
     */
    private fun isTaskCountableNotification(data: Map<String, String>): Boolean  {
        try {
            val extraData = JSONObject(data["extra_data"])
            val orderStatusStr = extraData.getString("order_status")
            when (orderStatusStr) {
                "CANCELED", "ORDEN_RECIBIDA" ->  return false
            }
            return true
        } catch (e: Exception) {
            Log.e(logTag, "No se pudo confirmar que la notificacion posee estatus")
            e.printStackTrace()
            return true
        }
    }

    /**
     * A true result means "belongs to someone else, drop it". It returns true only when extra_data
     * has notification_data.customer_id and that string differs exactly from the logged-in id. Any
     * parse failure, including a missing extra_data in isNotificationFromCustomer, returns false,
     * so the push is kept.
     */
    private fun isNotificationFromUser(data: Map<String, String>, currentCustomerId: String): Boolean {
        try {
            if (isNotificationFromCustomer(data)) {
                val extraData = JSONObject(data["extra_data"])
                val notificationData = extraData.getJSONObject("notification_data")
                val customerId = notificationData.getString("customer_id")
                if (customerId != currentCustomerId) {
                    Log.d(logTag, "customer logged in and customer notification user are not equal... customerId from notification:$customerId, currentCustomerId:$currentCustomerId")
                    return true
                }
            }
        } catch (e: Exception) {
            Log.d(logTag, "No pudo confirmar que la notificación pertenece al cliente")
            e.printStackTrace()
        }
        return false
    }

    /**
     * Dispatches on the exact topic string. A null or unlisted topic falls through to
     * showOrderNotification, and "Pedido entregado" shows nothing.
     */
    private fun showNotification(data: Map<String, String>) {
        val message = data["message"]
        when (val topic = data["topic"]) {
            "topics/promotions" -> {
                // The message is split as "body|title": for "Hola|Promo" the title is "Promo" and
                // the body "Hola". Without a pipe the title is null. The home notification forces
                // the MainActivity parent stack and uses the fixed id.
                val notificationMessage = message?.split(Regex("\\|"))?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf<String>()
                sendNotificationHome(notificationMessage.getOrNull(1), notificationMessage.getOrNull(0))
            }
            "topics/raffle/winner" -> {
                val notificationMessage = message?.split(Regex("\\|"))?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf<String>()
                // Uses the same "body|title" split as promotions, with the topic passed on as the
                // notification group.
                sendNotificationRaffle(topic, notificationMessage.getOrNull(1), notificationMessage.getOrNull(0))
            }
            "coupons" -> {
                val extraData = data["extra_data"]
                var couponCode = ""
                var couponName = ""
                // A JSON error leaves the code and name as empty strings, and the coupon
                // notification is still shown.
                try {
                    extraData?.let {
                        val jsonResponse = JSONObject(extraData)
                        couponCode = RestServiceHelper.getJsonString(jsonResponse, "code")
                        couponName = RestServiceHelper.getJsonString(jsonResponse, "template_name")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val finalCouponCode = couponCode
                val finalCouponName = couponName
                // The copied vals fix the values the delayed lambda reads. After 15000 ms on the
                // handler's thread the coupon cache flag is set and then the notification is
                // posted.
                mHandler.postDelayed({
                    CouponUtility.setCouponsFromCache(false)
                    sendNotificationCoupon(topic, message, finalCouponCode, finalCouponName)
                }, 15000)
            }
            "topics/points" -> {
                // Without an auth token the cached points balance is left untouched, but the same
                // notification is still shown.
                if (UserUtility.getCustomer()!!.authToken.isNullOrEmpty()) {
                    sendNotificationPoints("Beneficio Adquirido", message)
                    return
                }

                try {
                    val response = JSONObject(data["extra_data"])
                    // The pushed points are added to the cached balance: points "50" with
                    // customer_points "120" stores "170", and a null balance counts as 0. A
                    // non-numeric value throws, is logged, leaves the balance unchanged, and the
                    // notification below still shows.
                    val points = (RestServiceHelper.getJsonString(response, "points")).toInt()
                    val customerPoints = if (UserUtility.getCustomer()!!.customer_points != null) UserUtility.getCustomer()!!.customer_points.toInt() else 0
                    UserUtility.getCustomer()!!.customer_points = (points + customerPoints).toString()
                } catch (e: Exception) {
                    Log.e(logTag, "error trying to parse points from notification", e)
                }

                sendNotificationPoints("Beneficio Adquirido", message)
            }
            "Generic Notification" -> try {
                val messageParts = message?.split(Regex("\\|"))?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf<String>()
                // Indexes directly into the parts, so a message without "|" throws, is logged, and
                // shows nothing. "Texto|Titulo" gives title "Titulo" and body "Texto".
                showGenericNotification(messageParts[1], messageParts[0])
            } catch (e: Exception) {
                Log.d(logTag, e.message, e)
            }
            "topics/points_purchased" -> sendNotificationPoints("Puedes pasar a retirar tus articulos", message)
            "Nuevo Colmado Disponible" -> showGenericNotification(topic, message)
            "Pedido entregado" -> {
            }
            else -> showOrderNotification(topic, message, data["extra_data"])
        }
    }

    private fun logNotificationData(from: String?, topic: String?, message: String?) {
        Log.d(logTag, "From: $from")
        Log.d(logTag, "Topic: $topic")
        Log.d(logTag, "Message: $message")
    }

    private fun saveNotification(data: Map<String, String>) {
        try {
            if (NotificationUtility.isServerValidated()) {
                val extraData = JSONObject(data["extra_data"])
                val notificationData = JSONObject(extraData.getString("notification_data"))

                val notification = Notification()
                notification.fromJSON(notificationData)

                NotificationUtility.insertElementAt(0, notification)
            }
        } catch (e: Exception) {
            Log.d(logTag, "Problema con las notificaciones")
            e.printStackTrace()
        }
    }

    /**
     * The message is split on "-": the first part is the body and the second the subtitle, and
     * later parts are dropped, so "Orden lista-Colmado Uno-x" gives body "Orden lista" and
     * subtitle "Colmado Uno". extra_data then updates the cached order and releases stock for
     * rejected or cancelled orders before the delayed display.
     */
    private fun showOrderNotification(topic: String?, message: String?, extraData: String?) {
        var orderStatusStr: String = ""
        var subTitle: String = ""
        var notifyMessage: String? = null
        // dropLastWhile removes trailing empty pieces, so "Texto-" yields a single part and no
        // subtitle.
        val messageParts = message?.split(Regex("-"))?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf<String>()
        if (messageParts.size != 0) {
            notifyMessage = messageParts[0]
        }

        if (messageParts.size > 1) subTitle = messageParts[1]

        var availableColmados = 0
        var orderId: String = ""
        var isNotReceivedEnable = false

        try {
            if (extraData != null) {
                // If extraData is not valid JSON the constructor throws and every default stays:
                // empty order id and status, 0 available colmados and not-received disabled.
                val extraDataObj = JSONObject(extraData)
                orderId = RestServiceHelper.getJsonString(extraDataObj, "order_id")
                orderStatusStr = RestServiceHelper.getJsonString(extraDataObj, "order_status")
                availableColmados = RestServiceHelper.getJsonInt(extraDataObj, "available_colmados")
                isNotReceivedEnable = RestServiceHelper.getJsonBoolean(extraDataObj, "enable_not_received")
                try {
                    // Has its own try, so a failure while updating the cached order does not skip
                    // changeProductLimit.
                    if (orderStatusStr.isNotEmpty()) updateOrderStatus(orderId, orderStatusStr)
                } catch (e: Exception) {
                    Log.d("Notify_products", "Problemas al monmento de actualizar status de una orden cacheada.")
                    e.printStackTrace()
                }

                changeProductLimit(topic, extraDataObj)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Notificamos al stream sobre la accion que debe tomar,
        // para la ejecucion de la misma
        val finalOrderId = orderId
        val finalNotifyMessage = notifyMessage
        val finalSubTitle = subTitle
        val finalOrderStatusStr = orderStatusStr
        val finalAvailableColmados = availableColmados
        val finalIsNotReceivedEnable = isNotReceivedEnable
        // After 10000 ms the work moves to the io scheduler because setupOrderNotification calls
        // getOrder, which blocks on a network request. When enable_not_received is set, only the
        // not-received broadcast is sent and no notification is posted.
        mHandler.postDelayed({
            Schedulers.io().scheduleDirect {
                if (finalIsNotReceivedEnable) OrdersUtility.sendEnableNotReceiveBroadCast(finalOrderId, "1", this) else {
                    setupOrderNotification(topic, finalNotifyMessage, finalSubTitle, finalOrderId, finalOrderStatusStr, finalAvailableColmados)
                    OrdersUtility.sendStatusChangeBroadCast(finalOrderId, this)
                }
            }
        }, 10000)
    }

    /**
     * Throws when extra_data is missing or is not JSON; isNotificationFromUser catches this and
     * keeps the push.
     */
    private fun isNotificationFromCustomer(data: Map<String, String>): Boolean {
        val extraData = JSONObject(data["extra_data"])
        return extraData.has("notification_data") && extraData.getJSONObject("notification_data").has("customer_id")
    }

    /**
     * Acts only on orders already in the OrdersUtility cache; a negative index means the order is
     * not cached, and nothing happens. The order is marked delayed when the status maps to
     * ORDEN_RETRASADA, marked for refresh, and written back at the same index.
     */
    private fun updateOrderStatus(orderId: String, orderStatusStr: String) {
        val orderIndex = OrdersUtility.getOrderPositionById(orderId)
        if (orderIndex >= 0) {
            val order = OrdersUtility.getOrderAt(orderIndex)
            order?.setStatus(orderStatusStr)
            val orderStatus = OrdersUtility.OrderStatus.getOrderStatusFromString(orderStatusStr)
            if (OrdersUtility.OrderStatus.ORDEN_RETRASADA == orderStatus && order != null) order.setDelayed(true)
            order?.setNeedRefresh(true)
            OrdersUtility.updateOrder(order, orderIndex)
        }
    }

    /**
     * Adds one to the unread count and clears the server-validated flag. saveNotification reads
     * that flag right after, so for counted pushes in the same pass the local insert follows the
     * value set here.
     */
    private fun updateNotificationCount() {
        NotificationUtility.setNewNotiCount(NotificationUtility.getNewNotiCount() + 1)
        NotificationUtility.setServerValidated(false)
    }

    /**
     * Metodo encargado de liberar al stock de productos.
     * cuando la orden es cancelada, o reachazada.
     *
     * @param topic
     * @param extraData data del request de la orden.
     */
    private fun changeProductLimit(topic: String?, extraData: JSONObject) {
        // Only "Orden Rechazada" and "Orden Cancelada" release stock. qty is parsed as a double
        // and truncated, so "2.0" gives 2 and "1.5" gives 1. Any bad product entry aborts the
        // whole loop, and then nothing is released.
        try {
            if (topic == "Orden Rechazada" || topic == "Orden Cancelada") {
                val productsJsonArray = extraData.getJSONArray("products")
                val productList = ArrayList<Product>()
                for (i in 0 until productsJsonArray.length()) {
                    val product = Product()
                    product.entityId = RestServiceHelper.getJsonString(productsJsonArray.getJSONObject(i), "product_id")
                    product.qty = RestServiceHelper.getJsonString(productsJsonArray.getJSONObject(i), "qty").toDouble().toInt()

                    productList.add(product)
                }

                // Una vez obtenida la lista de productos, le pedimos al helper para que proceda a liberar los productos.
                if (productList.size > 0) ProductHelper.increaseProductLimit(productList)
            }
        } catch (e: Exception) {
            Log.d("Notify_products", "Problemas al monmento de consumir los productos de las ordenes en las notifiaciones.")
            e.printStackTrace()
        }
    }

    /**
     * Metodo encargado de crear el las notificaciones push.
     *
     * @param title titulo de la notificacion.
     * @param message mensaje principal de la notificacion.
     * @param subMessage sub mesaje de la notficacion, se omite si esta vacio.
     * @param group grupo de la notificacion.
     */
    private fun setupNotification(title: String?, message: String?, subMessage: String?, group: String?): NotificationCompat.Builder {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The group argument bundles notifications that share the same string; order notifications
        // pass their topic, so each topic forms its own group.
        val notificationBuilder = NotificationCompat.Builder(this, ColmappApplication.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_app)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setGroup(group)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
        // TextUtils.isEmpty treats null and "" the same, so callers passing "" get no subtext
        // line.
        if (!TextUtils.isEmpty(subMessage)) notificationBuilder.setSubText(subMessage)
        return notificationBuilder
    }

    /**
     * Metodo encargado de generar la notificacion de puntos.
     *
     * @param title titulo de la notificaion.
     * @param message mensaje de la notificacion
     */
    private fun sendNotificationPoints(title: String?, message: String?) {
        // Uses the fixed id without forcing the main stack, so each points notification replaces
        // the previous fixed-id notification.
        showNotificationWithIntent(title, title, message, "", Intent(this, MainActivity::class.java), false, true)
    }

    /**
     * Metodo encargado de generar la notificacion generica.
     *
     * @param title titulo de la notificaion.
     * @param message mensaje de la notificacion
     */
    private fun showGenericNotification(title: String?, message: String?) {
        // Opens the splash screen and gets a time-derived id, so generic notifications stack
        // instead of replacing each other.
        val intent = Intent(this, SplashScreenActivity::class.java)
        showNotificationWithIntent(title, title, message,"", intent, false, false)
    }

    private fun sendNotificationHome(title: String?, message: String?) {
        // Forces the MainActivity parent stack and uses the fixed id, so a new promotion replaces
        // the last one.
        showNotificationWithIntent(title, title, message,"", Intent(this, MainActivity::class.java), true, true)
    }

    /**
     * Metodo encargado de leer la data y crear la notificacion personalizada,
     * dependiendo del estado de la orden.
     *
     * @param topic topico de la notificaion.
     * @param message mensaje de la notificacion
     * @param subMessage Submensaje de la notificacion.
     * @param orderStatusStr
     * @param availableColmados
     */
    private fun setupOrderNotification(topic: String?, message: String?, subMessage: String?, orderId: String, orderStatusStr: String, availableColmados: Int) {
        // The default tap opens order details. getOrder blocks on the network and returns null
        // offline; its result only feeds the change-store extra and the call action. A null topic
        // skips the let block, so nothing is posted.
        var intent = setupOrderIntent(orderId, orderStatusStr, topic, OrderDetailsActivity::class.java)
        val order = getOrder(orderId)
        var primaryIntent: Intent? = null
        val primaryAction = "Cancelar Orden"
        var secondaryIntent: Intent? = null
        var secondaryAction = ""
        var includeActions = false
        topic?.let { it ->
            // Validamos las condiciones del topico para generar la notificacion personalizada.
            if (orderStatusStr.toUpperCase() == OrdersUtility.OrderStatus.ORDEN_RECHAZADA.toString()) {
                val currentOrder = OrdersUtility.getOrderById(orderId)
                intent = Intent(this, ChangeStoreActivity::class.java)
                intent.putExtra("order", currentOrder)
            }

            // Agregamos la notificacion con pendingIntent
            if (orderStatusStr.toUpperCase() == OrdersUtility.OrderStatus.ORDEN_RECIBIDA.toString()) {
                // A received order resets the tap target to order details, whatever was set above.
                intent = setupOrderIntent(orderId, orderStatusStr, topic, OrderDetailsActivity::class.java)
            } else if (orderStatusStr.toUpperCase() == OrdersUtility.OrderStatus.NOT_AVALIBLE.toString()
                    || orderStatusStr.toUpperCase() == OrdersUtility.OrderStatus.ORDEN_RETRASADA.toString()
                    || orderStatusStr.toUpperCase() == OrdersUtility.OrderStatus.ORDEN_RECHAZADA.toString()) {
                // Generamos la notificacion personalizada con las opciones de cambiar colmado
                // o llamar, dependiendo de las cantidad de colmados disponibles de la consulta original de productos.
                if (availableColmados > 0) {
                    primaryIntent = setupOrderIntent(orderId, orderStatusStr, topic, OrderDetailsActivity::class.java)
                    secondaryIntent = setupOrderIntent(orderId, orderStatusStr, topic, ChangeStoreActivity::class.java)
                    secondaryIntent?.putExtra("order", order)
                    secondaryAction = "Cambiar Colmado"
                    includeActions = true
                } else {
                    primaryIntent = setupOrderIntent(orderId, orderStatusStr, topic, OrderDetailsActivity::class.java)
                    if (order != null && order.colmado_phone != null) {
                        secondaryIntent = Intent(Intent.ACTION_CALL)
                        secondaryIntent?.data = Uri.parse("tel:" + order.colmado_phone)
                        secondaryIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        secondaryIntent?.addFlags(Intent.FLAG_FROM_BACKGROUND)
                    }
                    secondaryAction = "Llamar Colmado"
                    includeActions = true
                }
            }

            // Only the content intent gets the feedback extra; the action intents do not.
            if ("feedback" == topic) intent.putExtra("feedback", true)

            // The topic is used both as the title and as the notification group.
            val notificationBuilder = setupNotification(topic, message, subMessage, topic)

            if (includeActions) {
                // Action PendingIntents use the intent's own parent stack, and each gets its own
                // request code from getPendingIntent, so the buttons do not overwrite each other's
                // extras.
                if (primaryIntent != null) notificationBuilder.addAction(0, primaryAction, getPendingIntent(false, primaryIntent!!))
                if (secondaryIntent != null) notificationBuilder.addAction(0, secondaryAction, getPendingIntent(false, secondaryIntent!!))
            }

            // Posted under a time-derived id, so successive order updates show as separate
            // notifications.
            showNotificationWithIntent(notificationBuilder, intent, false, false)
        }
    }

    /**
     * Returns null when offline or on any error, which is also recorded to Crashlytics.
     * blockingGet holds the calling thread until the interactor emits.
     */
    private fun getOrder(id: String): Order? {
        try {
            return if (!Utility.isInternetAvailable(this)) {
                null
            } else OrdersInteractor()
                    .getOrder(id)
                    .subscribeOn(Schedulers.io())
                    .blockingGet()
                    .order

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
    }

    /**
     * Metodo encargado de generar el intent para enviar los extras
     * utilizados por el detalle de la orden para set el estado inicial.
     *
     * @param orderId identificador de la orden.
     * @param orderStatusStr
     * @param topic
     * @param destinationClass
     * @return devolvemos el intent con las propiedades del status.
     */
    private fun setupOrderIntent(orderId: String?, orderStatusStr: String?, topic: String?, destinationClass: Class<*>): Intent {
        // Every order destination gets the same extras, so order details and change-store open
        // with the same id, status and topic.
        val intent = Intent(this, destinationClass)
        intent.putExtra("OrderID", orderId)
        intent.putExtra("notification", true)
        intent.putExtra("fromNotification", true)
        intent.putExtra("order_status", orderStatusStr)
        intent.putExtra("topic", topic)
        return intent
    }

    private fun sendNotificationRaffle(topic: String?, title: String?, message: String?) {
        val raffle = Raffle()
        val intent = Intent(this, RaffleDetailActivity::class.java)
        // The raffle extra is a newly created, empty Raffle; nothing from the push is copied into
        // it.
        intent.putExtra("Raffle", raffle)
        intent.putExtra("FromNotification", true)
        showNotificationWithIntent(topic, title, message, "", intent, false, false)
    }

    private fun sendNotificationCoupon(topic: String?, message: String?, couponCode: String, couponName: String) {
        // The title comes from the string resource rather than the payload; the topic is passed on
        // as the group.
        val title = resources.getString(R.string.coupon_notification)
        val intent = Intent(this, CouponActivity::class.java)
        intent.putExtra("coupon_code", couponCode)
        intent.putExtra("coupon_name", couponName)
        intent.putExtra("notification_coupon", true)
        intent.putExtra("isFromNotification", true)
        showNotificationWithIntent(topic, title, message, "", intent, false, false)
    }

    /**
     * Metodo encargado de enviar la notificacion generica.
     * @param notificationBuilder el objeto de la notificacion, que contiene el contenido del mensaje.
     * @param intent intent para abrir la activity.
     * @param forceMainStack indicamos si deseamos cargar la actividad padre MainActivity.
     * @param useSingleId indicamos si el id debera ser fijo, para realizar la sobre escritura de los mensajes.
     */
    private fun showNotificationWithIntent(notificationBuilder: NotificationCompat.Builder, intent: Intent?, forceMainStack: Boolean, useSingleId: Boolean) {
        // The !! throws on a null intent; every caller in this class passes one.
        notificationBuilder.setContentIntent(getPendingIntent(forceMainStack, intent!!))
        val notification = notificationBuilder.build()
        // Takes the last five digits of the current milliseconds: a time ending in 1234567 gives
        // 34567. Ids therefore range from 0 to 99999, and two posts whose times share those five
        // digits reuse the same id, so the later one replaces the earlier.
        val id = if (useSingleId) SINGLE_NOTIFICATION_ID else Date().time.toString().substring(Date().time.toString().length - 5).toInt()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(id, notification)
    }

    /**
     * With forceMainStack the manifest parent chain of MainActivity is added; otherwise the chain
     * of the intent's own activity. An implicit intent such as the ACTION_CALL one has no
     * component, so only that intent goes into the stack.
     */
    private fun getPendingIntent(forceMainStack: Boolean, intent: Intent): PendingIntent? {
        val stackBuilder = TaskStackBuilder.create(this)
        if (forceMainStack) {
            stackBuilder.addParentStack(MainActivity::class.java)
        } else if (intent.component != null) {
            stackBuilder.addParentStack(intent.component!!)
        }

        stackBuilder.addNextIntent(intent)
        // Each PendingIntent gets its own request code, so notifications keep their own extras.
        // ONE_SHOT makes it usable only once.
        return stackBuilder.getPendingIntent(System.nanoTime().toInt(), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Builds with topic as the group and an empty subtitle, so callers passing "" get no subtext.
     */
    private fun showNotificationWithIntent(topic: String?, title: String?, message: String?, subTitle: String, intent: Intent?, forceMainStack: Boolean, useSingleId: Boolean) {
        val notificationBuilder = setupNotification(title, message, subTitle, topic)
        showNotificationWithIntent(notificationBuilder, intent, forceMainStack, useSingleId)
    }
}
