/*
 * Builds the container inflated from draggable_group, which holds the header, body and footer
 * frames, and keeps its size in step with the drag position. In mode 0 the header helper's view
 * goes into the header frame. In other modes it goes into the footer frame, and the unused frame
 * is hidden. onPositionChanged sets the container's size, onLayout places it, and getHeightHeader
 * reads whichever frame holds the header.
 */
package com.elravo.android.draggable.helper

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elravo.android.draggable.DraggableLayout
import com.elravo.android.draggable.R

class GroupHelper(val layout: DraggableLayout) {
    var mGrouperLayout: ConstraintLayout? = null
        private set

    private var flBody: FrameLayout? = null
    private var flHeader: FrameLayout? = null
    private var flFooter: FrameLayout? = null

    init {
        if (!layout.isInEditMode) {
            initView()
        }
    }

    fun fetchView() {
        initView()
    }

    private fun initView() {
        // Inflation happens only once, so repeated fetchView calls do nothing.
        if (mGrouperLayout != null)return
        mGrouperLayout = LayoutInflater.from(layout.context).inflate(R.layout.draggable_group, null) as ConstraintLayout

        mGrouperLayout?.run {
            flBody = findViewById(R.id.draggable_group_fl_body)
            flHeader = findViewById(R.id.draggable_group_fl_header)
            flFooter = findViewById(R.id.draggable_group_fl_footer)

            id = R.id.draggable_grouper
        }
    }


    fun onPositionChanged(top: Int) {
        // Mode 0 uses the distance from top to the layout's bottom. For example, height 1000 and
        // top 300 give 700. Other modes use top itself.
        val height = if (layout.mode == 0) Math.abs(top - layout.height) else top
        mGrouperLayout?.run {
            // A view inflated without a root has no layout params, so they are created on the
            // first call.
            if (layoutParams == null) {
                layoutParams = ConstraintLayout.LayoutParams(layout.measuredWidth, height)
            }
            layoutParams.height = height
            layoutParams.width = layout.measuredWidth
        }
    }

    fun addHeader(headerHelper: HeaderHelper) {
        // Without a header view, both the header frame and the footer frame are hidden.
        if (!headerHelper.isValid()) {
            flHeader?.visibility = View.GONE
            flFooter?.visibility = View.GONE
            return
        }

        when (layout.mode) {
            0 -> {
                flHeader?.addView(headerHelper.getView())
                flFooter?.visibility = View.GONE
            }
            else -> {
                flHeader?.visibility = View.GONE
                flFooter?.addView(headerHelper.getView())
            }
        }
    }

    fun addBody(bodyHelper: BodyHelper) {
        if (!bodyHelper.isValid()) {
            flBody?.visibility = View.GONE
            return
        }
        flBody?.addView(bodyHelper.getView())
    }

    /**
     * Returns 0 before the frames exist. The value is meaningful only after measurement.
     */
    fun getHeightHeader() = when (layout.mode) {
        0 -> flHeader?.measuredHeight ?: 0
        else -> flFooter?.measuredHeight ?: 0
    }

    fun onLayout(l: Int, t: Int, r: Int, b: Int) {
        mGrouperLayout?.layout(l, t, r, b)
    }
}
