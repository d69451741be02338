/*
 * Base fragment that creates its presenter on attach and builds the view proxy in onCreate. It
 * then links itself as the view once the activity is created, unlinks itself when its view is
 * destroyed, and relays start and stop.
 */
package com.elravo.android.mvp.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import com.elravo.android.mvp.business.MVPPresenter

abstract class MVPFragment<VIEW : MVPView, PRESENTER : MVPPresenter<VIEW>> : Fragment() {

    lateinit var presenter: PRESENTER

    protected abstract fun createPresenter(): PRESENTER

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        presenter = createPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is checked only against MVPView, and init throws if this class itself declares
        // no MVPView interface.
        presenter.handler.init(this as VIEW)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.handler.setView(this as VIEW)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Clears the held view before the view is torn down; the proxy built in onCreate is kept.
        presenter.handler.setView(null)
        super.onDestroyView()
    }
}
