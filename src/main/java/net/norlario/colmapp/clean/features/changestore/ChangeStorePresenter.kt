/*
 * Loads candidate stores for an order and switches the order to a chosen store, driving a
 * ChangeStoreContract.View. Both requests show a loading dialog, observe an interactor Single on
 * the main thread, and add the subscription to disposables, which cleanDisposables clears.
 * loadStores drops the order's current store, rewrites each remaining store's products to the
 * order's items at that store's prices, and decides whether to show the no-card notice.
 * changeStore acts on the order passed to the constructor, not on a parameter.
 */
package net.norlario.colmapp.clean.features.changestore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.base.BasePresenter
import net.norlario.colmapp.clean.usecases.order.OrderBroadcastSender
import net.norlario.colmapp.clean.usecases.order.OrdersInteractor
import net.norlario.colmapp.clean.usecases.store.StoreInteractor
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.model.entities.Product

class ChangeStorePresenter(private val order: Order?, private val orderBroadcastSender: OrderBroadcastSender)
    : BasePresenter<ChangeStoreContract.View>(), ChangeStoreContract.Presenter<ChangeStoreContract.View> {

    private val storeInteractor = StoreInteractor()
    private val orderInteractor = OrdersInteractor()
    private val disposables = CompositeDisposable()

    /**
     * clear disposes pending requests but leaves the composite usable for later calls, unlike
     * dispose.
     */
    override fun cleanDisposables() {
        disposables.clear()
    }

    override fun loadStores(order: Order) {
        getView()?.showLoadingDialog()
        val disposable =
                storeInteractor.getStores(order.entity_id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object: DisposableSingleObserver<StoreInteractor.Output>() {
                            override fun onSuccess(t: StoreInteractor.Output) {
                                getView()?.hideLoadingDialog()
                                // Excludes the store the order is already assigned to.
                                val stores = t.stores.filter { it.id != order.colmado_id }
                                if (stores.isNotEmpty()) {
                                    // Mutates the store objects in place before sorting, so the
                                    // sorted list carries the rewritten products.
                                    updateProductData(order, stores)
                                    val sortedStores = storeInteractor.sort(stores)
                                    // Shown only when the order pays by card and no remaining
                                    // store supports cards; three stores with none supporting
                                    // cards on a card order shows it.
                                    if (isNoCreditCardMessageShowable(stores) && order.isPaymentMethodIsCard) {
                                        getView()?.showNoCreditCardStores()
                                    } else {
                                        getView()?.hideNoCreditCardStores()
                                    }
                                    getView()?.showStores(sortedStores)
                                } else {
                                    getView()?.hideNoCreditCardStores()
                                    getView()?.showNoStores()
                                }

                            }

                            // The no-card notice keeps whatever state it had before the failure.
                            override fun onError(e: Throwable) {
                                getView()?.showNoStores()
                                getView()?.hideLoadingDialog()
                            }

                        })

        disposables.add(disposable)
    }


    /**
     * Returns true for an empty list, though loadStores only calls it with at least one store.
     */
    private fun isNoCreditCardMessageShowable(stores: List<Colmado>): Boolean {
        val supportedStores = stores.filter { it.isTarjetaSupported() }
        return supportedStores.isEmpty()
    }


    /**
     * For each store, keeps only the products that also appear in the order. Each kept product is
     * a copy of the order item carrying the store's price. Example: an order with A and B, and a
     * store listing A at 50 and C, leaves the store with one copy of A priced at 50. A store whose
     * products is null ends up with an empty list.
     */
    private fun updateProductData(order: Order, stores: List<Colmado>) {
        stores.forEach {store ->
            val storeProducts = mutableListOf<Product>()
            store.products?.orEmpty()?.forEach { item ->
                val orderItemIndex = order.products.indexOf(item)
                // indexOf relies on Product equality and returns the first match, so duplicate
                // order lines map to the same item.
                if (orderItemIndex > -1) {
                    val orderItem = order.products[orderItemIndex]
                    val product = Product(orderItem)
                    product.price = item.price
                    storeProducts.add(product)
                }
            }

            store.products = storeProducts
        }
    }

    /**
     * Does nothing when the presenter was built with a null order.
     */
    override fun changeStore(storeId: String) {
        order?.let {
            getView()?.showLoadingDialog()
            val disposable =
                    orderInteractor.changeStore(order.entity_id, storeId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<OrdersInteractor.OrderOutput>() {
                                override fun onSuccess(t: OrdersInteractor.OrderOutput) {
                                    getView()?.hideLoadingDialog()
                                    if (t.isPlaced) {
                                        getView()?.closeAndShowMessage("Cambio de Colmado", "Cambiaste de colmado exitosamente")
                                    } else {
                                        // An empty server message is replaced with a default text
                                        // so the user always sees a reason.
                                        if (t.message.isEmpty()) {
                                            t.message = "No se pudo cambiar de colmado, vuelve a intentar más tarde."
                                        }
                                        getView()?.closeAndShowMessage("Cambio de Colmado", t.message)
                                    }

                                    // Sent after any successful response, whether or not the
                                    // change was placed, but not on error.
                                    orderBroadcastSender.sendStatusChangeBroadCast("")

                                }

                                override fun onError(e: Throwable) {
                                    getView()?.hideLoadingDialog()
                                    // show error popup
                                    getView()?.showChangeStoreErrorAlert()
                                }

                            })

            disposables.add(disposable)
        }

    }
}
