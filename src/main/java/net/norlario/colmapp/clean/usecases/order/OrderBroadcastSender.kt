/*
 * Announces an order status change by sending an in-process broadcast that carries the order's ID.
 */
package net.norlario.colmapp.clean.usecases.order

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.norlario.colmapp.utils.ColmappPreferences

class OrderBroadcastSender(val context: Context) {

    fun sendStatusChangeBroadCast(OrderID: String) {
        val mStatusIntent = Intent(ColmappPreferences.ORDER_STATUS_CHANGED.property)
        // Receivers must read the ID with the exact extra key "OrderID".
        mStatusIntent.putExtra("OrderID", OrderID)
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(mStatusIntent)
    }

}
