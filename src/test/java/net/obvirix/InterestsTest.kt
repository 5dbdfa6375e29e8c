package net.obvirix

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterestsTest : SdkTest() {

    /**
     * Maps each element's field in array order, so the assertions also check the order.
     */
    private fun JSONArray.values(field: String) = (0 until length()).map { getJSONObject(it).getString(field) }

    @Test
    fun aUserAddsACategoryFromTheListAndFindsItAmongTheirs() {
        logIn()
        ObvirixCategory().obviRix_listAllCategories(host)
        assertEquals(listOf("1", "2", "3", "4"), json(await("allCategories")).getJSONArray("categoryList").values("CATEGORYID"))

        ObvirixCategory().obviRix_addUserCategories(host, arrayListOf("3"))
        assertEquals(200, json(await("addCategories")).getInt("responseCode"))
        // Saving the categories finishes the host activity.
        assertTrue(host.isFinishing) // the SDK closes the picker once saved

        ObvirixCategory().obviRix_listUserCategories(host)
        // The user's list now holds 3 after the 1 it already had.
        assertEquals(listOf("1", "3"), json(await("userCategories")).getJSONArray("categoryList").values("CATEGORYID"))
    }

    @Test
    fun aCampaignAddedToFavouritesIsListed() {
        logIn()
        ObvirixFavourites().obviRix_addToFavourite(host, "301", "")
        assertEquals(200, json(await("favourites")).getInt("responseCode"))

        ObvirixFavourites().obviRix_listUserFavourites(host, "10", "1")
        val titles = json(await("favourites")).getJSONArray("favouriteList").values("CAMPAIGNTITLE")
        // The list of titles is the failure message, showing what came instead.
        assertTrue(titles.toString(), "Ofertas del colmado" in titles)
    }

    @Test
    fun aSavedProfileIsReadBack() {
        // A new account takes the profile changes, so ANA's stored details stay as other tests
        // expect them.
        account.obviRix_createMobileUser(host, "pedro@correo.example", "pedro", "Secreta99", "Pedro", "Gil", "8095550150", host)
        assertEquals(1, await<Pair<Int, String>>("signUp").first)

        ObvirixAdmin().obviRix_saveProfile(host, "Pedro", "Gil", "pedro.gil@correo.example", "8095550151", "")
        assertEquals(200, json(await("saveProfile")).getInt("responseCode"))

        ObvirixAdmin().obviRix_getProfile(host)
        val profile = json(await("profile"))
        assertEquals("pedro.gil@correo.example", profile.getString("email"))
        assertEquals("8095550151", profile.getString("mobile"))
    }
}
