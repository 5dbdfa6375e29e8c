/*
 * Base class for registration activities, with a helper that draws a tutorial overlay around one
 * view. showShowcaseOnView reads the target's window position, enlarges its bounds slightly and
 * focuses a rounded rectangle on that area with FancyShowCaseView. When the overlay's custom
 * layout inflates, the title and content are filled in and the text container is placed by top
 * margin relative to the focus centre. A null target shows nothing.
 */
package net.norlario.colmapp.clean.features.register

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.OnViewInflateListener

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity

abstract class AbstractRegisterActivity : BaseActivity() {

    companion object {
        /**
         * This is a plain val, not const, so Java code reaches it through the Companion accessor.
         */
        val REGISTER_REQUEST_EXTRA = "REGISTER_REQUEST_EXTRA"
    }

    protected fun showShowcaseOnView(
        targetView: View?,
        title: String,
        content: String
    ) {
        targetView?.let {
            val locationArray = IntArray(2)
            // The array receives the target's top-left corner in window coordinates, x first and y
            // second.
            targetView.getLocationInWindow(locationArray)
            // The focus area is 3% wider and 10% taller than the view. For example, a 200x50 view
            // gives 206x55.
            val width = (targetView.width * 1.03).toInt()
            val height = (targetView.height * 1.1).toInt()
            // The centre uses the enlarged size but the original corner, so it moves right and
            // down by half the growth. With the corner at (100,400), centreX = 103+100 = 203 and
            // centreY = 27+400 = 427, instead of (200,425).
            val centerX = width / 2 + locationArray[0]
            val centerY = height / 2 + locationArray[1]

            FancyShowCaseView.Builder(this)
                .focusRectAtPosition(centerX, centerY, width, height)
                .customView(
                    R.layout.showcase_view_tutorial_title,
                    object : OnViewInflateListener {
                        override fun onViewInflated(view: View) {
                            val showcaseTitle =
                                view.findViewById(R.id.showcase_title) as TextView
                            val showcaseContent =
                                view.findViewById(R.id.showcase_content) as TextView
                            val showcaseTextContainer =
                                view.findViewById(
                                    R.id.inAppTutorialTextContainer
                                ) as LinearLayout
                            val displayMetrics = view.context.resources.displayMetrics
                            // Converts 32dp to pixels for the side margins. At density 2.0 this
                            // gives 64px.
                            val containerMargins = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                32F,
                                displayMetrics
                            ).toInt()
                            val containerLayoutParams = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                            // Aligning to the parent's top makes topMargin an absolute distance
                            // from the top of the overlay.
                            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            // This places the text two enlarged heights above the focus centre:
                            // 427 − 2·55 = 317 in the example. For targets near the top of the
                            // window the value can go negative.
                            containerLayoutParams.topMargin = centerY - height * 2
                            containerLayoutParams.leftMargin = containerMargins
                            containerLayoutParams.rightMargin = containerMargins
                            showcaseTextContainer.layoutParams =
                                containerLayoutParams
                            showcaseTitle.text = title
                            showcaseContent.text = content
                        }
                    })
                .delay(500)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(30)
                .disableFocusAnimation()
                .build()
                .show()
        }
    }
}
