/*
 * Single shared click listener object whose onClick does nothing with the view.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.view.View

internal object SetupCreditCardClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
