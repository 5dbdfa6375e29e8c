package net.norlario.colmapp.clean.base

abstract class BasePresenter<V: IView> : IPresenter<V> {

    @get:JvmName("view") @set:JvmName("view")
    var view: V? = null

    fun getView(): V? = view

    fun setView(view: V?) {
        this.view = view
    }

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
        // The view is dropped first, then subclasses release their disposables.
        this.view = null
        cleanDisposables()
    }

    /**
     * Clean the used disposabled for not have references
     * that could cause leaks
     * */
    abstract fun cleanDisposables()
}
