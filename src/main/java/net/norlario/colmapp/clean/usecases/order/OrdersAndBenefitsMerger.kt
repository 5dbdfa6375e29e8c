/*
 * Combines the results of the orders and benefit orders requests into one output. The lists are
 * joined orders first, entries whose entity id was already seen are dropped, and the output
 * succeeds only if both inputs did.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.functions.BiFunction

import java.util.ArrayList
import java.util.HashSet

import net.norlario.colmapp.model.entities.Order

/**
 * Merges orders and benefit orders into one output, dropping duplicates by entity id.
 */
private object OrdersAndBenefitsMerger : BiFunction<OrdersInteractor.OrdersOutput, OrdersInteractor.OrdersOutput, OrdersInteractor.OrdersOutput> {

    override fun apply(ordersOutput: OrdersInteractor.OrdersOutput, benefitOutput: OrdersInteractor.OrdersOutput): OrdersInteractor.OrdersOutput {
        val combinedOrders: ArrayList<Order> = ArrayList()
        combinedOrders.addAll(ordersOutput.orders)
        combinedOrders.addAll(benefitOutput.orders)
        // The message comes from the first failed input, orders before benefits, or from the
        // orders output when both succeed.
        val message: String = if (!ordersOutput.isSuccess) {
            ordersOutput.message
        } else {
            if (!benefitOutput.isSuccess) {
                benefitOutput.message
            } else {
                ordersOutput.message
            }
        }
        val set = HashSet<Any>()
        // HashSet.add returns false for an id already present, so the first copy wins: orders with
        // ids 1 and 2 plus benefits with ids 2 and 3 give 1, 2, 3, keeping the orders' 2.
        val combinedOrderByIn = combinedOrders.filter { item -> set.add(item.entity_id) }.toCollection(ArrayList())
        return OrdersInteractor.OrdersOutput(ordersOutput.isSuccess && benefitOutput.isSuccess, message, combinedOrderByIn, ArrayList())
    }

}
