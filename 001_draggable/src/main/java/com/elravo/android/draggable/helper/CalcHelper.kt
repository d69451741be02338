/*
 * Keeps the layout's current top offset and clamps it between a top limit and a bottom limit. Each
 * limit is either set explicitly or worked out in updateSizes from the measured height, the header
 * height and layout.mode. updateSizes does its work only on its first call, so call it after the
 * layout has been measured. The other methods read currentTop against these limits to choose
 * positions and to report top, bottom or movable states.
 */
package com.elravo.android.draggable.helper

import android.util.Log
import com.elravo.android.draggable.DraggableLayout

class CalcHelper(val layout: DraggableLayout) {

    private var mCanUpdateLimitTop = true
    private var mCanUpdateLimitBottom = true

    var ignoreLimits = false

    private var limitBottom = 0
    private var limitTop = 0

    var lastHeight = 0
    var currentTop = 0
        private set

    private var viewHeight = 0
    private var forceSizesToUpdate = true

    init {
        // Calling updateLimitTop here marks the top limit as explicit, so calculateLimitTop keeps
        // this status-bar-based value.
        updateLimitTop(getStatusBarHeight())
    }

    /**
     * With ignoreLimits set, the range is 0 to viewHeight - 1, which equals the measured height.
     */
    fun getLimitBottom() = if (!ignoreLimits) limitBottom else viewHeight - 1
    fun getLimitTop() = if (!ignoreLimits) limitTop else 0


    /**
     * Mode 0 moves the top edge to the clamped currentTop and keeps the bottom. Other modes keep
     * the top and move the bottom to currentTop.
     */
    fun getBottomPosition(b: Int) = if (layout.mode == 0) b else currentTop
    fun getTopPosition(t: Int) = when {
        layout.mode == 0 -> {
            when {
                currentTop < getLimitTop() -> getLimitTop()
                currentTop > getLimitBottom() -> getLimitBottom()
                else -> currentTop
            }
        }
        else -> t
    }

    fun updateSizes() {
        if (!forceSizesToUpdate) return

        viewHeight = layout.measuredHeight + 1
        calculateLimitBottom()
        calculateLimitTop()

        forceSizesToUpdate = false
    }

    fun updateLimitTop(limit: Int) {
        limitTop = limit
        Log.d("melo", "limit top $limit")
        mCanUpdateLimitTop = false
    }

    fun updateLimitBottom(limit: Int) {
        limitBottom = limit
        mCanUpdateLimitBottom = false
    }

    private fun calculateLimitBottom() {
        when {
            // An explicit bottom limit counts as a distance from the bottom edge. For example,
            // viewHeight 1001 and limit 200 give 801.
            !mCanUpdateLimitBottom -> limitBottom = viewHeight - limitBottom
            // For example, viewHeight 1001 and header 100 give 902, which leaves the header
            // visible at the bottom.
            layout.mode == 0 -> limitBottom = viewHeight - layout.heightHeader + 1
            else -> limitBottom = viewHeight
        }
    }

    private fun calculateLimitTop() {
        if (!mCanUpdateLimitTop) return

        limitTop = if (layout.mode == 0) 0 else layout.heightHeader + 1
    }

    fun isOnTop() = currentTop <= getLimitTop()
    fun isOnBottom() = currentTop >= getLimitBottom()
    /**
     * True only when strictly between the two limits.
     */
    fun canMove() = !isOnTop() && !isOnBottom()

    /**
     * Clamps and stores. For example, limits 80 and 902 turn top 1000 into 902 and top 10 into 80.
     */
    fun updateCurrentTop(top: Int) {
        when {
            top <= getLimitTop() -> currentTop = getLimitTop()
            top >= getLimitBottom() -> currentTop = getLimitBottom()
            else -> currentTop = top
        }
    }

    private fun getStatusBarHeight(): Int {
        // Starts from 24dp. A larger system status_bar_height replaces it, with 5dp of padding
        // added.
        var result = (24 * layout.resources.displayMetrics.density).toInt()
        val resourceId: Int = layout.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            val newResult = layout.resources.getDimensionPixelSize(resourceId)
            if (newResult > result) result = newResult + (5 * layout.resources.displayMetrics.density).toInt()
        }
        return result
    }

}
