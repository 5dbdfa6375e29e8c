/*
 * Robolectric tests of what a signed-in customer does from the profile: inviting phone contacts,
 * editing the account, changing the password, signing out and being signed out by a failed
 * sign-in. Each test begins with tapInProfile. It is given a customer's e-mail, password and the
 * id of a profile button, and it returns the home activity. The test then opens the screen that
 * tap started, using open. Results are checked both on the views and in the backend's stored
 * records, through customer and TestHost.backend. Alert messages are read with messageAfter, so
 * each message read belongs to the action wrapped in it.
 */
package net.norlario.colmapp

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.features.changepassword.ChangePasswordActivity
import net.norlario.colmapp.clean.features.confirmationlocation.LocationConfirmationActivity
import net.norlario.colmapp.clean.features.profile.AccountActivity
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity
import net.norlario.colmapp.clean.usecases.user.TokenRefreshInteractor
import net.norlario.colmapp.host.ContactsProvider
import net.norlario.colmapp.utils.contacts.ContactsUtility
import net.norlario.colmapp.view.refer_friends.ReferFriendsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /**
     * Clears the alerts recorded by an earlier test, so the latest dialog seen in this test cannot
     * come from another one.
     */
    @Before
    fun forgetTheDialogs() {
        ShadowAlertDialog.reset()
    }

    /** The message of the alert that [action] brings up. */
    private fun messageAfter(action: () -> Unit): String {
        // The reset comes before the action, so the latest alert read afterwards can only be one
        // that the action itself brought up.
        ShadowAlertDialog.reset()
        action()
        return TestHost.message()
    }

    @Test
    fun theCustomerInvitesFriendsFromThePhonesContacts() {
        // Registers ContactsProvider under ContactsContract.AUTHORITY, so the contentResolver
        // inserts below and the app's own contact queries reach the same provider.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // The three contacts cover three cases: phone only, phone and e-mail, and e-mail only. A
        // null phone or e-mail just skips that insert.
        listOf(Triple("Luis Castillo", "+1 (809) 555-0931", null), Triple("Ana Beltré", "829-555-0932", "ana.beltre@correo.example"),
            Triple("Rosa Pión", null, "rosa.pion@correo.example")).forEach { (name, phone, email) ->
            val id = app.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI,
                ContentValues().apply { put(ContactsContract.Contacts.DISPLAY_NAME, name) })!!.lastPathSegment
            // Each phone and e-mail row points back to its contact through contact_id, which is
            // the last path segment of the contact's inserted URI.
            phone?.let { app.contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContentValues().apply { put("contact_id", id); put(ContactsContract.CommonDataKinds.Phone.NUMBER, it) }) }
            email?.let { app.contentResolver.insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContentValues().apply { put("contact_id", id); put(ContactsContract.CommonDataKinds.Email.DATA, it) }) }
        }
        // Empties the selected-contacts list first, so the invitations sent later hold only the
        // two contacts this test selects.
        ContactsUtility.getSelectedContacts().clear()

        // The first tap asks for the contacts; once the user allows them, the home opens the invitations.
        val home = tapInProfile("invita-pedro@correo.example", "Pedro5678", R.id.invitefriendBtn)
        // The first tap must request exactly READ_CONTACTS and no other permission.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The grant on the shadow application is made before onRequestPermissionsResult is called
        // by hand, so any permission check in that callback sees READ_CONTACTS as granted.
        home.onRequestPermissionsResult(9004, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val screen = open(ReferFriendsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.contactList)
        // All three contacts are listed, including the one that has an e-mail but no phone.
        assertEquals(3, list.adapter!!.itemCount)
        val ana = TestHost.row(list, R.id.contactName, "Ana Beltré")
        assertEquals("ana.beltre@correo.example", ana.findViewById<TextView>(R.id.contactEmail).text.toString())

        // A search by digits keeps Luis alone; clearing it shows everyone again.
        val search = screen.findViewById<EditText>(R.id.searchFriendsEditText)
        // The search is typed as bare digits, without the +1, spaces and punctuation of the stored
        // number. idle then runs whatever the search posted to the main looper.
        search.setText("8095550931")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        val luis = TestHost.row(list, R.id.contactName, "Luis Castillo")
        assertEquals(1, list.adapter!!.itemCount)
        // Shown as 18095550931: the stored +1 (809) 555-0931 with every non-digit removed.
        assertEquals("18095550931", luis.findViewById<TextView>(R.id.contactPhone).text.toString())
        // The first contact is selected while the list is filtered. Clearing the search must keep
        // that selection, since both selected contacts are invited below.
        luis.findViewById<View>(R.id.selectContact).performClick()
        search.setText("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.adapter!!.itemCount)
        TestHost.row(list, R.id.contactName, "Ana Beltré").findViewById<View>(R.id.selectContact).performClick()

        assertEquals("Tus invitaciones fueron enviadas",
            messageAfter { screen.findViewById<View>(R.id.sendInvitationButton).performClick() })
        // Reads the invitations the backend stored for customer 923, in stored order. The first
        // phone keeps its leading 1 and the second has none, as each was stored.
        val sent = TestHost.backend.data["invitations"].filter { it["customer_id"].asText() == "923" }.map { it["phone"].asText() }
        assertEquals(listOf("18095550931", "8295550932"), sent)

        // Turned, the screen is made again with the phone's contacts.
        val turned = screens.last().recreate().get()
        assertEquals(3, turned.findViewById<RecyclerView>(R.id.contactList).adapter!!.itemCount)
    }

    @Test
    fun theCustomerEditsHerNameAndCedulaAndTheServerHoldsThem() {
        customer("920").remove("identification_type") // she never gave her identification's type
        // The identification type was removed from the backend record before this sign-in, so the
        // profile the app receives comes without it.
        tapInProfile("perfil-carmen@correo.example", "Carmen5678", R.id.editProfile)
        val account = open(AccountActivity::class.java)
        // The stored gender is shown as text before any edit is made.
        assertEquals("Femenino", account.findViewById<TextView>(R.id.genderName).text.toString())
        val save = account.findViewById<View>(R.id.saveButton)
        // The first save happens before the name and cédula are filled in, and it is refused.
        assertEquals("Todos los campos son requeridos", messageAfter { save.performClick() })

        account.findViewById<EditText>(R.id.profileName).setText("Carmen Luisa")
        account.findViewById<EditText>(R.id.profileIdentifier).setText("40212345678")
        assertEquals("Su información de perfil fue actualizada exitosamente", messageAfter { save.performClick() })
        // The typed name and cédula are stored, and the phone read back shows the save kept the
        // existing number.
        val saved = customer("920")
        assertEquals(listOf("Carmen Luisa", "8095550920", "40212345678"),
            listOf("firstname", "phonenumber", "cedula").map { saved[it].asText() })

        // Opened again, the screen shows the saved cédula, which is no longer to be changed, and saves again.
        val again = open(AccountActivity::class.java, Intent(app, AccountActivity::class.java))
        val cedula = again.findViewById<EditText>(R.id.profileIdentifier)
        assertEquals("40212345678", cedula.text.toString())
        // Once stored, the cédula field is disabled, yet a save with it must still succeed.
        assertFalse(cedula.isEnabled)
        assertEquals("Su información de perfil fue actualizada exitosamente",
            messageAfter { again.findViewById<View>(R.id.saveButton).performClick() })
    }

    @Test
    fun theCustomerChangesHerPasswordAndSignsInWithTheNewOne() {
        tapInProfile("clave-julio@correo.example", "Julio5678", R.id.editProfile)
        open(AccountActivity::class.java).findViewById<View>(R.id.changePasswordTextView).performClick()
        val screen = open(ChangePasswordActivity::class.java)
        // Fills the three password fields and taps the button as one attempt. Each of the three
        // tries below goes through it.
        fun change(current: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.currentPassword).setText(current)
            screen.findViewById<EditText>(R.id.newPassword).setText(new)
            screen.findViewById<EditText>(R.id.confirmNewPassword).setText(confirm)
            screen.findViewById<View>(R.id.changePasswordButton).performClick()
            shadowOf(Looper.getMainLooper()).idle() // the button takes taps again
        }

        // A new password typed twice differently is caught on the screen; a wrong current one by the server.
        change("Julio5678", "Julio9999", "Julio9990")
        assertEquals("Las contraseñas no coinciden.",
            screen.findViewById<TextInputLayout>(R.id.confirmNewPasswordTextInputLayout).error.toString())
        assertEquals("La contraseña actual no es correcta", messageAfter { change("Julio0000", "Julio9999", "Julio9999") })
        // After the refused change, the stored password is still the old one.
        assertEquals("Julio5678", customer("921")["password"].asText())

        assertEquals("Tu contraseña fue actualizada", messageAfter { change("Julio5678", "Julio9999", "Julio9999") })
        // The screen is awaited as finishing only after the success alert's positive button has
        // been tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // takeIf turns false into null, so the block yields a value only once the screen is
        // finishing.
        TestHost.await("the screen to close") { screen.isFinishing.takeIf { it } }
        screens.removeAt(0).pause().stop().destroy() // the home
        // Signing in with the new password shows that the server took it.
        TestHost.signIn("clave-julio@correo.example", "Julio9999")
    }

    @Test
    fun signingOutForgetsTheCustomerAndTheNextStartIsAGuests() {
        // The sign-out tap must start the splash screen and leave no stored customer.
        tapInProfile("salir-marta@correo.example", "Marta5678", R.id.closeSessionButton)
        val splash = TestHost.nextScreen(SplashScreenActivity::class.java)
        assertNull(PreferencesManager(app).getCustomer())
        // Opened with the very Intent the sign-out started. As a guest, the splash then goes on to
        // location confirmation.
        open(SplashScreenActivity::class.java, splash)
        TestHost.nextScreen(LocationConfirmationActivity::class.java)
    }

    @Test
    fun aSignInThatMustConfirmThePhoneSignsTheOpenScreenOut() {
        tapInProfile("salir-ramon@correo.example", "Ramon5678", R.id.editProfile)
        // The home is taken out of screens and paused, so the account screen is the one in front
        // when the sign-in below fails.
        val home = screens.removeAt(0)
        home.pause()
        open(AccountActivity::class.java)
        // The server no longer takes his number, and the app signs in again, as it does when a call finds its token expired.
        customer("924").put("phonenumber", "5555550924")
        // blockingGet waits for the refresh on the test thread, so the splash screen has been
        // started by the time the next line looks for it.
        TokenRefreshInteractor().refreshAuthToken().blockingGet()
        TestHost.nextScreen(SplashScreenActivity::class.java)
        assertNull(PreferencesManager(app).getCustomer())
        // The home, removed from screens earlier, is stopped and destroyed here by hand.
        home.stop().destroy()
    }
}
