/*
 * Rebuilds the cart from a past order. It wraps each store from the pre-shopping-cart result,
 * sorts them, and looks for the one whose name equals the order's store name. When it finds one,
 * it adds the order's products to that store, resets the cart to it and points the shared event
 * session at it. Otherwise it adds the products to ShoppingCartRepository one by one and returns
 * no store.
 */
package net.norlario.colmapp.clean.usecases.order

import io.reactivex.Single
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor.RepurchaseOutput
import net.norlario.colmapp.clean.usecases.preshoppingcart.PreShoppingCartInteractor
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.PreShoppingCartStore
import net.norlario.colmapp.utils.store.StoreUtility

class RepurchaseMapper(
        private val preShoppingCartInteractor: PreShoppingCartInteractor,
        private val currentOrder: Order,
        private val eventSession: Ref.ObjectRef<EventSession?>
) : Function<PreShoppingCartInteractor.Output, Single<RepurchaseOutput>> {

    override fun apply(output: PreShoppingCartInteractor.Output): Single<RepurchaseOutput> {
        if (output.isSuccess) {
            val stores = ArrayList<PreShoppingCartStore>()

            output.stores.forEach { store ->
                stores.add(PreShoppingCartStore().apply {
                    this.store = StoreUtility.getInstance().getParsedStore(store)
                })
            }

            // The first match is taken in this sorted order, so the sort decides which store wins
            // when two stores share a name.
            val currentSort= preShoppingCartInteractor.sortStores(stores)

            var currentStore:PreShoppingCartStore?=null

            // keep the first store whose name matches the order's store
            currentSort.forEach {
                // The name comparison is case-sensitive. The return below only skips to the next
                // element, so the null check is what keeps the first match.
                if (currentStore == null && it.store?.name.equals(currentOrder.colmado_name,false))
                {
                    currentStore=it
                    return@forEach
                }

            }






            if (currentStore == null) {

                currentOrder.products?.forEach { product ->
                    ShoppingCartRepository.add(product)
                }

                // eventSession.element must be non-null on both success paths, or the !! throws.
                return Single.just(RepurchaseOutput(true , "" , false , null , eventSession.element!!))
            }

            currentStore!!.products.addAll(currentOrder.products?: emptyList())
            preShoppingCartInteractor.resetShoppingCart(currentStore!!, true)
            eventSession.element!!.store = currentStore!!.store

            return Single.just(RepurchaseOutput(true , "" , true , currentStore , eventSession.element!!))
        }

        return Single.just(RepurchaseOutput(false , output.message , false))

    }

}
