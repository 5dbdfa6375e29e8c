/*
 * Click listener that dismisses the activity's label message. It slides the label down by the
 * close icon's height while fading it out over 300 ms. It then sets the label to GONE and records
 * in ColmappApplication that the persistent message was closed.
 */
package net.norlario.colmapp.clean.features.shoppingcart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView

import net.norlario.colmapp.R
import net.norlario.colmapp.core.ColmappApplication

internal class ShowLabelMessageClickListener(val activity: ShoppingCartActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.findViewById<View>(R.id.labelMessage).animate()
                .translationY(activity.findViewById<ImageView>(R.id.closeLabelIcon).height.toFloat())
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // Set to GONE after the animation so the label stops taking layout space.
                        activity.findViewById<View>(R.id.labelMessage).visibility = View.GONE
                        ColmappApplication.persistentMessageClosed = true //Mark this state into the ColmappApplication class
                    }
                })
    }
}
