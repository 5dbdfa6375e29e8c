/*
 * Checks that the log-in screen opens the walkthrough only the first time it is set up, then steps
 * through the walkthrough's three pages with its one button until the screen finishes.
 */
package net.norlario.colmapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.norlario.colmapp.clean.features.prelogin.PreLoginActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.view.profile.WalkthroughActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {

    /** The log-in screen opens the walkthrough once per app version; its button leads through the pages and closes it. */
    @Test
    fun theLoginScreenShowsTheWalkthroughOnceAndItsButtonGoesThroughThePages() {
        TestHost.server
        ColmappApplication.open = true // as after the splash screen
        val app = RuntimeEnvironment.getApplication()
        val login = Intent(app, PreLoginActivity::class.java)
        Robolectric.buildActivity(PreLoginActivity::class.java, login).setup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WalkthroughActivity::class.java.name, intent.component!!.className)
        // The first setup recorded that the walkthrough was seen, so this setup must start
        // nothing.
        Robolectric.buildActivity(PreLoginActivity::class.java, login).setup()
        assertNull(shadowOf(app).nextStartedActivity)

        val screen = Robolectric.buildActivity(WalkthroughActivity::class.java, intent).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.walkthroughViewPager)
        val captions = listOf(R.string.walkthrough_stores_caption, R.string.walkthrough_cart_caption, R.string.walkthrough_points_caption)
        val button = screen.findViewById<View>(R.id.walkthroughContinueButton)
        for ((page, caption) in captions.withIndex()) {
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, pager.currentItem)
            // A ViewPager also keeps the pages next to the current one as children, so the caption
            // is looked for among all of them.
            val shown = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.captionTextView).text.toString() }
            assertTrue(screen.getString(caption) in shown)
            // Each click moves one page on; the click on the third page closes the screen.
            button.performClick()
        }
        assertTrue(screen.isFinishing)
    }
}
