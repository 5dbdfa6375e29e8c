/*
 * Turns each prehome destination into an Intent with the extras the target screen reads, then
 * launches it through UIUtility from the wrapped activity. Most routes use startSubActivity, but
 * the bottom-navigation, delivery, plain home and baseball-home routes use startActivity. Two
 * routes touch shared state: goToCreateAddress reads the event session held in
 * EventSessionRepository, and goToHome(store) switches the global store state to CHECKIN before it
 * launches. The routes do not depend on each other, so they can be called in any order.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Intent

import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity
import net.norlario.colmapp.clean.features.baseball.BaseballHomeActivity
import net.norlario.colmapp.clean.features.baseball.seats.BaseballSeatsActivity
import net.norlario.colmapp.clean.features.beerholiday.BeerHolidayActivity
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.storelist.StoreListActivity
import net.norlario.colmapp.clean.features.updateapp.UpdateAppActivity
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.model.entities.Colmado
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.store.StoreState
import net.norlario.colmapp.view.benefits.GeneralWebView
import net.norlario.colmapp.view.profile.WalkthroughActivity

/**
 * The wrapped activity is both the Intent context and the launcher, so every screen starts from
 * it.
 */
class PreHomeRouter (private val activity: BaseActivity): PreHomeContract.Router {

    override fun goToCreateAddress() {
        val intent = Intent(this.activity, AddEditAddressActivity::class.java)
        intent.putExtra("fromLogin", true)
        intent.putExtra("hasNoDefaultAddress", true)
        // This is true only when the stored session's channel behavior type equals the Stores
        // type. If the session or its behavior is missing, the safe calls make the left side null.
        intent.putExtra("redirectToStoreList",EventSessionRepository.eventSession?.channelBehavior?.behavior == HomeMenuBehavior.Stores.type)
        // With SINGLE_TOP, an AddEditAddressActivity already at the top of the task is reused
        // instead of stacked again.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToBottomNavigationTarget(targetPlace: String){
        val intent = Intent(this.activity, MainActivity::class.java)
        // The caller's string becomes the extra key with value true, so targetPlace has to match a
        // flag name that MainActivity checks.
        intent.putExtra(targetPlace, true)
        intent.putExtra("fromLogin", true)
        // The mode is always MAIN_DELIVERY here, whatever target is passed.
        intent.putExtra("modeOption", HomeMenu.IdEnum.MAIN_DELIVERY.value)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        UIUtility.startActivity(this.activity, intent)
    }

    override fun goToDelivery(eventSession: EventSession) {
        val intent = Intent(this.activity, MainActivity::class.java)
        intent.putExtra("fromLogin", true)
        // The session travels as an extra, so EventSession must be Parcelable or Serializable.
        intent.putExtra("eventSession", eventSession)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

        UIUtility.startActivity(this.activity, intent)
    }

    override fun goToCheckIn(stores: List<Colmado>, eventSession: EventSession) {
        val intent = Intent(this.activity, StoreListActivity::class.java)
        // Copied into an ArrayList, as the interactor's sorted list is of another type.
        intent.putParcelableArrayListExtra("stores", ArrayList(stores))
        // The check-in and baseball routes open the same StoreListActivity, and only these flags
        // tell the two apart.
        intent.putExtra("isCheckin", true)
        intent.putExtra("eventSession", eventSession)
        intent.putExtra("isFromPreHome", true)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToBaseball(stores: List<Colmado>, eventSession: EventSession) {
        val intent = Intent(this.activity, StoreListActivity::class.java)
        intent.putParcelableArrayListExtra("stores", ArrayList(stores))
        intent.putExtra("isBaseball", true)
        // For example, a session whose eventName equals the MAIN_CARNIVAL value sets isCarnival to
        // true, and any other name sets it to false.
        intent.putExtra("isCarnival", eventSession.eventName.equals(HomeMenu.IdEnum.MAIN_CARNIVAL.value))
        intent.putExtra("eventSession", eventSession)
        // NO_HISTORY keeps the store list out of the back stack once the user leaves it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToBeerHoliday(homeMenuOption: HomeMenu) {
        val intent = Intent(this.activity, BeerHolidayActivity::class.java)
        intent.putExtra("title", homeMenuOption.name)
        intent.putExtra("modeOption", homeMenuOption.id)
        // putStringArrayListExtra needs an ArrayList, so the menu's product ids are copied into
        // one.
        intent.putStringArrayListExtra("mustAddProducts", ArrayList(homeMenuOption.mustAddProducts))

        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToEvent(url: String?, name: String?) {
        val intent = Intent(this.activity, GeneralWebView::class.java)
        // The url and name may be null and are passed on unchanged.
        intent.putExtra("url", url)
        intent.putExtra("categoryName", name)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToWalkthrough() {
        val intent = Intent(this.activity, WalkthroughActivity::class.java)
        intent.putExtra("fromLogin", true)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToHome() {
        val intent = Intent(this.activity, MainActivity::class.java)
        intent.putExtra("isFromPreHome", true)
        UIUtility.startActivity(this.activity, intent)
    }

    /**
     * Unlike the overload above, this one carries a chosen store and puts the app into check-in
     * mode.
     */
    override fun goToHome(store: Colmado) {
        val intent = Intent(this.activity, MainActivity::class.java)
        intent.putExtra("store", store)
        intent.putExtra("isFromPreHomeCheckin", true)
        val storeState: StoreState = ColmappActivity.getStoreState()
        // The shared store state is set before the launch, so it is already CHECKIN when
        // MainActivity starts.
        storeState.setStoreStateEnum(StoreState.StoreStateEnum.CHECKIN)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToUpdateAppDialog() {
        // This overload takes the class directly because the update screen needs no extras.
        UIUtility.startSubActivity(this.activity, UpdateAppActivity::class.java)
    }

    override fun goToBaseballHome(){
        UIUtility.startActivity(this.activity, BaseballHomeActivity::class.java)
    }

    override fun goToBaseballSeats(store: Colmado){
        val intent = Intent(this.activity, BaseballSeatsActivity::class.java)
        intent.putExtra("store", store)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToEventHome(eventSession: EventSession) {
        val intent = Intent(this.activity, EventHomeActivity::class.java)
        intent.putExtra("eventSession", eventSession)
        UIUtility.startSubActivity(this.activity, intent)
    }

    override fun goToAddressList() {
        val intent = Intent(this.activity, AddressListActivity::class.java)
        intent.putExtra("isFromPrehome", true)
        UIUtility.startSubActivity(this.activity, intent)
    }
}
