/*
 * Hosts the finances screen, with a toolbar title, a back button that closes the activity and a
 * payment method row. A tap on that row is passed to the presenter, while this view's
 * goToPaymentMethod hands navigation to the router.
 */
package net.norlario.colmapp.clean.features.finances

import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.view.custom_components.CustomTextView

class FinancesActivity : BaseActivity(), FinancesContract.View {

    private lateinit var presenter: FinancesContract.Presenter<FinancesContract.View>
    private lateinit var router: FinancesContract.Router

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finances)

        presenter = FinancesPresenter()
        // Attached before setupButtons so any click reaches a presenter already bound to this
        // view.
        presenter.attach(this)
        router = FinancesRouter(this)

        val toolbarTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        toolbarTitle.text = getString(R.string.finances_title_window)

        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            finish()
        }

        setupButtons()
    }

    private fun setupButtons() {
        findViewById<LinearLayout>(R.id.paymentMethodButton).setOnClickListener {
            presenter.goToPaymentMethod()
        }
    }

    /**
     * The navigation itself is done by the router, which was built with this activity.
     */
    override fun goToPaymentMethod() {
        router.goToPaymentMethod()
    }
}
