package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Looks up the chat channel of the order when it has no chat preview and no cached channel yet.
 */
internal class OrderDetailsChannelMapper constructor(val interactor: OrdersInteractor): Function<OrdersInteractor.OrderOutput, Single<OrdersInteractor.OrderOutput>?> {

    @Throws(Exception::class)
    override fun apply(output: OrdersInteractor.OrderOutput): Single<OrdersInteractor.OrderOutput>? {
        // An order that already has a chat preview needs no channel lookup.
        if(output.order?.chatPreview != null) {
            return Single.just(output)
        }
        // An increment id already present in groupChatByOrder also skips the lookup and passes the
        // output through unchanged.
        return if(interactor.groupChatByOrder.containsKey(output.order?.increment_id)) {
            Single.just(output)
        } else {
            // An order or increment id that is missing passes the output through unchanged.
            output.order?.increment_id?.let { interactor.chatInteractor.getChannelsByName(it).map(ChannelMatchMapper(this, output)) } ?: Single.just(output)
        }
    }

}
