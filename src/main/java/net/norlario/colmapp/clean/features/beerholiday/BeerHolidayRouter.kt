/*
 * Carries out the beer holiday screen's navigation on its host activity and reads the options that
 * activity was started with. Before opening the product list, it builds a check-in EventSession
 * for the chosen store. It saves that session in EventSessionRepository and also passes it in the
 * intent, so the shared repository and the next screen see the same session.
 */
package net.norlario.colmapp.clean.features.beerholiday

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility

class BeerHolidayRouter(val activity: FragmentActivity) : BeerHolidayContract.Router {


    override fun goToStoreProducts(store: Colmado, products: List<Product>) {
        // The channel title comes from the "title" extra of the launching intent, which is null if
        // that extra was not set.
        val session = EventSession(
            HomeMenu.IdEnum.BEER_HOLIDAY.value,
            HomeMenuEvent.Checkin, HomeMenuBehavior.Checkin, store,
            ChannelBehavior(activity.intent.getStringExtra("title"), HomeMenu.IdEnum.BEER_HOLIDAY.value, HomeMenuBehavior.Checkin.type)
        )
        // Stored as the other check-ins store theirs, so the screens that read it, such as the
        // product detail, order at this store.
        EventSessionRepository.eventSession = session

        val intent = Intent(activity, ProductsActivity::class.java)
        intent.putExtra("categoryName", store.name)
        // The products are copied into an ArrayList because putParcelableArrayListExtra accepts
        // only an ArrayList, not any List.
        intent.putParcelableArrayListExtra("products", ArrayList(products))
        intent.putExtra("eventSession", session)
        UIUtility.startSubActivity(activity, intent)
    }

    /**
     * The !! throws if the activity was started without a "modeOption" extra, so every launch of
     * this screen must supply one.
     */
    override fun getModeOption(): String = activity.intent.getStringExtra("modeOption")!!

    /**
     * A missing extra yields a new empty mutable list, so callers can always add to the result.
     */
    override fun getMustAddProducts(): MutableList<String> = activity.intent.getStringArrayListExtra("mustAddProducts") ?: mutableListOf()

    override fun goBack() {
        activity.finish()
    }
}
