/*
 * A minimal view that creates a FooPresenter in onCreate, attaches itself, and then calls
 * fooMethodInPresenter, which can call back into barMethodInView. Each of the three view callbacks
 * only writes a debug log line.
 */
package net.norlario.colmapp.clean.features.foo

import android.app.Activity
import android.os.Bundle
import android.util.Log

class FooActivity : Activity(), FooContract.View {

    private var presenter: FooContract.Presenter<FooActivity>? = null
    /**
     * The simple class name, used as the tag for every log call here.
     */
    private val TAG = FooActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = FooPresenter()
        presenter?.attach(this)
        presenter?.fooMethodInPresenter()
    }

    override fun barMethodInView() {
        Log.d(TAG, "Something foo done")
    }

    override fun showLoadingDialog() {
        Log.d(TAG, "Show dialog")
    }

    override fun hideLoadingDialog() {
        Log.d(TAG, "Hide dialog")
    }

}
