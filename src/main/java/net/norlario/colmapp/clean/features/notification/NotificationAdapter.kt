/*
 * Feeds a list of notifications into a RecyclerView. Each row is inflated from the
 * notifications_items layout and wrapped in a NotificationViewHolder. That holder's bindElement
 * fills the row with the matching notification, the context and the presenter, so row actions can
 * reach the presenter.
 */
package net.norlario.colmapp.clean.features.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.model.entities.Notification

class NotificationAdapter : RecyclerView.Adapter<NotificationViewHolder> {
    /**
     * Set only in the constructor and never replaced, so showing new data takes a new adapter,
     * which the fragment builds on each refresh.
     */
    private var notificationList: List<Notification>
    private val context: Context
    private val presenter: NotificationContract.Presenter<NotificationContract.View>

    constructor(
        context: Context,
        notificationList: List<Notification>,
        presenter: NotificationContract.Presenter<NotificationContract.View>
    ) {
        this.context = context
        this.notificationList = notificationList
        this.presenter = presenter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.notifications_items, parent, false)
        return NotificationViewHolder(v)
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bindElement(notificationList[position], context, presenter);
    }
}
