/*
 * Lists an order's visible status history entries, in reverse of their stored order, in a
 * RecyclerView with three row kinds: finished, current and a see-more toggle. With more than three
 * entries the list is collapsible. Collapsed, it shows the first entry, the toggle and the last
 * entry. Expanded, it shows the toggle at row 1 and every entry around it. getItemCount,
 * getItemViewType and onBindViewHolder must agree on this row-to-entry mapping, and collapseAction
 * flips the shared collapsed flag and reports the changed rows through performAnimation.
 */
package net.norlario.colmapp.clean.features.orderdetails

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Order

class OrderStatusAdapter(
    private val order: Order,
    private val recyclerView: RecyclerView?
) :
    RecyclerView.Adapter<OrderStatusViewHolder>() {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder; any other value falls back
     * to the finished layout and holder.
     */
    private val ORDER_STATUS_FINISHED = 0
    private val ORDER_STATUS_SEE_MORE = 1
    private val ORDER_STATUS_CURRENT = 2

    /**
     * Starts collapsed and is changed only by collapseAction; every count, view-type and bind call
     * reads it, so it is flipped before the range notification.
     */
    private var collapsed = true

    private val collapseAction : () -> Unit = {
        collapsed = !collapsed
        performAnimation(collapsed)
    }

    /**
     * Keeps only entries whose is_visible is the string "1", then reverses them, so index 0 is the
     * last stored visible entry.
     */
    private val statusHistories = order.statusHistory.filter { it.is_visible == "1" }.reversed()

    /**
     * Reloads the fall-down layout animation on each toggle and schedules it after the
     * notification. Rows from 1 onward change by size-2 items: with 5 entries the count moves
     * between 3 and 6, so 3 rows are inserted or removed.
     */
    private fun performAnimation(collapsed: Boolean) {
        val controller = AnimationUtils.loadLayoutAnimation(recyclerView?.context, R.anim.layout_animation_fall_down)
        recyclerView?.layoutAnimation = controller
        if (collapsed){
            recyclerView?.adapter?.notifyItemRangeRemoved(1, statusHistories.size-2)
        } else {
            recyclerView?.adapter?.notifyItemRangeInserted(1, statusHistories.size-2)
        }
        recyclerView?.scheduleLayoutAnimation()
    }

    /**
     * Requires more than three entries, so size-2 in performAnimation is at least 2.
     */
    private val collapsible = statusHistories.size > 3

    /**
     * Row 1 of a collapsible list maps to index -1, which getOrNull turns into null for the toggle
     * row. Collapsed, row 2 maps to lastIndex; expanded, rows above 1 shift back by one for the
     * toggle, so with 5 entries row 5 binds index 4.
     */
    override fun onBindViewHolder(holder: OrderStatusViewHolder, position: Int) {
        val index =
        if (collapsible){
            val pos = if (collapsed && position == 2) {
                statusHistories.lastIndex
            } else position
            val posit = if(!collapsed && position > 1) position - 1 else pos
            if (position == 1) {
                -1
            }else {
                posit
            }
        }else position
        holder.bind(statusHistories.getOrNull(index))
    }

    /**
     * Collapsed gives 3 rows, expanded gives every entry plus the toggle, and a non-collapsible
     * list gives one row per entry, or zero for an empty history.
     */
    override fun getItemCount(): Int = if (collapsible) if (collapsed) 3 else statusHistories.size + 1 else statusHistories.size

    /**
     * The current layout goes to the row holding the last entry: row 2 when collapsed, row size
     * when expanded, row lastIndex otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        if (collapsible) {
            if (collapsed)
                return when(position) {
                    0 -> ORDER_STATUS_FINISHED
                    1 -> ORDER_STATUS_SEE_MORE
                    2 -> ORDER_STATUS_CURRENT
                    else -> return ORDER_STATUS_FINISHED
                }
            else {
                if (position == 1) return ORDER_STATUS_SEE_MORE
                return if (position == statusHistories.lastIndex+1)
                    ORDER_STATUS_CURRENT else ORDER_STATUS_FINISHED
            }
        }
        return if (position == statusHistories.lastIndex)
            ORDER_STATUS_CURRENT else ORDER_STATUS_FINISHED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderStatusViewHolder =
        LayoutInflater.from(parent.context).inflate(
            when (viewType){
                ORDER_STATUS_FINISHED -> R.layout.order_status_list_item
                ORDER_STATUS_SEE_MORE -> R.layout.order_status_see_more_list_item
                ORDER_STATUS_CURRENT -> R.layout.order_status_current_list_item
                else -> R.layout.order_status_list_item
            },
            parent, false
        ).let {
            // The toggle holder captures collapsed as it is at creation; the current holder gets
            // the order's delayed flag.
            when (viewType) {
                ORDER_STATUS_FINISHED -> OrderStatusFinishedViewHolder(it)
                ORDER_STATUS_SEE_MORE -> OrderStatusSeeMoreViewHolder(
                    it, collapsed, collapseAction
                )
                ORDER_STATUS_CURRENT -> OrderStatusCurrentViewHolder(it, order.delayed)
                else -> OrderStatusFinishedViewHolder(it)
            }
        }
}
