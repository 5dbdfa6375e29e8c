package net.obvirix

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : SdkTest() {

    @Test
    fun aNewUserSignsUpLogsInAndOut() {
        account.obviRix_createMobileUser(host, "marta@correo.example", "marta", "Secreta99", "Marta", "Peña", "8095550199", host)
        assertEquals(1, await<Pair<Int, String>>("signUp").first)

        account.obviRix_accountLogin(host, "marta@correo.example", "Secreta99", false)
        val (code, text) = await<Pair<Int, String>>("login")
        assertEquals(1, code)
        assertEquals("Marta", json(text).getString("FNAME"))
        // The session keeps the email, but the password is not kept on the device.
        val session = host.getSharedPreferences("USER_PREFS", Activity.MODE_PRIVATE)
        // Comparing pairs checks in one assertion that the email is stored and that no password
        // key exists.
        assertEquals("marta@correo.example" to false, session.getString("email", null) to session.contains("password"))

        account.obviRix_logout(host)
        assertEquals(1, await<Pair<Int, String>>("logout").first)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheServersMessage() {
        account.obviRix_accountLogin(host, ANA, "Clave0000", false)
        val (code, text) = await<Pair<Int, String>>("login")
        assertEquals(0, code)
        assertEquals("Correo o contraseña incorrectos", json(text).getString("responseMessage"))
    }

    @Test
    fun aBannedUserIsRefusedAndThisDeviceLogsInNoMore() {
        account.obviRix_accountLogin(host, "luis@correo.example", PASSWORD, false)
        val (code, text) = await<Pair<Int, String>>("login")
        assertEquals(0, code)
        assertEquals(999, json(text).getInt("responseCode"))

        // The ban stays on the device: even a valid user is refused without asking the server.
        account.obviRix_accountLogin(host, ANA, PASSWORD, false)
        // The whole pair must equal the first refusal, with the same text, and not a new answer.
        assertEquals(0 to text, await<Pair<Int, String>>("login"))
    }

    @Test
    fun signingUpWithAnEmailAlreadyTakenIsRefused() {
        account.obviRix_createMobileUser(host, ANA, "ana", "Otra1234", "Ana", "Ruiz", "8095550100", host)
        val (code, text) = await<Pair<Int, String>>("signUp")
        assertEquals(0, code)
        assertTrue(json(text).getString("responseMessage").startsWith("Ya existe una cuenta"))
    }
}
