/*
 * Shows a beacon campaign's image and title from the launching intent's extras. Pressing close
 * sends control through the router, back to this activity's goToCategory. That method builds a
 * catalog category link and asks the presenter for a dispatcher. The presenter gets it from its
 * interactor, and the dispatcher then runs the link against this activity.
 */
package net.norlario.colmapp.clean.features.beacon

import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.view.custom_components.CustomTextView

class BeaconNotificationActivity : BaseActivity(), BeaconNotificationContract.View {

    /**
     * The router holds this activity as its View, so its calls return to goToCategory below. Being
     * lazy, it is first built on the first close click.
     */
    val router by lazy { BeaconNotificationRouter(this) }
    val presenter by lazy { BeaconNotificationPresenter() }
    val defaultCategoryId = "195"

    override fun showLoadingDialog() {
        TODO("not implemented")
    }

    override fun hideLoadingDialog() {
        TODO("not implemented")
    }

    override fun goToCategory(categoryId: String) {
        // For example, categoryId "195" gives the link "/catalog/category/view/?id=195".
        val uri = Uri.parse("/catalog/category/view/?id=$categoryId")
        // If no dispatcher matches the link, nothing happens.
        presenter.getDispatcher(uri)?.let {
            it.dispatch(uri, this@BeaconNotificationActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.beacon_layout_notification)

        // A missing extras bundle or a missing key gives null here, and likewise for the title.
        val beaconImage = intent.extras?.getString("BEACONIMAGE")

        val campaignTitle = intent.extras?.getString("CAMPAIGNTITLE")


        UIUtility.loadImagewithLoadingBar(this, beaconImage, findViewById(R.id.beaconImage), findViewById(R.id.loading_image))

        val toolbarTitle = findViewById<CustomTextView>(R.id.toolbarTitle)
        toolbarTitle.text = campaignTitle




        // Close opens the default category through the router instead of calling goToCategory
        // directly.
        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener {
            router.goToCategory(categoryId = defaultCategoryId)
        }

    }


}
