/*
 * Contract between the prehome activity and its presenter: the presenter runs background loads and
 * reports results through the view callbacks.
 */
package net.norlario.colmapp.clean.features.prehome

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView

interface PrehomeActivityContract {

    interface View: IView{
        fun initLoadPerformed()
        fun showNotificationCount(count: Int)
    }

    interface Presenter<V: View>:IPresenter<V>{
        fun silentlyPerformInitLoad()
        fun fetchNotificationCount()
    }

}
