/*
 * Checks how the app routes dynamic links. Each test builds the intent that carries the link data,
 * runs `ActionDispatcherActivity`, and inspects the intent it starts. With a customer signed in, a
 * link goes straight to a product detail or a category's product list. With no one signed in, the
 * dispatcher starts the splash and saves the link as an `Action` in preferences; after login, the
 * saved action is followed once and cleared. `@Before` empties the saved addresses and any stored
 * link action, so every test starts from the same state.
 */
package net.norlario.colmapp

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.AddressRepository
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.clean.features.products.ProductsActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.clean.usecases.actiondispatcher.ActionDispatcherActivity
import net.norlario.colmapp.model.entities.Category
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.products.ProductsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    /**
     * This class does not extend `AppTest`, so it takes the application from Robolectric itself.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Link host; the path and the `id`/`channelId` query parameters pick what the link opens.
     */
    private val site = "https://colmapp.example"

    @Before
    fun openApp() {
        TestHost.server
        // The repository's address list is shared across tests, so it is emptied before each one.
        AddressRepository.addresses = mutableListOf()
        // A link action saved by an earlier test would otherwise be followed after this test's
        // sign-in.
        PreferencesManager(app).removeDeepLinkAction()
    }

    /**
     * The app is opened from a dynamic link: Play services start the link's screen with the link's data in the extra
     * where Firebase Dynamic Links reads it. Gives the screen that the app starts next.
     */
    private fun open(link: String): Intent {
        // `setClass` targets the dispatcher directly, so the intent needs no data URI to resolve.
        val intent = Intent(Intent.ACTION_VIEW).setClass(app, ActionDispatcherActivity::class.java)
        // The link string is the only non-empty value given to `DynamicLinkData`; it is serialized
        // into the extra under the key Firebase Dynamic Links reads.
        SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData(null, link, 0, 0L, null, null), intent,
            "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        // Running the dispatcher's lifecycle makes it read the extra and start the link's target.
        Robolectric.buildActivity(ActionDispatcherActivity::class.java, intent).setup()
        // The `takeIf`-style lambda gives null until an activity start is recorded, then returns
        // that start's intent.
        return TestHost.await("the screen the link opens") { shadowOf(app).nextStartedActivity }
    }

    @Test
    fun aProductLinkOpensItsDetailAndACategoryLinkItsProducts() {
        TestHost.signIn("enlace-sara@correo.example", "Sara5678")

        val product = open("$site/catalog/product/view?id=1642&channelId=main_delivery")
        assertEquals(ProductsDetailActivity::class.java.name, product.component!!.className)
        val detail = Robolectric.buildActivity(ProductsDetailActivity::class.java, product).setup().get()
        // Detail pages are tagged "product" plus the id, so the page for id 1642 is found by the
        // tag "product1642".
        val page = detail.findViewById<ViewPager>(R.id.productDetailViewPager).findViewWithTag<View>("product1642")
        assertEquals("Refresco de uva", page.findViewById<TextView>(R.id.productName).text.toString())

        val category = open("$site/catalog/category/view?id=12&channelId=main_delivery")
        assertEquals(ProductsActivity::class.java.name, category.component!!.className)
        assertEquals("Refrescos", category.getParcelableExtra<Category>("category")!!.name)
        // The list order is asserted as well, taken from the products the category intent carries.
        assertEquals(listOf("Café del Sur", "Refresco de uva"), category.getParcelableArrayListExtra<Product>("products")!!.map { it.name })
    }

    @Test
    fun aLinkToAProductNoStoreNearbySellsEndsInTheAppsMessage() {
        TestHost.signIn("enlace-sara@correo.example", "Sara5678")

        val product = open("$site/catalog/product/view?id=101&channelId=main_delivery") // sold in Santo Domingo only
        Robolectric.buildActivity(ProductsDetailActivity::class.java, product).setup()
        // The detail screen opens, but the app shows its not-available message instead of the
        // product.
        assertEquals(app.getString(R.string.products_detail_screen_not_available), TestHost.message())
    }

    @Test
    fun aLinkOpenedBeforeSigningInIsKeptAndFollowedOnceSheSignsIn() {
        UserRepository.customer = null // the app has just started, with no one signed in

        // With no customer, the dispatcher starts the splash instead of the product list.
        assertEquals(SplashScreenActivity::class.java.name, open("$site/catalog/category/view?id=12&channelId=main_delivery").component!!.className)
        // The link is saved as a CATEGORY action: the `id` becomes "value" and the `channelId`
        // becomes "channel_key".
        assertEquals(Action("CATEGORY", mapOf("value" to "12", "channel_key" to "main_delivery")), PreferencesManager(app).getDeepLinkAction())

        UserUtility.storeAppVersionCode() // the walkthrough was seen
        val login = Robolectric.buildActivity(PreLoginActivity::class.java, Intent(app, PreLoginActivity::class.java)).setup().get()
        login.findViewById<EditText>(R.id.editTextUserCredential).setText("enlace-sara@correo.example")
        login.findViewById<EditText>(R.id.editTextUserPassword).setText("Sara5678")
        // Signing in follows the saved action: `ProductsActivity` opens with the category name,
        // and the action is cleared so it runs only once.
        login.findViewById<View>(R.id.signButton).performClick()

        val next = TestHost.nextScreen(ProductsActivity::class.java)
        assertEquals("Refrescos", next.getStringExtra("categoryName"))
        assertNull(PreferencesManager(app).getDeepLinkAction())
    }
}
