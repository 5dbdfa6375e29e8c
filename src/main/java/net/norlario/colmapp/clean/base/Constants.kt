/*
 * Shared constant values: payment method labels and ids, activity request codes, intent and action
 * keys, an HTTP status code, a rating maximum and a test chat user name.
 */
package net.norlario.colmapp.clean.base

object Constants {
    object PaymentMethod {
        const val CASH = "Efectivo"
        const val CARD = "Tarjeta"
    }

    const val CASH_PAYMENT_METHOD_ID = "258"
    const val CREDIT_CARD_TOKEN_PAYMENT_METHOD_ID = "259"
    const val PRODUCT_LINK = "net.norlario.colmapp.PRODUCT_LINK"
    const val ORDER_REPAY_REQUEST = 101
    const val ORDER_FEEDBACK_REQUEST = 102

    const val HTTP_ADULT_ERROR = 417

    const val ACTION_CHANNEL_KEY = "channel_key"
    const val ACTION_VALUE_KEY = "value"

    const val MAX_RATE = 5f

    const val CALL_CENTER_TEST_CHAT_USER = "testcallcentercolmappusertest"

}
