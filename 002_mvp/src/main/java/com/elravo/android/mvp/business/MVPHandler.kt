/*
 * Wraps a view in a java.lang.reflect.Proxy that implements the view's MVPView sub-interface, with
 * calls sent to ProxyHandler, which is given this handler. init must run before getView, or
 * reading the lateinit proxy throws. setView later replaces or clears the held view without
 * rebuilding the proxy.
 */
package com.elravo.android.mvp.business

import android.util.Log
import com.elravo.android.mvp.ui.MVPView
import java.lang.reflect.Proxy

class MVPHandler<V : MVPView> {

    private val proxyHandler = ProxyHandler(this)
    var original: V? = null
    private lateinit var proxy: V

    @Suppress("UNCHECKED_CAST")
    fun init(original: V) {
        this.original = original
        val iView = getViewClazz()
        proxy = Proxy.newProxyInstance(iView.classLoader, arrayOf(iView), proxyHandler) as V
    }

    // Finds the interface of the original view that extends MVPView, used as the proxy's type
    private fun getViewClazz(): Class<*> {
        // Only interfaces declared directly by the view's own class are checked, and the first
        // MVPView subtype wins.
        original!!.javaClass.interfaces.forEach { clazz ->
            if (MVPView::class.java.isAssignableFrom(clazz)) {
                return clazz
            }
        }
        throw UnsupportedOperationException("MVPView interface not found in view")
    }

    @Synchronized
    fun getView() = proxy

    @Synchronized
    fun setView(view: V?) {
        Log.d(TAG, "setting original view as $view")
        original = view
    }
}

private const val TAG = "MVPHandler"
