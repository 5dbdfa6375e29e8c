/*
 * Supplies the benefit screen's category id from the launching activity's intent.
 */
package net.norlario.colmapp.clean.features.benefit

import net.norlario.colmapp.clean.base.BaseActivity

class BenefitRouter(val activity: BaseActivity) : BenefitContract.Router {

    val CATEGORY_ID_INTENT_EXTRA = "CATEGORY_ID_INTENT_EXTRA"

    override fun getCategoryId(): String {
        // Returns an empty string when the intent, its extras or the key is missing.
        return activity.intent?.extras?.getString(CATEGORY_ID_INTENT_EXTRA, "") ?: ""
    }
}
