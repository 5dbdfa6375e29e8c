/*
 * Handles category deep links. It recognises catalogue category URLs, reads their id and channelId
 * query parameters, and opens ProductsActivity for that category. Logged-in users go there after
 * an initial load for the channel. Logged-out users have the link saved as a CATEGORY Action in
 * preferences and are sent to the splash screen, and performAction later replays that Action.
 * Banner links skip the load and launch straight from whatever the repositories already hold.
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
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.event.EventHomeActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.clean.usecases.settings.PreHomeInteractor
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility

class CategoryActionDispatcher(private val userRepository: UserRepository = UserRepository,
                               private val categoryRepository: CategoryRepository = CategoryRepository,
                               private val productsRepository: ProductsRepository = ProductsRepository,
                               private val eventSessionRepository: EventSessionRepository = EventSessionRepository,
                               private val initLoadInteractor: InitLoadInteractor = InitLoadInteractor(),
                               private val preHomeInteractor: PreHomeInteractor = PreHomeInteractor()): ActionDispatcher {

    /**
     * Holds the load subscriptions started by goToCategoryScreen.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Returns null when the URL has no id parameter; for
     * ".../catalog/category/view?id=42&channelId=7" it gives "42".
     */
    private fun extractCategoryId(url: Uri): String? {
        val sanitizer = UrlQuerySanitizer(url.toString())

        return sanitizer.getValue("id")
    }

    private fun extractChannelId(url: Uri): String? {
        val sanitizer = UrlQuerySanitizer(url.toString())

        return sanitizer.getValue("channelId")
    }

    /**
     * Only the path is checked, and only for the substring, so host and query don't matter.
     */
    override fun matchLink(url: Uri): Boolean {
        return url.path.toString().contains("/catalog/category/view")
    }

    /**
     * Replays an Action written by saveCategoryId. getValue throws if either key is missing, and
     * saveCategoryId always writes both.
     */
    override fun performAction(action: Action, context: Context) {
        removeActionAndGoToCategoryScreen(action.value.getValue("value"), action.value.getValue("channel_key"), context)
    }

    override fun dispatch(url: Uri, context: Context, isBanner: Boolean) {
        // Banner taps skip the initial load and do nothing when the URL has no id.
        if (isBanner) {
            val categoryId: String? = extractCategoryId(url)
            if (categoryId != null) {
                launchCategoryScreenDirectly(categoryId, context)
            }
        } else {
            dispatch(url, context)
        }
    }

    override fun dispatch(url: Uri, context: Context) {
        val categoryId: String? = extractCategoryId(url)
        val channelId: String? = extractChannelId(url)
        // Missing parameters become empty strings, so a link without an id still opens
        // ProductsActivity, with an empty product list.
        if (userRepository.isUserLoggedIn()) {
            removeActionAndGoToCategoryScreen(categoryId ?: "", channelId ?: "", context)
        } else {
            // Stores the link as an Action that performAction can replay, then restarts from the
            // splash screen.
            saveCategoryId(context, categoryId ?: "", channelId ?: "")
            goToSplashScreen(context)
        }
    }

    private fun removeActionAndGoToCategoryScreen(categoryId: String, channelId: String, context: Context) {
        // Clears the stored deep-link action before navigating, so a saved link is consumed once.
        PreferencesManager(context).removeDeepLinkAction()
        goToCategoryScreen(categoryId, channelId, context)
    }

    private fun goToCategoryScreen(categoryId: String, channelId: String, context: Context) {
        // Non-Activity contexts are ignored: nothing loads and no screen opens.
        if (context is Activity) {
            // Runs the channel's initial load on the io scheduler and passes its output on. If the
            // home menu list is null or empty, it also fetches pre-home options first and discards
            // their result.
            val disposable = initLoadInteractor.fetchInitLoad(channelId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .flatMap { output ->
                        if (Utility.getHomeMenuList()?.isEmpty() != false) {
                            preHomeInteractor.fetchPreHomeOptions().flatMap {
                                Single.just(output)
                            }
                        } else {
                            Single.just(output)
                        }
                    }
                    .subscribeWith(object : DisposableSingleObserver<InitLoadInteractor.Output>() {
                        override fun onSuccess(output: InitLoadInteractor.Output) {
                            // Looks for the menu whose identifier equals the channel id. If one is
                            // found, the event session is replaced by a Delivery session for it;
                            // otherwise the current session is kept.
                            val menu = Utility.getHomeMenuList().firstOrNull { it.identifier == channelId }

                            if (menu != null) {
                                // When the menu has no channelBehavior, one is built from its
                                // name, id and eventBehavior.
                                eventSessionRepository.eventSession =
                                        EventSession(
                                                menu.identifier ?: channelId,
                                                HomeMenuEvent.Delivery,
                                                HomeMenuBehavior.Delivery,
                                                null,
                                                menu.channelBehavior ?: ChannelBehavior(menu.name, menu.id, menu.eventBehavior))
                            }


                            val eventSession: EventSession? = eventSessionRepository.eventSession
                            val productsMap = productsRepository.productsByCategory
                            // Non-numeric ids such as "abc" or "" give null, so the products
                            // default to an empty list without a map lookup.
                            val categoryIdInt = categoryId.toIntOrNull()
                            val category: Category? = categoryRepository.getCategoryById(categoryId)
                            val products = (if (categoryIdInt != null) productsMap[categoryIdInt] else null) ?: ArrayList()
                            val nextIntent = Intent(context, ProductsActivity::class.java)
                            nextIntent.putExtra("categoryName", category?.name)
                            nextIntent.putExtra("category", category)
                            nextIntent.putExtra("isFromDeepLink", true)
                            nextIntent.putParcelableArrayListExtra("products", products)
                            nextIntent.putExtra("eventSession", eventSession)

                            // Inside EventHomeActivity the screen opens as a sub-activity.
                            // Elsewhere, ProductsActivity's declared parent stack is rebuilt
                            // beneath it, so Back leads through its parents.
                            if (context is EventHomeActivity) {
                                UIUtility.startSubActivity(context, nextIntent)
                            } else {
                                TaskStackBuilder.create(context)
                                        .addNextIntentWithParentStack(nextIntent)
                                        .startActivities()
                            }
                        }

                        // Any failure in the load chain sends the user to the splash screen.
                        override fun onError(e: Throwable) {
                            goToSplashScreen(context)
                        }
                    })
            disposeBag.add(disposable)
        }
    }

    /**
     * Saves the type as the enum name "CATEGORY" so that ActionDispatcherFactory.fromAction can
     * resolve it with valueOf. context!! throws if the context is null.
     */
    private fun saveCategoryId(context: Context?, categoryId: String, channelId: String) {
        val action = Action(ActionType.CATEGORY.name, mapOf(Pair("value", categoryId), Pair("channel_key", channelId)))
        PreferencesManager(context!!).saveDeepLinkAction(action)
    }

    /**
     * Only navigates when given an Activity.
     */
    private fun goToSplashScreen(context: Context?) {
        if (context is Activity) {
            UIUtility.startActivity(context, SplashScreenActivity::class.java)
        }
    }

    /**
     * Builds the same intent as goToCategoryScreen's success path, but without the initial load,
     * the menu lookup or clearing the stored action. It relies entirely on data the repositories
     * already hold.
     */
    private fun launchCategoryScreenDirectly(categoryId: String, context: Context) {
        val eventSession: EventSession? = eventSessionRepository.eventSession
        val productsMap = productsRepository.productsByCategory
        val categoryIdInt = categoryId.toIntOrNull()
        val category: Category? = categoryRepository.getCategoryById(categoryId)
        val products = (if (categoryIdInt != null) productsMap[categoryIdInt] else null) ?: ArrayList()
        val nextIntent = Intent(context, ProductsActivity::class.java)
        nextIntent.putExtra("categoryName", category?.name)
        nextIntent.putExtra("category", category)
        nextIntent.putExtra("isFromDeepLink", true)
        nextIntent.putParcelableArrayListExtra("products", products)
        nextIntent.putExtra("eventSession", eventSession)

        if (context is EventHomeActivity) {
            UIUtility.startSubActivity(context, nextIntent)
        } else {
            TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(nextIntent)
                    .startActivities()
        }
    }
}
