/*
 * Checks that launching the app starts the splash screen: the application class, the launcher
 * activity, the splash layout's background image, and ColmappApplication.open being set once the
 * splash is set up.
 */
package net.norlario.colmapp

import android.widget.ImageView
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.core.ColmappApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launchingTheAppShowsTheSplashScreenWithItsLayout() {
        TestHost.server // the app's services keep the address they are made with
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ColmappApplication)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.background))
        // StoreListTest, which opens its screens without the splash, sets this flag by hand.
        assertTrue(ColmappApplication.open)
    }
}
