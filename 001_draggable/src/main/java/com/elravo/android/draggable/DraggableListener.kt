/*
 * Callbacks that report a new position and arrival at the top or the bottom.
 */
package com.elravo.android.draggable

interface DraggableListener {
   fun onMove(position: Int)
   fun onTop()
   fun onBottom()
}
