/*
 * Handles deep links that carry both an event_id and a store_id query parameter and sends the user
 * into that store's flow. For a signed-in user, any stored deep-link action is cleared and the
 * store's init load is fetched. For a signed-out user, the two ids are saved as a STORE action in
 * preferences and the splash screen opens; performAction replays them later. The load result picks
 * the screen: a play flow when the event id matches MAIN_BASEBALL's value, otherwise the store
 * home with a check-in event session. Failures show a dialog and then return to the splash screen.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver

import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.features.storelist.StoreListInteractor
import net.norlario.colmapp.clean.features.storelist.StoreListRouter
import net.norlario.colmapp.clean.usecases.store.InitStoreInteractor
import net.norlario.colmapp.clean.utils.UIUtils
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.UIUtility

class StoreActionDispatcher(
    private val userRepository: UserRepository = UserRepository,
    private val initStoreInteractor: InitStoreInteractor = InitStoreInteractor(),
    private val storeListInteractor: StoreListInteractor = StoreListInteractor(),
    private val eventSessionRepository: EventSessionRepository = EventSessionRepository
) : ActionDispatcher {
    /**
     * These keys name both the URL query parameters and the entries of the stored action's map, so
     * a saved action reads back through performAction under the same names.
     */
    private val EVENT_ID_KEY = "event_id"
    private val STORE_ID_KEY = "store_id"
    /**
     * Example: ?event_id=7&store_id=12 matches; a link with only store_id does not, whatever its
     * path.
     */
    override fun matchLink(url: Uri): Boolean {
        return url.queryParameterNames.contains(EVENT_ID_KEY) && url.queryParameterNames.contains(STORE_ID_KEY)
    }

    /**
     * Missing values become empty strings, and the flow goes on with them.
     */
    override fun dispatch(url: Uri, context: Context) {
        val params = extractUrlParams(url)
        val eventId = params[EVENT_ID_KEY] ?: ""
        val storeId = params[STORE_ID_KEY] ?: ""
        if (userRepository.isUserLoggedIn()) {
            removeActionAndGoToStoreScreen(context, storeId, eventId)
        } else {
            saveStoreId(context, storeId, eventId)
            goToSplashScreen(context)
        }
    }

    /**
     * The banner flag is ignored, so banner links go through the same login check.
     */
    override fun dispatch(url: Uri, context: Context, isBanner: Boolean) {
        dispatch(url, context)
    }

    private fun saveStoreId(context: Context, storeId: String, eventId: String) {
        val action = Action(ActionType.STORE.name, mapOf(STORE_ID_KEY to storeId, EVENT_ID_KEY to eventId))
        val preferenceManager = PreferencesManager(context)
        preferenceManager.saveDeepLinkAction(action)
    }

    private fun goToSplashScreen(context: Context) {
        if (context is Activity) {
            UIUtility.startActivity(context, SplashScreenActivity::class.java)
        }
    }

    override fun performAction(action: Action, context: Context) {
        // Absent keys give empty strings here rather than an exception.
        val storeId = action.value[STORE_ID_KEY] ?: ""
        val eventId = action.value[EVENT_ID_KEY] ?: ""
        removeActionAndGoToStoreScreen(context, storeId, eventId)
    }

    private fun removeActionAndGoToStoreScreen(context: Context, storeId: String, eventId: String) {
        val preferenceManager = PreferencesManager(context)
        preferenceManager.removeDeepLinkAction()
        goToCheckin(context, storeId, eventId)
    }

    private fun goToCheckin(context: Context, storeId: String, eventId: String) {
        // Results are handled on the main thread, where the dialogs and navigation below run.
        initStoreInteractor.fetchInitLoadByStoreLocation(storeId, eventId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<InitStoreInteractor.Output>() {
                override fun onSuccess(output: InitStoreInteractor.Output) {
                    // A load that reports failure shows its message. On success nothing happens
                    // unless the context is an Activity.
                    if (output.isSuccess) {
                        if (context is Activity) {
                            val storeListRouter = StoreListRouter(context)

                            // The play branch is taken when the event id equals MAIN_BASEBALL's
                            // value. Inside it, the baseball home opens only if the id also equals
                            // MAIN_CHECKIN's value; otherwise the seats screen for the store
                            // opens.
                            val isPlayCheckin = eventId == HomeMenu.IdEnum.MAIN_BASEBALL.value

                            val isPlayBaseball = eventId == HomeMenu.IdEnum.MAIN_CHECKIN.value

                            val store = output.store
                            if (isPlayCheckin) {
                                // The play flow sets a Play/Checkin session and empties the
                                // shopping cart before routing.
                                eventSessionRepository.eventSession =
                                    EventSession(eventId, HomeMenuEvent.Play, HomeMenuBehavior.Checkin)
                                storeListInteractor.cleanShoppingCart()
                                if (isPlayBaseball) {
                                    storeListRouter.goToBaseballHome()
                                } else {
                                    // With a null store no screen opens.
                                    store?.let {
                                        storeListRouter.goToBaseballSeats(it)
                                    }
                                }
                            } else {
                                // Any other event id opens the store home with a Checkin session
                                // built from the event id, again only when a store came back.
                                store?.let { it ->
                                    storeListRouter.goToHome(it,
                                        EventSession(
                                            eventId,
                                            HomeMenuEvent.Checkin,
                                            HomeMenuBehavior.Checkin
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // The splash screen opens from the dialog's callback, after the message
                        // has been shown.
                        UIUtils.showDialogMessage(context, DialogMessage(output.message)) {
                            goToSplashScreen(context)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    // The error is reported to Crashlytics, and then the interactor turns it into
                    // the message shown before returning to the splash screen.
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    UIUtils.showDialogMessage(context, initStoreInteractor.getErrorMessageFromException(throwable)) {
                        goToSplashScreen(context)
                    }
                }
            })
    }

    /**
     * Uri.getQueryParameter decodes each value and keeps only the first of repeated names. For
     * example, ?store_id=12&store_id=13&event_id=7 gives store_id "12" and event_id "7". Null
     * results become empty strings.
     */
    private fun extractUrlParams(url: Uri): Map<String, String> {
        val paramsNames = url.queryParameterNames
        val paramsMap = mutableMapOf<String, String>()
        paramsNames.forEach { name ->
            paramsMap[name] = url.getQueryParameter(name) ?: ""
        }
        return paramsMap
    }
}
