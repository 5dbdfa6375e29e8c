/*
 * Turns an order details HTTP response into an order output and keeps the repository's list in
 * step. On success the returned order is marked as not needing a refresh and written over the
 * stored order with the requested id; on failure the message comes from the parsed error body.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function

import retrofit2.Response

import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.utils.Utility

/**
 * Maps the order details response to an order output and refreshes the cached order in the repository.
 */
private class OrderDetailsResponseMapper(private val orderId: String): Function<Response<BaseResponse<net.norlario.colmapp.model.dto.getOrderResponse>>, Single<OrdersInteractor.OrderOutput>> {

    @Throws(Exception::class)
    override fun apply(response: Response<BaseResponse<net.norlario.colmapp.model.dto.getOrderResponse>>): Single<OrdersInteractor.OrderOutput> {
        val output = OrdersInteractor.OrderOutput(response.isSuccessful)
        if (response.isSuccessful) {
            var order = response.body()?.data?.order
            order?.isNeedRefresh = false
            // A position of -1 means the id is not in the repository; the order is then returned
            // to the caller without being stored.
            if (order != null && OrdersRepository.getOrderPositionById(orderId) != -1)
                OrdersRepository.updateOrder(order, OrdersRepository.getOrderPositionById(orderId))
            output.order = order
        } else {
            val errorModel = Utility.parseError(response.errorBody()?.string())
            output.message = errorModel.message
        }
        return Single.just(output)
    }

}
