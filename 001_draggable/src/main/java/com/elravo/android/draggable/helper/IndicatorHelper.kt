/*
 * Wraps the inflated indicator in a full-width frame that starts hidden. It positions that frame
 * against the layout's current top: above it in mode 0, below it otherwise. A second, mirrored
 * frame is built from idMirrored, or from id again when idMirrored is 0, and is exposed only
 * through mirroredContent. isMirroredValid also requires mirror to be true. getView throws when no
 * frame was built, so check isValid first.
 */
package com.elravo.android.draggable.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elravo.android.draggable.DraggableLayout

class IndicatorHelper(val layout: DraggableLayout, val id: Int, val idMirrored: Int) {

    private var mView: View? = null
    private var content: FrameLayout? = null

    private var mMirroredView: View? = null
    var mirroredContent: FrameLayout? = null

    var showOption: Int = 0
    var mirror: Boolean = false

    init {
        if (!layout.isInEditMode) {
            initView()
        }
    }

    fun fetchView() {
        initView()
    }

    private fun initView() {
        // Checking content means the frames are built only once. An id of 0 leaves every view
        // null.
        if (id != 0 && content == null) {
            mView = LayoutInflater.from(layout.context).inflate(id, null)
            content = FrameLayout(layout.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.addView(mView)
                it.visibility = View.GONE
            }

            createMirroredView()
            mirroredContent = FrameLayout(layout.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.addView(mMirroredView)
                it.visibility = View.GONE
            }
        }
    }


    private fun createMirroredView() {
        mMirroredView = if (idMirrored != 0) {
            LayoutInflater.from(layout.context).inflate(idMirrored, null)
        } else {
            LayoutInflater.from(layout.context).inflate(id, null)
        }
    }

    fun isValid() = mView != null

    fun isMirroredValid(): Boolean = mMirroredView != null && mirror


    fun updateLayout() {
        if (!isValid()) return
        val height = content!!.measuredHeight
        // For example, with currentTop 500 and frame height 60, mode 0 spans 440 to 500 and other
        // modes span 500 to 560.
        val top  = layout.currentTop - if (layout.mode == 0) height else 0
        val bottom  = layout.currentTop + if (layout.mode == 0) 0 else height
        content!!.layout(0, top, layout.measuredWidth, bottom)
    }

    fun hide() {
        if (!isValid()) return
        content!!.visibility = View.GONE
    }

    fun show() {
        if (!isValid()) return
        content!!.visibility = View.VISIBLE
    }

    fun getView(): View = content!!
}
