/*
 * Starts the screens reachable from the products feature. Each method builds an explicit Intent to
 * one target activity, adds string-keyed extras and launches it through
 * UIUtility.startSubActivity, using the activity given to the constructor.
 */
package net.norlario.colmapp.clean.features.products

import android.app.Activity
import android.content.Intent
import net.norlario.colmapp.clean.base.BaseRouter
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.benefits.GeneralWebView
import net.norlario.colmapp.view.products.ProductsDetailActivity
import net.norlario.colmapp.view.search.SuggestProductsActivity

class ProductsRouter (private val activity : Activity) : BaseRouter(activity), ProductsContract.Router  {


    override fun showAgeConfirmationDialog(product: Product) {
        val intent = Intent(activity, AgeConfirmationActivity::class.java)
        // The whole Product is sent as an extra, so the age confirmation screen receives it
        // without a lookup.
        intent.putExtra("product", product)
        UIUtility.startSubActivity(activity,intent)

    }
    /**
     * go to suggest search
     */
    override fun goToSuggestProducts() {
        // No extras are added, so the suggestion screen starts with no query or product context.
        val suggestProductsIntent = Intent(activity, SuggestProductsActivity::class.java)
        UIUtility.startSubActivity(activity, suggestProductsIntent)
    }

    override fun goToStoreList(stores: List<Colmado>, eventSession: EventSession?) {

        val intent = Intent(activity, StoreListActivity::class.java)
        intent.putParcelableArrayListExtra("stores", stores as ArrayList<Colmado>)
        // isCheckin is always true here, whatever the behavior of the given session, and a null
        // session is still put as the extra.
        intent.putExtra("isCheckin", true)
        intent.putExtra("eventSession", eventSession)
        // With NO_HISTORY, the store list is not kept in the back stack once the user leaves it,
        // so going back from a later screen skips it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToWebView(url: String, categoryName: String) {
        val intent = Intent(activity, GeneralWebView::class.java)
        intent.putExtra("url", url)
        intent.putExtra("categoryName", categoryName)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToBeerHoliday(title: String) {
        val intent = Intent(activity, BeerHolidayActivity::class.java)
        intent.putExtra("title", title)
        // modeOption is always BEER_HOLIDAY, and only the title varies between calls.
        intent.putExtra("modeOption", HomeMenu.IdEnum.BEER_HOLIDAY)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToProductDetail(position: Int) {

        val intent = Intent(activity, ProductsDetailActivity::class.java)
        // Only the list position is sent, not the product itself, so the detail screen must
        // resolve the product from that index.
        intent.putExtra("position", position)

        UIUtility.startSubActivity(activity, intent)

    }

}
