/*
 * Hosts the layout that the DraggableLayout tests use; after setup they look up example_draggable
 * and example_content in it.
 */
package com.elravo.android.draggable.example

import android.app.Activity
import android.os.Bundle
import com.elravo.android.draggable.R

/**
 * The library's example: a screen whose layout holds a DraggableLayout with a header, a body, an
 * indicator and a resizable sibling, as an app would use it.
 */
class DraggableExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.example_draggable)
    }
}
