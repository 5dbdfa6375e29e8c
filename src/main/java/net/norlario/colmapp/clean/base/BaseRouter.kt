/*
 * Base for routers bound to an activity, reading the event session passed in the intent that
 * launched it.
 */
package net.norlario.colmapp.clean.base

import android.app.Activity
import android.os.Parcelable

import net.norlario.colmapp.clean.data.models.prehome.EventSession

abstract class BaseRouter(private val activity: Activity) {

    fun getEventSession(): EventSession? {
        return activity.intent.getParcelableExtra<Parcelable>("eventSession") as? EventSession
    }
}
