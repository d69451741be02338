/*
 * Inflates the body layout id into a view once and holds it. Construction skips this in edit mode,
 * and fetchView can do it later. Check isValid before calling getView.
 */
package com.elravo.android.draggable.helper

import android.view.LayoutInflater
import android.view.View
import com.elravo.android.draggable.DraggableLayout

class BodyHelper(val layout: DraggableLayout, val id: Int) {

    private var mView: View? = null

    init {
        if (!layout.isInEditMode) {
            initView()
        }
    }

    fun fetchView() {
        initView()
    }

    private fun initView() {
        // An id of 0 means there is no body, and an existing view is never inflated again.
        if (id != 0 && mView == null) {
            mView = LayoutInflater.from(layout.context).inflate(id, null)
        }
    }

    fun isValid() = mView != null
    fun getView() = mView!!
}
