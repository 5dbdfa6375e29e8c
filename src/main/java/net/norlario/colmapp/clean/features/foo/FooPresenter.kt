/*
 * fooMethodInPresenter calls the interactor, then barMethodInView on the view from getView. Each
 * call is skipped when its reference is null.
 */
package net.norlario.colmapp.clean.features.foo

import net.norlario.colmapp.clean.base.BasePresenter

class FooPresenter<V: FooContract.View> : BasePresenter<V>(), FooContract.Presenter<V> {

    private var interactor: FooInteractor? = null

    override fun cleanDisposables() {
    }

    override fun fooMethodInPresenter() {
        interactor?.doSomethingFooInteractor()
        getView()?.barMethodInView()
    }
}
