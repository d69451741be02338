/*
 * Callbacks that report when an animation starts and when it ends.
 */
package com.elravo.android.draggable

interface DraggableAnimationListener {
    fun onAnimationStarted()
    fun onAnimationEnded()
}
