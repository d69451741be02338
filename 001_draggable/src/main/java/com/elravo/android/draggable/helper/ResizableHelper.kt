/*
 * Resizes a sibling view, found by id through the parent, so that it fills the space the dragged
 * layout leaves free. fetchView casts parent to View, so it must run after the layout is attached.
 */
package com.elravo.android.draggable.helper

import android.view.View
import com.elravo.android.draggable.DraggableLayout
import kotlin.math.abs

class ResizableHelper(val layout: DraggableLayout, val id: Int) {

    var mView: View? = null
    var canResize = false

    fun fetchView() {
        if (id == 0) return
        mView = (layout.parent as View).findViewById(id)
        canResize = true
    }

    fun onPositionChanged(top: Int) {
        if (!resize()) return
        mView?.run {
            val width = this.width

            // Mode 0 example: layout height 1000 and top 300 give 1000 - 700 = 300. Other modes
            // give 1000 - top. The result is then clamped to 0 through layout.height.
            var height = layout.height - when  {
                layout.mode == 0 -> abs(top - layout.height)
                else -> top
            }
            if (height < 0) height = 0
            if (height > layout.height) height = layout.height

            layoutParams.height = height
            layoutParams.width = width
        }
    }

    fun updateSize(width: Int, height: Int) {
        if (!isValid()) return
        mView!!.layoutParams.height = height
        mView!!.layoutParams.width = width
    }

    private fun resize() = isValid() && canResize
    private fun isValid() = mView != null

    fun onLayout(t: Int, b: Int) {
        if (!resize()) return
        val left = mView!!.left
        // Keeps the view's left and right edges and changes only its vertical bounds.
        mView!!.layout(left, t, mView!!.right, b)
    }
}
