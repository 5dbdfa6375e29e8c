/*
 * Shows the update prompt. Its two buttons hand off to the router: one opens the app's store
 * listing, the other closes this screen.
 */
package net.norlario.colmapp.clean.features.updateapp

import android.os.Bundle
import android.widget.Button

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity

class UpdateAppActivity : BaseActivity() {

    /**
     * Created lazily, on the first button tap.
     */
    val router by lazy { UpdateAppRouter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)
        findViewById<Button>(R.id.updateAppButton).setOnClickListener {
            router.goToPlayStore()
        }
        findViewById<Button>(R.id.updateLater).setOnClickListener {
            router.goBack()
        }
    }
}
