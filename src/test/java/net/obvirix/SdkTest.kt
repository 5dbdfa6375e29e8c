package net.obvirix

import android.app.Activity
import net.norlario.colmapp.TestHost
import net.obvirix.commonutils.Constant
import net.obvirix.iproxdelegate.AddCategoryListener
import net.obvirix.iproxdelegate.BeaconFoundListener
import net.obvirix.iproxdelegate.GetFevoriteList
import net.obvirix.iproxdelegate.ListAllCategoryListener
import net.obvirix.iproxdelegate.ListCategoryListener
import net.obvirix.iproxdelegate.LoginListener
import net.obvirix.iproxdelegate.LogoutListener
import net.obvirix.iproxdelegate.OnNFCListener
import net.obvirix.iproxdelegate.OnQRListener
import net.obvirix.iproxdelegate.ProfileDataList
import net.obvirix.iproxdelegate.SaveProfileDataListener
import net.obvirix.iproxdelegate.SignUpListener
import net.obvirix.iproxdelegate.SyncListener
import org.altbeacon.beacon.BeaconConsumer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric

/** The SDK's host activity in the tests: every listener the SDK calls back, each call kept in order by its name. */
class SdkHost : Activity(), SignUpListener, LoginListener, LogoutListener, SyncListener, ListAllCategoryListener,
    ListCategoryListener, AddCategoryListener, GetFevoriteList, ProfileDataList, SaveProfileDataListener,
    OnQRListener, OnNFCListener, BeaconFoundListener, BeaconConsumer {

    /**
     * Each name maps to its values first in, first out, and await removes them from the front.
     */
    val heard = mutableMapOf<String, MutableList<Any?>>()
    /**
     * Set by a test before onBeaconServiceConnect is called.
     */
    var beacons: ObvirixBeacons? = null

    private fun hear(callback: String, value: Any?) {
        // The first call under a name creates its list.
        heard.getOrPut(callback) { mutableListOf() }.add(value)
    }

    override fun onSignUpComplete(code: Int, text: String?) = hear("signUp", code to text)
    override fun onLoginComplete(code: Int, text: String?) = hear("login", code to text)
    override fun onLogoutComplete(code: Int, text: String?) = hear("logout", code to text)
    override fun onSyncComplete(code: Int) = hear("sync", code)
    override fun onListAllCategoryListener(json: String?) = hear("allCategories", json)
    override fun onListCategoryListener(json: String?) = hear("userCategories", json)
    override fun onAddCategoryListener(json: String?) = hear("addCategories", json)
    /**
     * Both adding and listing favourites answer through this one callback, so the two answers
     * share the favourites queue.
     */
    override fun FavoriteListResult(json: String?) = hear("favourites", json)
    override fun onProfileData(json: String?) = hear("profile", json)
    override fun onSaveProfileDataListener(json: String?) = hear("saveProfile", json)
    override fun onQRCode(text: String?) = hear("qr", text)
    override fun onNFC(text: String?) = hear("nfc", text)
    override fun onBeaconFound(proximity: Int, text: String?) = hear("beaconFound", proximity to text)
    override fun onBeaconProximity(proximity: Int, text: String?) = hear("beaconProximity", proximity to text)
    override fun onBeaconExit() = hear("beaconExit", null)
    /**
     * Forwards the service's connection to the SDK's beacons, if a test has set them.
     */
    override fun onBeaconServiceConnect() {
        beacons?.onBeaconConnect()
    }
}

/**
 * Runs the SDK against the server's stand-in in an [SdkHost] activity; [await] idles the main looper, where
 * the SDK's tasks post their results, until the SDK calls back.
 */
abstract class SdkTest {

    companion object {
        const val ANA = "ana@correo.example"
        const val PASSWORD = "Clave1234"

        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestHost.server
        }
    }

    lateinit var host: SdkHost
    val account = ObvirixAccount()

    @Before
    fun startHost() {
        // A new host for each test keeps the heard values of an earlier test out of the next one.
        host = Robolectric.buildActivity(SdkHost::class.java).setup().get()
        // The SDK is initialised with the host before any test call uses it.
        account.obviRix_init(host, Constant.CONSTANT_KEY)
    }

    /** The first value the SDK has handed to that callback and the test hasn't taken yet. */
    @Suppress("UNCHECKED_CAST")
    fun <T> await(callback: String): T =
        TestHost.await("the SDK's call of $callback") { host.heard[callback]?.takeIf { it.isNotEmpty() }?.removeAt(0) } as T

    /**
     * Fails the test unless the log-in answers code 1.
     */
    fun logIn(email: String = ANA, password: String = PASSWORD, offline: Boolean = false) {
        account.obviRix_accountLogin(host, email, password, offline)
        assertEquals(1, await<Pair<Int, String>>("login").first)
    }

    /**
     * Throws on null text through the !!, and on text that is not a JSON object.
     */
    fun json(text: String?) = JSONObject(text!!)
}
