package net.obvirix

import android.content.Context
import android.net.ConnectivityManager
import net.obvirix.commonutils.Constant
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentTest : SdkTest() {

    private val beaconUuid = "6F1B2C3D-4E5F-4A6B-8C7D-9E0F1A2B3C4D"

    /**
     * Takes the campaign's title from beaconInfo; json throws if the callback gave null.
     */
    private fun title(text: String?) = json(text).getJSONObject("beaconInfo").getString("CAMPAIGNTITLE")

    @Test
    fun aBeaconSeenNearbyBringsItsCampaign() {
        logIn()
        val beacons = ObvirixBeacons(host, host, account)
        // host.beacons must be set before onBeaconServiceConnect, which forwards to it and does
        // nothing while it is null.
        host.beacons = beacons
        beacons.obviRix_startBeacon()
        host.onBeaconServiceConnect() // as AltBeacon's service does once bound (no Bluetooth here)

        val seen = Beacon.Builder().setId1(beaconUuid).setId2("100").setId3("1").setRssi(-50).setTxPower(-59).build()
        // With the second and third identifiers null, the region matches the UUID with any values
        // for them.
        val region = Region("colmapp-1", Identifier.parse(beaconUuid), null, null)
        // Every ranging notifier the SDK registered is handed the one beacon, as if AltBeacon had
        // ranged it.
        beacons.obviRix_getBeaconManager().rangingNotifiers.forEach { it.didRangeBeaconsInRegion(listOf(seen), region) }

        val (proximity, text) = await<Pair<Int, String>>("beaconFound")
        assertEquals(1, proximity)
        assertEquals("Ofertas del colmado", title(text))
        assertEquals("/catalog/category/view/?id=195",
            json(text).getJSONObject("beaconInfo").getJSONArray("PROXIMITY").getJSONObject(0).getString("URI"))
    }

    @Test
    fun aQrTextBringsItsCampaign() {
        logIn()
        ObvirixQR().processQRResult(host, "colmapp-cerveza-302", account)
        assertEquals("Cerveza bien fría", title(await("qr")))
    }

    @Test
    fun anNfcTagBringsItsCampaign() {
        logIn()
        ObvirixNfc().processNfcResult(host, "04A1B2C3D4E5F6", account)
        assertEquals("Pan caliente", title(await("nfc")))
    }

    @Test
    fun anEmptyQrTextIsNotSentAndAnUnknownOneHasNoContent() {
        logIn()
        ObvirixQR().processQRResult(host, "", account)
        ObvirixQR().processQRResult(host, "colmapp-nada", account)
        // Only one qr answer is taken, which is the unknown text's answer; the empty text brought
        // none.
        assertEquals(201, json(await("qr")).getInt("responseCode"))
        // The SDK's tasks may answer out of order, so the next text is sent once that answer has come: had the empty
        // text been sent too, its 201, asked for earlier, would come here.
        ObvirixQR().processQRResult(host, "colmapp-cerveza-302", account)
        assertEquals("Cerveza bien fría", title(await("qr")))
    }

    @Test
    fun syncedContentIsShownOffline() {
        logIn(offline = true)
        account.obviRix_performSyncOperation(Constant.SYNC_TYPE_CONTENT)
        // The content sync calls back twice: first 2, then 1; await takes the values in the order
        // they came.
        assertEquals(2, await<Int>("sync")) // no stats to send yet
        assertEquals(1, await<Int>("sync"))

        val connectivity = host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline, so this QR answer must come from
        // the synced content.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        ObvirixQR().processQRResult(host, "colmapp-cerveza-302", account)
        assertEquals("Cerveza bien fría", title(await("qr")))
    }
}
