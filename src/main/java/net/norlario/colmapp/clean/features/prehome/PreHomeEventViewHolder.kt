/*
 * Binds one HomeMenu to a pre-home tile. Banner and web-view entries get a loaded image stretched
 * over a transparent tile and are clickable. Other entries revert to the default image and accent
 * background. Because holders are reused, each bind resets everything set by the previous one:
 * background, scale type, image, the pending layout listener and the click handler.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.UIUtility

class PreHomeEventViewHolder(context: Context, itemView: View, val viewType: Int, private val listener: PreHomeOptionListener) : AbstractViewHolder<HomeMenu>(context, itemView) {


    private val preHomeConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.preHomeConstraintLayout)
    private val preHomeImageBackGround: ImageView = itemView.findViewById(R.id.preHomeImageBackGround)
    /**
     * The scale type and drawable from the layout are captured before any bind changes them, so a
     * reused holder can restore them for a plain entry.
     */
    private val defaultScaleType = preHomeImageBackGround.scaleType
    private val defaultImage = preHomeImageBackGround.drawable
    /**
     * Keeps the listener added by the last bind so a rebind can remove it before adding a new one;
     * without that, a reused holder would still resize for an earlier item.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bindElement(adapter: RecyclerView.Adapter<*>, homeMenu: HomeMenu) {

        // Only banners and web views load a remote image; plain entries get defaultImage back in
        // the else branch below.
        if (homeMenu.isBanner||homeMenu.isWebView) UIUtility.loadImage(context, homeMenu.image, preHomeImageBackGround)

        //Transparent background and stretched image for banners and web views
        if (homeMenu.isBanner||homeMenu.isWebView){
            preHomeConstraintLayout.setBackgroundColor(context.resources.getColor(R.color.colorTransparent))
            preHomeImageBackGround.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            preHomeConstraintLayout.setBackgroundResource(R.color.colorAccent)
            preHomeImageBackGround.scaleType = defaultScaleType
            preHomeImageBackGround.setImageDrawable(defaultImage)
        }

        // Container width and height are only known after layout. After the first layout pass, banners
        // and web views get their image sized to exactly fill the container; the listener then goes,
        // as the new size would otherwise lay the container out again on every pass.
        layoutListener?.let { preHomeConstraintLayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val globalLayoutListener =
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        preHomeConstraintLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if (homeMenu.isBanner || homeMenu.isWebView){
                            // The image takes the container's measured pixel size, e.g. a 1080x400
                            // container gives a 1080x400 image, which FIT_XY then fills.
                            preHomeImageBackGround.layoutParams = ConstraintLayout.LayoutParams(preHomeConstraintLayout.width, preHomeConstraintLayout.height)
                            preHomeImageBackGround.requestLayout()
                        }
                    }
                }
        layoutListener = globalLayoutListener
        preHomeConstraintLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        // The name is set for every kind of entry.
        preHomeConstraintLayout.findViewById<TextView>(R.id.txtEventName).text = homeMenu.name

        // Every bind replaces the click handler, so plain entries and entries with a null or empty
        // URL do nothing when tapped.
        preHomeConstraintLayout.setOnClickListener {
            if ((homeMenu.isBanner || homeMenu.isWebView) && homeMenu.urlWebView != null) {
                if (!homeMenu.urlWebView.isNullOrEmpty() && !PreHomeActivity.isOptionClicked) goToEvent(homeMenu)
            }
        }
    }

    private fun goToEvent(homeMenu: HomeMenu) {
        // Hands the tapped entry to the listener given to the adapter, which decides where to go.
        listener.goToPreHomeEvent(homeMenu)
    }
}
