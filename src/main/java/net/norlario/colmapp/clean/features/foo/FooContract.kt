/*
 * Groups the Foo view and presenter interfaces. The view also takes the loading-dialog callbacks,
 * and the presenter is typed to such a view.
 */
package net.norlario.colmapp.clean.features.foo

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.features.base.LoadingDialogable

interface FooContract {

    interface View: IView, LoadingDialogable {
        fun barMethodInView()
    }

    interface Presenter<V: View>: IPresenter<V>{
        fun fooMethodInPresenter()
    }
}
