/*
 * Shows one pre-home menu entry as a RecyclerView row with a background image, name and
 * description, plus a chevron and a collapsible two-button panel when the entry's behavior
 * contains the Ask type. bindElement fills the views, attaches a ChannelBehavior to the model and
 * sets every click listener. Tapping the row either toggles the panel through animateHeight or
 * passes the menu to the PreHomeOptionListener. Each panel button builds a new HomeMenu that
 * copies the entry but swaps its behavior, event type or id, then sends it to the same listener.
 */
package net.norlario.colmapp.clean.features.prehome

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import net.norlario.colmapp.R
import net.norlario.colmapp.adapters.view_holder.AbstractViewHolder
import net.norlario.colmapp.clean.data.models.prehome.ChannelBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuBehavior
import net.norlario.colmapp.clean.data.models.prehome.HomeMenuEvent
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.entities.HomeMenu
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility

class PreHomeMenuViewHolder(
    context: Context,
    itemView: View,
    val viewType: Int,
    private val listener: PreHomeOptionListener
) : AbstractViewHolder<HomeMenu>(context, itemView) {

    var itemPosition: Int = 0
    private val ANIMATION_DURATION = 300L
    private val eventLogger: EventLogger

    private val preHomeOptionExpandablesButtons = itemView.findViewById<LinearLayout>(R.id.expandable_options)
    private val preHomeConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.preHomeConstraintLayout)
    private val preHomeImageBackGround = itemView.findViewById<ImageView>(R.id.preHomeImageBackGround)
    private val preHomeNameTextView = itemView.findViewById<TextView>(R.id.preHomeNameTextView)
    private val preHomeDescriptionTextView = itemView.findViewById<TextView>(R.id.preHomeDescriptionTextView)
    private val chevronImage = itemView.findViewById<ImageView>(R.id.img_exp_option)
    // Expanded height of the options panel: 80dp in pixels
    private var expandableButtonsInitialHeight: Int = (80 * context.resources.displayMetrics.density).toInt()

    /**
     * Belongs to the holder, not to the HomeMenu, so a rebind to another Ask row keeps whatever
     * expanded state this holder last had; a row without Ask resets it.
     */
    private var isExpanded = false

    init {
        eventLogger = EventLoggerImpl(context)
    }

    /**
     * Runs on every bind, including when a recycled holder gets a different HomeMenu, so each view
     * and listener set here replaces what the previous item left; the closures below capture this
     * call's homeMenu.
     */
    override fun bindElement(adapter: RecyclerView.Adapter<*>, homeMenu: HomeMenu) {
        UIUtility.loadImage(context, homeMenu.imageGrid, preHomeImageBackGround)
        preHomeNameTextView.text = homeMenu.name
        preHomeDescriptionTextView.text = homeMenu.description
        // Rebuilds the model's channelBehavior from its own name, id and behavior on every bind;
        // the Checkin and Ask-delivery options later pass this same object on.
        homeMenu.channelBehavior = ChannelBehavior(homeMenu.name, homeMenu.id, homeMenu.eventBehavior)

        // A contains check, so Ask and any behavior whose value contains Ask's type get the
        // chevron and panel; exact matches are tested separately below.
        if (homeMenu.eventBehavior?.contains(HomeMenuBehavior.Ask.type) == true) {
            chevronImage.visibility = View.VISIBLE
            // A collapsed holder forces the panel to height 0 so a recycled row does not show it
            // open; an expanded holder keeps its current height and only gets the less-content
            // chevron.
            if (!isExpanded) {
                preHomeOptionExpandablesButtons.layoutParams.height = 0
                preHomeOptionExpandablesButtons.requestLayout()
                chevronImage.setImageResource(R.drawable.chevron_more_content)
            } else {
                chevronImage.setImageResource(R.drawable.chevron_less_content)
            }

            // Only an exact Ask gets check-in and delivery labels; every other Ask-containing
            // behavior gets the products and stores labels.
            if (homeMenu.eventBehavior == HomeMenuBehavior.Ask.type) {
                preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnCheckin).text = context.getString(R.string.checkin)
                preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnDelivery).text = context.getString(R.string.delivery)
            } else {
                preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnCheckin).text = context.getString(R.string.view_products)
                preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnDelivery).text = context.getString(R.string.view_stores)
            }

            // Each option copies the tapped entry into a fresh HomeMenu instead of editing it, so
            // the bound model keeps its behavior for the next tap or rebind; Ask-containing
            // behaviors that match neither branch do nothing.
            preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnCheckin).setOnClickListener {
                if (homeMenu.eventBehavior == HomeMenuBehavior.Ask.type) {
                    // Check-in: the copy takes the Checkin event as its behavior and the
                    // MAIN_CHECKIN id, and shares the original channelBehavior.
                    val homeMenu1 = HomeMenu()
                    homeMenu1.name = homeMenu.name
                    homeMenu1.description = homeMenu.description
                    homeMenu1.eventType = homeMenu.eventType
                    homeMenu1.eventBehavior = HomeMenuEvent.Checkin.type
                    homeMenu1.id = HomeMenu.IdEnum.MAIN_CHECKIN.value
                    homeMenu1.identifier = homeMenu.identifier
                    homeMenu1.channelBehavior = homeMenu.channelBehavior
                    listener.goToPreHomeEvent(homeMenu1)
                } else if (homeMenu.eventBehavior == HomeMenuBehavior.AskStoreProducts.type) {
                    val homeMenu1 = HomeMenu()
                    homeMenu1.name = homeMenu.name
                    homeMenu1.description = homeMenu.description
                    homeMenu1.eventType = homeMenu.eventType
                    homeMenu1.eventBehavior = HomeMenuBehavior.Products.type
                    homeMenu1.id = HomeMenu.IdEnum.MAIN_DELIVERY.value
                    homeMenu1.identifier = homeMenu.identifier
                    homeMenu1.channelBehavior = ChannelBehavior(homeMenu.name, homeMenu.id, HomeMenuBehavior.Products.type)
                    homeMenu1.isAutomaticStoreSelectionEnabled = homeMenu.isAutomaticStoreSelectionEnabled
                    listener.goToPreHomeEvent(homeMenu1)
                }
            }

            preHomeOptionExpandablesButtons.findViewById<Button>(R.id.btnDelivery).setOnClickListener {
                if (homeMenu.eventBehavior == HomeMenuBehavior.Ask.type) {
                    val homeMenu1 = HomeMenu()
                    homeMenu1.name = homeMenu.name
                    homeMenu1.eventBehavior = HomeMenuBehavior.Delivery.type
                    // Keeps the Channel event type when the source has it and otherwise uses the
                    // Delivery event; this option alone keeps the entry's own id.
                    homeMenu1.eventType = if (homeMenu.eventType == HomeMenuEvent.Channel.type) HomeMenuEvent.Channel.type else HomeMenuEvent.Delivery.type
                    homeMenu1.id = homeMenu.id
                    homeMenu1.identifier = homeMenu.identifier
                    homeMenu1.channelBehavior = homeMenu.channelBehavior
                    homeMenu1.isAutomaticStoreSelectionEnabled = homeMenu.isAutomaticStoreSelectionEnabled
                    listener.goToPreHomeEvent(homeMenu1)
                } else if (homeMenu.eventBehavior == HomeMenuBehavior.AskStoreProducts.type) {
                    val homeMenu1 = HomeMenu()
                    homeMenu1.name = homeMenu.name
                    homeMenu1.description = homeMenu.description
                    homeMenu1.eventType = homeMenu.eventType
                    homeMenu1.eventBehavior = HomeMenuBehavior.Stores.type
                    homeMenu1.id = HomeMenu.IdEnum.MAIN_DELIVERY.value
                    homeMenu1.identifier = homeMenu.identifier
                    homeMenu1.channelBehavior = ChannelBehavior(homeMenu.name, homeMenu.id, HomeMenuBehavior.Stores.type)
                    homeMenu1.isAutomaticStoreSelectionEnabled = homeMenu.isAutomaticStoreSelectionEnabled
                    listener.goToPreHomeEvent(homeMenu1)
                }
            }
        } else {
            // Non-Ask rows clear the expanded flag, hide the chevron and collapse the panel, so a
            // later Ask item bound here starts closed.
            isExpanded = false
            chevronImage.visibility = View.GONE
            preHomeOptionExpandablesButtons.layoutParams.height = 0
            preHomeOptionExpandablesButtons.requestLayout()
        }

        // Row tap: only the MAIN_DELIVERY entry is logged, then Ask rows toggle the panel and all
        // others forward the bound homeMenu to the listener unchanged.
        preHomeConstraintLayout.setOnClickListener {
            if (homeMenu.id == HomeMenu.IdEnum.MAIN_DELIVERY.value) {
                LogEventUtility.logEvent("Clicked Delivery")
            }

            if (homeMenu.eventBehavior?.contains(HomeMenuBehavior.Ask.type) == true) {
                isExpanded = !isExpanded
                if (!isExpanded) {
                    chevronImage.setImageResource(R.drawable.chevron_more_content)
                } else {
                    chevronImage.setImageResource(R.drawable.chevron_less_content)
                }
                animateHeight(preHomeOptionExpandablesButtons, isExpanded)
            } else {
                listener.goToPreHomeEvent(homeMenu)
            }
        }
    }

    /**
     * Animates v's height between 0 and expandableButtonsInitialHeight by writing
     * layoutParams.height on each frame; the isExpanded parameter shadows the field and fixes the
     * direction for this run.
     */
    private fun animateHeight(v: View, isExpanded: Boolean) {
        val heightAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame writes the exact end height instead of the truncated product.
                if (interpolatedTime == 1f) {
                    v.layoutParams.height = if (isExpanded) expandableButtonsInitialHeight else 0
                } else {
                    // With AccelerateInterpolator(2f) interpolatedTime is the elapsed fraction to
                    // the fourth power: at 150 ms of 300, 0.5 becomes 0.0625, so a 160 px target
                    // (80dp at density 2) is 10 px tall while expanding and 150 px while
                    // collapsing.
                    if (isExpanded) {
                        v.layoutParams.height = (expandableButtonsInitialHeight * interpolatedTime).toInt()
                    } else {
                        v.layoutParams.height = expandableButtonsInitialHeight - (expandableButtonsInitialHeight * interpolatedTime).toInt()
                    }
                }
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        heightAnimation.duration = ANIMATION_DURATION
        heightAnimation.interpolator = AccelerateInterpolator(2f)
        v.startAnimation(heightAnimation)
    }
}
