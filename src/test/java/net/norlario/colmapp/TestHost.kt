package net.norlario.colmapp

import android.os.Looper
import backend.Backend
import org.robolectric.Shadows.shadowOf

/** What the tests share: the servers' stand-in and a wait for results that the app or the SDK post to the main looper. */
object TestHost {

    /**
     * The stand-in's address, also set as colmapp.server. It is started once for the whole run and left running:
     * the tests share one Robolectric sandbox, whose services and repositories keep the address they were made with.
     */
    val server: String by lazy { backend.url().also { System.setProperty("colmapp.server", it) } }

    /** The stand-in itself, whose state (backend.data) the tests read: the SMS codes it sent, the accounts it holds. */
    val backend: Backend by lazy { Backend.start(0) }

    /** Idles the main looper until [result] gives a value; fails after 10 s saying what did not come. */
    fun <T : Any> await(what: String, result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }
}
