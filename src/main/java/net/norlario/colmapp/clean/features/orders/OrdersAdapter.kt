/*
 * Lists orders of one kind, pending, historical or raffle. The kind picks the item layout and is
 * passed with the listener to OrderViewHolder.bindElement for each row. setData replaces the
 * contents with the non-null orders, sorted newest first by creation time. reset empties the list,
 * and updateMessageCount writes an unread count into the orders whose chat preview matches. Each
 * change rebinds every row through notifyDataSetChanged.
 */
package net.norlario.colmapp.clean.features.orders

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.model.entities.Order

class OrdersAdapter(
	private val context: Context,
	private val fragment: Fragment,
	private var orderTypeEnum: OrderTypeEnum,
	private var orders : MutableList<Order>,
	private val listener: OrderNotificationsListener,
	private val eventSession: EventSession?
) : RecyclerView.Adapter<OrderViewHolder>(), Parcelable {

	constructor(parcel: Parcel) : this(
		TODO("context"),
		TODO(),
		TODO(),
		TODO(),
		TODO(),
		TODO())

    /**
     * Parses both created_at values as yyyy-MM-dd HH:mm:ss in the default time zone and returns -1
     * when the first is later, so sorting puts the newest order first. For example, an order
     * created at 10:30 lands before one from 09:15 the same day. If either value fails to parse,
     * the pair counts as equal.
     */
    private val mOrderComparator = object : Comparator<Order> {
        override fun compare(order1: Order, order2: Order): Int {
            try {
                var fecha1 : Date
                var fecha2 : Date

                val dateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                fecha1 = dateFormat1.parse(order1.created_at)
                val cal1 = Calendar.getInstance()
                cal1.time = fecha1

                val dateFormat12 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                fecha2 = dateFormat12.parse(order2.created_at)
                val cal2 = Calendar.getInstance()
                cal2.time = fecha2

                if(cal1.timeInMillis > cal2.timeInMillis) {
                    return -1
                } else if(cal1.timeInMillis < cal2.timeInMillis) {
                    return 1
                } else {
                    return 0
                }
            }catch (e : ParseException) {
                e.printStackTrace()
            }

            return 0
        }

    }

    /**
     * Returns the adapter's own backing list, so later setData or reset calls change what the
     * caller holds.
     */
    fun getOrders() : List<Order> {
        return orders
    }

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
		return OrderViewHolder(LayoutInflater.from(parent.context).inflate(orderTypeEnum.getlayout(), parent, false), orderTypeEnum, eventSession)
	}

	override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
		holder.bindElement(orders[position], context, fragment, orderTypeEnum, listener)
	}

	override fun getItemCount() = orders.size


	fun reset() {
		this.orders.clear()
		notifyDataSetChanged()
	}

	fun setData(orders: List<Order>) {
		this.orders.clear()
		// Null entries are dropped before sorting.
		this.orders.addAll(orders.filterNotNull())
		Collections.sort(this.orders, mOrderComparator)
		notifyDataSetChanged()
	}

	fun updateMessageCount(channelUrl: String, unreadCount: Int) {

		orders.forEach {
			// Orders without a chat preview never match, and all rows rebind even when none did.
			if(it.chatPreview?.url == channelUrl) {
				it.chatPreview?.unreadMessageCount = unreadCount
			}
		}

		notifyDataSetChanged()
	}

	/**
	 * Each constant carries the layout that onCreateViewHolder inflates for its rows.
	 */
	enum class OrderTypeEnum(private val layout: Int) {
		PENDING_ORDER(R.layout.pending_order_list_item),
		HISTORICAL_ORDER(R.layout.historical_order_list_item),
		RAFFLE_ORDER(R.layout.raffle_order_items);

		fun getlayout(): Int {
			return layout
		}
	}

    /**
     * Only eventSession is written to the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(eventSession, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrdersAdapter> {
        override fun createFromParcel(parcel: Parcel): OrdersAdapter {
            return OrdersAdapter(parcel)
        }

        override fun newArray(size: Int): Array<OrdersAdapter?> {
            return arrayOfNulls(size)
        }
    }
}
