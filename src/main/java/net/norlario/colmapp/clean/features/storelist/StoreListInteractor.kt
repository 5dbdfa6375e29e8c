/*
 * Empties the shopping cart through ShoppingCartUIUtility using the interactor's context.
 */
package net.norlario.colmapp.clean.features.storelist

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility

class StoreListInteractor : BaseInteractor() {

    fun cleanShoppingCart(){
        ShoppingCartUIUtility.getInstance().removeAll(context)
    }

}
