/*
 * Holds helpers for Android views and fragments. replaceFragmentSafely builds a replace
 * transaction with custom animations on the activity's support fragment manager and then decides
 * whether to commit it. The three View extensions only set visibility. INVISIBLE keeps the view's
 * layout space, while GONE removes it from layout.
 */
package net.norlario.colmapp.clean.utils

import android.view.View
import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

inline fun AppCompatActivity.replaceFragmentSafely(
        fragment: Fragment,
        tag: String,
        allowStateLoss: Boolean = false,
        @IdRes containerViewId: Int,
        @AnimRes enterAnimation: Int = 0,
        @AnimRes exitAnimation: Int = 0,
        @AnimRes popEnterAnimation: Int = 0,
        @AnimRes popExitAnimation: Int = 0
) {
    val ft = supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
            .replace(containerViewId, fragment, tag)
    // If the manager's state is already saved and allowStateLoss is false, the transaction is
    // built but never committed. This avoids the exception commit() throws after state is saved,
    // but it also means the replacement does not happen.
    when {
        supportFragmentManager.isStateSaved -> if (allowStateLoss) ft.commitAllowingStateLoss()
        else -> ft.commit()
    }
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}
