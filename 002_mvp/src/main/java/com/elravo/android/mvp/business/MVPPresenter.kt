/*
 * A presenter exposes its view's MVPHandler and receives start and stop calls.
 */
package com.elravo.android.mvp.business

import com.elravo.android.mvp.ui.MVPView

interface MVPPresenter<V : MVPView> {

    val handler: MVPHandler<V>

    fun onStart()
    fun onStop()
}
