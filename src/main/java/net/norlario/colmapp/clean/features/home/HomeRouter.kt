/*
 * Implements the home Router. Each method builds an explicit Intent for its target activity,
 * attaches the values that activity needs as string-keyed extras, and starts it from the held
 * FragmentActivity through UIUtility.startSubActivity. The extra keys here must match the keys the
 * target activities read.
 */
package net.norlario.colmapp.clean.features.home

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity
import net.norlario.colmapp.clean.features.dialog.ageconfirmation.AgeConfirmationActivity
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.benefits.GeneralWebView
import net.norlario.colmapp.view.products.ProductsDetailActivity

class HomeRouter(val activity: FragmentActivity) : HomeContract.Router {

    override fun showAgeConfirmationDialog(product: Product) {
        val intent: Intent
        intent = Intent(this.activity, AgeConfirmationActivity::class.java)
        // The product travels as an extra, so Product must be a type that Intent.putExtra accepts.
        intent.putExtra("product", product)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToWebView(url: String, categoryName: String) {
        val intent = Intent(this.activity, GeneralWebView::class.java)
        intent.putExtra("url", url)
        intent.putExtra("categoryName", categoryName)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToBeerHoliday(title: String) {
        val intent = Intent(activity, BeerHolidayActivity::class.java)
        intent.putExtra("title", title)
        // Enum constants are Serializable, so the mode goes through the Serializable overload of
        // putExtra.
        intent.putExtra("modeOption", HomeMenu.IdEnum.BEER_HOLIDAY)
        UIUtility.startSubActivity(activity, intent)
    }

    override fun goToProductDetail(position: Int) {
        val intent = Intent(activity, ProductsDetailActivity::class.java)
        intent.putExtra("position", position)
        UIUtility.startSubActivity(activity, intent)
    }
}
