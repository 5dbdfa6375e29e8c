/*
 * Turns product deep links into a visit to the product detail screen. A link is claimed by
 * matchLink when its path holds the product-view segment. For a signed-in user, dispatch reads the
 * product and channel ids from the query, clears any stored deep-link action and loads the
 * channel's data before opening the detail screen. For a signed-out user, it saves the ids as a
 * PRODUCT action in preferences and sends the user to the splash screen; performAction later
 * replays that action with the same two keys. Banner links skip the login check and the loading
 * step and open the screen at once.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.EventSession
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.product.ProductHelper
import net.norlario.colmapp.view.products.ProductsDetailActivity

/**
 * Dependencies default to shared repository objects and new interactors, so callers can pass
 * others in their place.
 */
class ProductActionDispatcher(
    private val userRepository: UserRepository = UserRepository,
    private val initLoadInteractor: InitLoadInteractor = InitLoadInteractor(),
    private val eventSessionRepository: EventSessionRepository = EventSessionRepository,
    private val preHomeInteractor: PreHomeInteractor = PreHomeInteractor()
) : ActionDispatcher {

    /**
     * Only the path is checked, so host and query do not matter; a Uri with a null path becomes
     * the text "null" here and does not match.
     */
    override fun matchLink(url: Uri): Boolean {
        val path = "${url.path}"
        return path.contains("/catalog/product/view")
    }

    /**
     * Example: .../catalog/product/view?id=123&channelId=abc gives productId "123" and channelId
     * "abc"; an absent parameter comes back null and is passed on as an empty string.
     */
    override fun dispatch(url: Uri, context: Context) {
        val productId = extractProductId(url)
        val channelId = extractChannelId(url)
        if (userRepository.isUserLoggedIn()) {
            removeActionAndGoToProductDetail(productId ?: "", channelId ?: "", context)
        } else {
            saveProductId(context, productId ?: "", channelId ?: "")
            goToSplashScreen(context)
        }
    }

    /**
     * For a banner only the product id is used: with no id nothing happens, and the channel id,
     * login state and stored action are all ignored. Other links take the ordinary dispatch path.
     */
    override fun dispatch(url: Uri, context: Context, isBanner: Boolean) {
        val idProduct = extractProductId(url)
        if (isBanner) {
            idProduct?.let {
                lauchnProductScreenDirectLy(it, context)
            }
        } else {
            dispatch(url, context)
        }
    }

    /**
     * The keys match those written by saveProductId; Map.getValue throws NoSuchElementException if
     * either key is missing, so an action must carry both.
     */
    override fun performAction(action: Action, context: Context) {
        val productId = action.value.getValue("value")
        val channelId = action.value.getValue("channel_key")
        removeActionAndGoToProductDetail(productId, channelId, context)
    }

    /**
     * Holds the subscription made in goToProductsDetailScreen.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Any stored deep-link action is cleared before navigating, both for a new link and for one
     * replayed through performAction.
     */
    private fun removeActionAndGoToProductDetail(productId: String, channelId: String, context: Context) {
        val preferenceManager = PreferencesManager(context)
        preferenceManager.removeDeepLinkAction()
        goToProductsDetailScreen(context, productId, channelId)
    }

    private fun goToProductsDetailScreen(context: Context, productId: String, channelId: String) {
        // Only an Activity context starts the load; any other context makes this call do nothing.
        if (context is Activity) {

            // The channel's init load runs first and its output is passed through unchanged. When
            // the cached home menu list is null or empty, the pre-home options are fetched before
            // passing it on, so onSuccess has a menu list to search.
            val disposable = initLoadInteractor.fetchInitLoad(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap { output ->
                    // Loads the pre-home options first when the home menu is not available yet
                    val homeMenu = Utility.getHomeMenuList()
                    if (!homeMenu.isNullOrEmpty()) {
                        Single.just(output)
                    } else {
                        preHomeInteractor.fetchPreHomeOptions().flatMap { Single.just(output) }
                    }
                }
                .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                    override fun onSuccess(t: InitLoadInteractor.Output) {
                        // Finds the menu entry whose identifier equals the channel id; with no
                        // match the event session is left as it was.
                        val homeMenuTemp = Utility.getHomeMenuList().firstOrNull { it.identifier == channelId }
                        homeMenuTemp?.let { menu ->
                            val eventSession = EventSession(
                                menu.identifier ?: channelId,
                                HomeMenuEvent.Delivery,
                                HomeMenuBehavior.Delivery,
                                null,
                                menu.channelBehavior ?: ChannelBehavior(
                                    menu.name,
                                    menu.id,
                                    menu.eventBehavior
                                )
                            )
                            eventSessionRepository.eventSession = eventSession
                        }
                        val products = ProductHelper.getProducts()
                        // The product may not be found; null is then stored as the selection and
                        // the screen still opens.
                        val product: Product?  = products.find {  it.entityId == productId}
                        ProductHelper.setSelectedProductDetail(product)

                        val intent = Intent(context, ProductsDetailActivity::class.java)
                        // Marks the detail screen as opened from a deep link.
                        intent.putExtra("isFromDeepLink", true)
                        // Inside EventHomeActivity the screen opens as a sub-activity. Elsewhere
                        // TaskStackBuilder adds the detail screen's parent stack, so Back leads
                        // through its declared parents.
                        if (context is EventHomeActivity) {
                            UIUtility.startSubActivity(context, intent)
                        } else {
                            TaskStackBuilder.create(context)
                                .addNextIntentWithParentStack(intent)
                                .startActivities()
                        }
                    }

                    // A failure in either the init load or the pre-home fetch sends the user to
                    // the splash screen.
                    override fun onError(e: Throwable) {
                        goToSplashScreen(context)
                    }
                })

            disposeBag.add(disposable)
        }
    }

    /**
     * Repeats the selection and launch steps of onSuccess above, but without the channel load or
     * an event session.
     */
    private fun lauchnProductScreenDirectLy(productId: String, context: Context) {
        val products = ProductHelper.getProducts()
        val product: Product?  = products.find {  it.entityId == productId}
        ProductHelper.setSelectedProductDetail(product)

        val intent = Intent(context, ProductsDetailActivity::class.java)
        intent.putExtra("isFromDeepLink", true)
        if (context is EventHomeActivity) {
            UIUtility.startSubActivity(context, intent)
        } else {
            TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .startActivities()
        }
    }

    /**
     * UrlQuerySanitizer parses the whole URL string; getValue returns null when the parameter is
     * absent.
     */
    private fun extractChannelId(url: Uri): String? {
        val params = UrlQuerySanitizer(url.toString())
        return params.getValue("channelId")
    }

    private fun extractProductId(url: Uri): String? {
        val params = UrlQuerySanitizer(url.toString())
        return params.getValue("id")
    }

    /**
     * Writes the two keys that performAction reads back with getValue.
     */
    private fun saveProductId(context: Context, productId: String, channelId: String) {
        val action = Action(ActionType.PRODUCT.name, mapOf("value" to productId, "channel_key" to channelId))
        val preferenceManager = PreferencesManager(context)
        preferenceManager.saveDeepLinkAction(action)
    }

    /**
     * With a non-Activity context no screen is started.
     */
    private fun goToSplashScreen(context: Context) {
        if (context is Activity) {
            UIUtility.startActivity(context, SplashScreenActivity::class.java)
        }
    }

}
