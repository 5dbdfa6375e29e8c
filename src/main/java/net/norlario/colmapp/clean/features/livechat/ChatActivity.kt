/*
 * Hosts the group chat screen: onCreate reads a chat URL and two flags from the launching intent
 * and puts a GroupChatFragment built from them into the container. It then binds the toolbar and
 * sets its titles. The back button, a back press and destruction all hide the soft keyboard first.
 */
package net.norlario.colmapp.clean.features.livechat

import android.os.Bundle
import android.widget.ImageButton
import butterknife.BindView
import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.utils.replaceFragmentSafely
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class ChatActivity : BaseActivity() {

    @BindView(R.id.toolbarTitle)
    @JvmField
    var title: CustomTextView? = null
    @BindView(R.id.toolbarSubTitle)
    @JvmField
    var subTitle: CustomTextView? = null

    var isFromOrderChat = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_chat)

        findViewById<ImageButton>(R.id.backButton)?.setOnClickListener {
            onBackPressed()
        }

        // A missing CHAT_URL extra becomes an empty string, so the fragment always receives a
        // non-null URL.
        val url = intent.getStringExtra("CHAT_URL") ?: ""
        val fromAssistanceCenter = intent.getBooleanExtra("fromAssistanceCenter", false)
        // Defaults to true when the extra is absent, which matches the field's initial value.
        isFromOrderChat = intent.getBooleanExtra("IsFromOrderChat", true)

        replaceFragmentSafely(GroupChatFragment.newInstance(url, fromAssistanceCenter, isFromOrderChat),
                "Group Chat Fragment", false, R.id.chatFragmentContainer)

        setupViewBinds()

        title?.text = "Colmapp Chat"
        val phone = "Call Center, Tú"
        subTitle?.text = phone
    }

    override fun onDestroy() {
        UIUtility.hideKeyboard(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        UIUtility.hideKeyboard(this)
        super.onBackPressed()
    }

}
