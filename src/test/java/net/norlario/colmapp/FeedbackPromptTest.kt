package net.norlario.colmapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import net.norlario.colmapp.clean.features.dialog.GeneralFeedBackModalFragment
import net.norlario.colmapp.clean.features.home.GeneralFeedBackWorker
import net.norlario.colmapp.clean.features.home.HomeFragment
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit

/** Julia, in Barahona, likes a delivered order; three days later her delivery home asks her to rate the app. */
@RunWith(RobolectricTestRunner::class)
class FeedbackPromptTest : AppTest() {

    /** Julia rates the order with a like from its row in her orders tab, then three days pass; her home is given back. */
    private fun likedThreeDaysAgo(incrementId: String): ActivityController<MainActivity> {
        val (main, orders) = TestHost.ordersTab("opina-julia@correo.example", "Julia5678")
        kept(main)
        TestHost.row(orders, R.id.orderId, "Orden #$incrementId").findViewById<View>(R.id.action_1).performClick()
        val rating = kept(Robolectric.buildActivity(OrderFeedbackActivity::class.java, TestHost.nextScreen(OrderFeedbackActivity::class.java)).setup())
        rating.get().findViewById<View>(R.id.likeOrder).performClick()
        rating.get().findViewById<View>(R.id.sendFeedBackButton).performClick()
        TestHost.await("the rated order") { rating.get().isFinishing.takeIf { it } }
        main.pause()
        assertNull(comeBack(main)) // not on the same day
        main.pause()
        threeDaysPass()
        return main
    }

    /**
     * Three days pass for the work that the rating scheduled: WorkManager reads the device's clock, so its record says the
     * work was enqueued three days ago, and its schedulers look at it again, as when the device wakes.
     */
    private fun threeDaysPass() {
        val work = WorkManagerImpl.getInstance(app)
        val id = work.getWorkInfosByTag(GeneralFeedBackWorker::class.java.name).get().single { it.state == WorkInfo.State.ENQUEUED }.id
        val days = TimeUnit.DAYS.toMillis(3)
        assertEquals(days, work.workDatabase.workSpecDao().getWorkSpec(id.toString())!!.initialDelay)
        work.workDatabase.workSpecDao().setPeriodStartTime(id.toString(), System.currentTimeMillis() - days)
        work.rescheduleEligibleWork()
        TestHost.await("the worker's run") { work.getWorkInfoById(id).get()!!.state.takeIf { it == WorkInfo.State.SUCCEEDED } }
    }

    /** The rating prompt that the home shows when Julia comes back to it, or null after a while without one. */
    private fun comeBack(main: ActivityController<MainActivity>): GeneralFeedBackModalFragment? {
        main.resume()
        shadowOf(Looper.getMainLooper()).idle()
        return prompt(main)
    }

    private fun prompt(main: ActivityController<MainActivity>) = main.get().supportFragmentManager.fragments
        .filterIsInstance<HomeFragment>().single().childFragmentManager.findFragmentByTag("FeedBackDialogFragment") as GeneralFeedBackModalFragment?

    private fun GeneralFeedBackModalFragment.answer(stars: Float, button: Int) {
        requireView().findViewById<RatingBar>(R.id.generalFeedbackRatingBar).rating = stars
        requireView().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextIntent(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull()

    @Test
    fun threeDaysAfterALikedOrderTheHomeAsksToRateTheAppAndFiveStarsOpenTheStorePage() {
        val main = likedThreeDaysAgo("100009200")
        val prompt = comeBack(main)!!
        assertEquals(listOf("¿Disfrutando de Colmapp?", "Evalúa tu experiencia en el Play Store.", "Enviar", "Mas tarde"),
            listOf(R.id.customerInStoreLabel, R.id.modalDescription, R.id.btnPositive, R.id.btnNegative)
                .map { prompt.requireView().findViewById<TextView>(it).text.toString() })
        nextIntent()
        prompt.answer(5f, R.id.btnPositive)
        assertEquals(Uri.parse("market://details?id=" + app.packageName), nextIntent()!!.data)

        main.pause()
        assertNull(comeBack(main)) // rated: never asked again
    }

    @Test
    fun laterAsksAgainOnTheNextVisitAndALowRatingOpensNothingAndWaitsForMoreOrders() {
        val main = likedThreeDaysAgo("100009201")
        comeBack(main)!!.answer(0f, R.id.btnNegative)
        main.pause()
        nextIntent()
        comeBack(main)!!.answer(3f, R.id.btnPositive)
        assertNull(nextIntent())

        main.pause()
        assertNull(comeBack(main))
    }
}
