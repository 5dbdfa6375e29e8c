/*
 * Shows a contact screen whose buttons send an email, go back, open the product-suggestion screen,
 * or start a live chat. The chat button asks ChatInteractor for a channel URL for the current
 * customer. The lookup runs on the IO scheduler, and the result comes back on the main thread.
 * That result either launches ChatActivity with the URL or shows an error toast. Each lookup's
 * subscription is kept in a CompositeDisposable that onDestroy clears, so a late result is not
 * delivered to a destroyed screen.
 */
package net.norlario.colmapp.view.profile.contactus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.features.livechat.ChatActivity
import net.norlario.colmapp.clean.usecases.chat.ChatInteractor
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.user.UserUtility
import net.norlario.colmapp.view.custom_components.CustomTextView
import net.norlario.colmapp.view.search.SuggestProductsActivity

class ContactUsActivity : AppCompatActivity() {

    private val chatInteractor: ChatInteractor = ChatInteractor()

    /**
     * Holds every chat-lookup subscription. It is cleared before super.onDestroy so pending
     * onSuccess or onError callbacks cannot start activities or show toasts after the screen is
     * gone.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        val toolbarTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        toolbarTitle.text = "Contáctanos"
        val sendEmailButton = findViewById<RelativeLayout>(R.id.sendEmailButton)
        sendEmailButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ACTION_SENDTO with a mailto: URI limits the handlers to apps that send mail, and
                // the chooser lets the user pick one each time.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // Only the recipient is set, taken from a string resource; no subject or body is
                // added.
                val uriText = String.format("mailto:%s", resources.getString(R.string.help_feedback_email_address))
                emailIntent.data = Uri.parse(uriText)
                startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.help_screen_send_email_intent_title)))
            }
        })

        findViewById<ImageButton>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val suggestProductButton = findViewById<RelativeLayout>(R.id.suggestProductButton)
        suggestProductButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This screen builds the Intent itself and passes it to startSubActivity, while
                // the other menu screens pass the class directly.
                val suggestProductScreen: Intent = Intent(this@ContactUsActivity, SuggestProductsActivity::class.java)
                UIUtility.startSubActivity(this@ContactUsActivity, suggestProductScreen)
            }
        })

        val assitanceButton = findViewById<RelativeLayout>(R.id.assitanceButton)
        assitanceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Looks up the channel by the logged-in customer's entity_id. Because results are
                // observed on the main thread, the callbacks below can touch the UI directly.
                disposables.add(chatInteractor.getChannelUrlForContactCenter(UserUtility.getCustomer().entity_id).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribeWith(object : DisposableSingleObserver<String>() {
                    override fun onSuccess(channelUrl: String) {
                        // Launch chat activity.
                        val intent = Intent(this@ContactUsActivity, ChatActivity::class.java)
                        // These two extras are the only data handed to ChatActivity, and the flag
                        // is always false on this path.
                        intent.putExtra("CHAT_URL", channelUrl)
                        intent.putExtra("IsFromOrderChat", false)
                        startActivity(intent)
                    }

                    // Any failure gets the same short toast and nothing is retried; the user has
                    // to tap the button again.
                    override fun onError(e: Throwable) {
                        Toast.makeText(this@ContactUsActivity, "No se pudo abrir el chat. Inténtalo de nuevo.", Toast.LENGTH_SHORT).show()
                    }

                }))
            }
        })
    }
}
