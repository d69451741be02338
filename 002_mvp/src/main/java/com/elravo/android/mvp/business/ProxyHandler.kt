/*
 * Reads handler.original anew on every call, so the proxy follows view changes. A present view
 * receives the same Method and arguments by reflection.
 */
package com.elravo.android.mvp.business

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Hands each call made on the view proxy on to the handler's current view. While there is none
 * (after the view is destroyed), the call is dropped and returns null.
 */
class ProxyHandler(private val handler: MVPHandler<*>) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val view = handler.original ?: return null
        // A call with no arguments can arrive with a null array, which is spread as empty.
        return method.invoke(view, *(args ?: emptyArray()))
    }
}
