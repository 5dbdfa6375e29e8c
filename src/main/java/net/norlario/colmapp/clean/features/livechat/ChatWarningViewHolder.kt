/*
 * RecyclerView holder that keeps a separate chatWarning view next to its item view, with no
 * binding logic.
 */
package net.norlario.colmapp.clean.features.livechat

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChatWarningViewHolder internal constructor(private val chatWarning: View,
                                      itemView: View) : RecyclerView.ViewHolder(itemView) {
}
