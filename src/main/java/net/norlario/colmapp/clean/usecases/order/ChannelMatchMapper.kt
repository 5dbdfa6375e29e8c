/*
 * Attaches a chat preview to an order once its channels have been fetched. It scans the fetched
 * group channels for the first one whose name equals the order's increment id, sets the preview on
 * that order if one is found, and returns the same output.
 */
package net.norlario.colmapp.clean.usecases.order

import com.sendbird.android.GroupChannel

import io.reactivex.functions.Function

import net.norlario.colmapp.clean.usecases.chat.ChatInteractor

/**
 * Sets the chat preview of the order to the first channel named after its increment id.
 */
internal class ChannelMatchMapper(val outer: OrderDetailsChannelMapper, private val output: OrdersInteractor.OrderOutput): Function<ChatInteractor.GroupChannelsOutput, OrdersInteractor.OrderOutput> {

    @Throws(Exception::class)
    override fun apply(groupChatOutput: ChatInteractor.GroupChannelsOutput): OrdersInteractor.OrderOutput {
        this.let {
            // With no match, the order is returned without a preview.
            val groupChannel: GroupChannel? = groupChatOutput.groupChannels.firstOrNull { it?.name == output.order?.increment_id }
            if (groupChannel != null) output.order?.setChatPreview(groupChannel)
        }
        return output
    }

}
