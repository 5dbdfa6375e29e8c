/*
 * Presenter contract: attach binds a view, and detach releases it.
 */
package net.norlario.colmapp.clean.base

interface IPresenter<V: IView> {

    fun attach(view: V)
    fun detach()
}
