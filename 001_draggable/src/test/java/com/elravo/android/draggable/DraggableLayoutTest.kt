/*
 * Robolectric tests for DraggableLayout, built either from the example activity or from a bare
 * Activity that holds a layout made from an attribute set. Each test moves the layout by code
 * calls or by synthetic touch sequences. It then idles the main looper so posted layout and
 * animation work finishes. Only after that does it assert on currentTop, visibility, child
 * positions or recorded callbacks. An assertion made before idle() would see the state before the
 * pending work.
 */
package com.elravo.android.draggable

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.elravo.android.draggable.example.DraggableExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DraggableLayoutTest {

    /** Starts the example and returns its DraggableLayout once laid out. */
    private fun example(): DraggableLayout {
        val activity = Robolectric.buildActivity(DraggableExampleActivity::class.java).setup().get()
        // Idling after setup runs the posted layout pass, so heights and currentTop are real; the
        // !! fails the test if the example lacks the view.
        idle()
        return activity.findViewById(R.id.example_draggable)!!
    }

    /** A DraggableLayout with the example's header and body and the given attributes. */
    private fun layoutWith(vararg attrs: Pair<Int, String>): DraggableLayout {
        val set = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.header_view, "@layout/example_header")
            .addAttribute(R.attr.body_view, "@layout/example_body")
        // Extra attributes come after header and body, so every layout built here has both views;
        // values are raw strings resolved like resources, e.g. "200dp".
        attrs.forEach { (attr, value) -> set.addAttribute(attr, value) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = DraggableLayout(host, set.build())
        // The layout has no size until it is attached here and the looper is idled.
        host.setContentView(layout)
        idle()
        return layout
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pixels for a dp value at the test density, truncated toward zero: at density 1.5, dp(200) is
     * 300.
     */
    private fun dp(value: Int) = (value * RuntimeEnvironment.getApplication().resources.displayMetrics.density).toInt()

    /** Drags from y by dy over the given milliseconds, and releases; returns whether it was claimed. */
    private fun drag(layout: DraggableLayout, y: Int, dy: Int, millis: Long): Boolean {
        fun send(action: Int, time: Long, at: Int) =
            MotionEvent.obtain(0, time, action, 10f, at.toFloat(), 0).let { layout.dispatchTouchEvent(it) }
        // Only the DOWN result is returned, because it decides whether the layout claims the
        // gesture.
        val claimed = send(MotionEvent.ACTION_DOWN, 0, y)
        // Position and time both use integer division: y 100, dy -100, millis 2000 gives moves to
        // 75, 50, 25, 0 at 500 to 2000 ms, a slow drag; millis 20 turns the same path into a
        // fling.
        for (step in 1..4) send(MotionEvent.ACTION_MOVE, millis * step / 4, y + dy * step / 4)
        send(MotionEvent.ACTION_UP, millis, y + dy)
        idle()
        return claimed
    }

    /**
     * Stores each callback as a string in arrival order, so tests compare whole sequences and
     * counts.
     */
    private class Recorder : DraggableAnimationListener, DraggableListener {
        val calls = mutableListOf<String>()
        override fun onAnimationStarted() { calls += "started" }
        override fun onAnimationEnded() { calls += "ended" }
        override fun onMove(position: Int) { calls += "move $position" }
        override fun onTop() { calls += "top" }
        override fun onBottom() { calls += "bottom" }
    }

    @Test
    fun inflatesAndSettlesAtDefaultHeight() {
        val layout = example()
        val grouper = layout.getChildAt(0)

        assertEquals(R.id.draggable_grouper, grouper.id)
        assertEquals(R.id.draggable_group_fl_header, (layout.headerView.parent as View).id)
        assertEquals(R.id.draggable_group_fl_body, (layout.bodyView.parent as View).id)
        assertSame(layout, layout.indicatorView.parent)
        // The example is expected to settle showing dp(200) of panel above the bottom, and
        // getHeightDraggable reports that span.
        assertEquals(layout.height - dp(200), layout.currentTop)
        assertEquals(dp(200), layout.getHeightDraggable())
        assertEquals(layout.headerView.height, layout.heightHeader)
        assertTrue(layout.heightHeader > 0)
        assertFalse(layout.isOnTop() || layout.isOnBottom())
    }

    @Test
    fun startModesAndOtherModes() {
        // Without default_height the panel starts at the bottom; start_mode 1 keeps the bottom
        // even with a height, and start_mode 2 with animation off lands on top.
        assertTrue("no default height starts minimized", layoutWith().isOnBottom())
        assertTrue(layoutWith(R.attr.default_height to "200dp", R.attr.start_mode to "1").isOnBottom())
        assertTrue(layoutWith(R.attr.start_mode to "2", R.attr.animate_on_start to "false").isOnTop())

        // mode 1 puts the header in the footer container and inverts the ends: it starts on top,
        // and maximize ends on the bottom.
        val top = layoutWith(R.attr.mode to "1")
        assertEquals(R.id.draggable_group_fl_footer, (top.headerView.parent as View).id)
        assertTrue(top.isOnTop())
        top.maximize(false)
        idle()
        assertTrue(top.isOnBottom())
    }

    @Test
    fun movesByCodeAndTellsTheListener() {
        val layout = example()
        val initial = layout.currentTop
        val recorder = Recorder()

        layout.maximize(recorder, true)
        idle()
        assertTrue(layout.isOnTop())
        assertEquals(listOf("started", "ended"), recorder.calls)

        layout.minimize(recorder, false)
        idle()
        assertTrue(layout.isOnBottom())

        layout.moveToInitialPosition(recorder, true)
        idle()
        assertEquals(initial, layout.currentTop)
        // Three moves gave six calls, so each move reports a start and an end whether or not it is
        // animated.
        assertEquals(6, recorder.calls.size)

        // While GONE, maximize and restore neither move the panel nor call the listener.
        layout.visibility = View.GONE
        layout.maximize(recorder, false)
        layout.restore(recorder, false)
        idle()
        assertEquals(initial, layout.currentTop)
        assertEquals(6, recorder.calls.size)
    }

    @Test
    fun dragsTheHeaderWithinLimitsAndFlings() {
        val layout = example()
        val start = layout.currentTop

        // Touches begin 10 px below currentTop, inside the grouper; 100 px over 2 s is too slow to
        // fling, so the panel stays where it was released.
        assertTrue(drag(layout, start + 10, -100, 2000))
        assertEquals("a slow release stays", start - 100, layout.currentTop)
        layout.maximize(false)
        idle()
        layout.restore(false)
        idle()
        // restore returns to the position held before maximize, not to the initial one.
        assertEquals("restore returns to the release point", start - 100, layout.currentTop)

        assertFalse("a touch above the grouper is not claimed", drag(layout, 5, 50, 2000))
        assertEquals(start - 100, layout.currentTop)

        // 60 px in 20 ms is fast enough to snap to the end in the drag direction.
        drag(layout, layout.currentTop + 10, -60, 20)
        assertTrue("a fast fling up maximizes", layout.isOnTop())
        drag(layout, layout.currentTop + 10, 60, 20)
        assertTrue("a fast fling down minimizes", layout.isOnBottom())

        layout.restore(false)
        idle()
        // A 1000 px upward drag is clamped at the top, and the grouper child sits exactly at
        // currentTop.
        drag(layout, layout.currentTop + 10, -1000, 20_000)
        assertTrue("kept within the top limit", layout.isOnTop())
        assertEquals(layout.currentTop, layout.getChildAt(0).top)
    }

    @Test
    fun givenLimitsAndBlockedMovement() {
        val layout = layoutWith(R.attr.limit_top to "50dp", R.attr.limit_bottom to "100dp")
        layout.maximize(false)
        idle()
        assertEquals(dp(50), layout.currentTop)

        // While blocked, both a code minimize and a drag leave the panel and the grouper at the
        // top limit.
        layout.blockMovement()
        layout.minimize(false)
        idle()
        drag(layout, layout.currentTop + 10, 100, 2000)
        assertEquals(dp(50), layout.currentTop)
        assertEquals(dp(50), layout.getChildAt(0).top)

        layout.unblockMovement()
        layout.minimize(false)
        idle()
        assertEquals(layout.height + 1 - dp(100), layout.currentTop)
    }

    @Test
    fun givesOneCallbackPerChange() {
        val layout = example()
        val recorder = Recorder()

        // Assigning the listener reports the current position once, right away.
        layout.dragListener = recorder
        assertEquals(listOf("move ${layout.currentTop}"), recorder.calls)

        recorder.calls.clear()
        layout.maximize(false)
        idle()
        // Reaching the top may repeat onTop but gives no other kind of callback; the bottom
        // behaves likewise.
        assertTrue(recorder.calls.isNotEmpty() && recorder.calls.all { it == "top" })

        recorder.calls.clear()
        layout.minimize(false)
        idle()
        assertTrue(recorder.calls.isNotEmpty() && recorder.calls.all { it == "bottom" })
    }

    @Test
    fun hidesAndShowsAgainAtTheLastHeight() {
        val layout = example()
        val last = layout.currentTop

        layout.hide()
        idle()
        assertEquals(View.GONE, layout.visibility)

        layout.show()
        idle()
        assertEquals(View.VISIBLE, layout.visibility)
        assertEquals(last, layout.currentTop)
    }

    @Test
    fun showsTheIndicatorAboveThePanelOrBelowItsTop() {
        val layout = example()
        assertEquals(View.GONE, layout.indicatorView.visibility)

        layout.showIndicator()
        idle()
        val indicator = layout.indicatorView
        assertEquals(View.VISIBLE, indicator.visibility)
        // In the default mode the indicator sits just above the panel, its bottom on currentTop,
        // with a height between zero and full.
        assertEquals(layout.currentTop, indicator.bottom)
        assertTrue(indicator.height in 1 until layout.height)

        layout.hideIndicator()
        assertEquals(View.GONE, indicator.visibility)

        val top = layoutWith(R.attr.mode to "1", R.attr.indicator_view to "@layout/example_indicator")
        top.showIndicator()
        idle()
        // In mode 1 the indicator hangs below the top edge instead.
        assertEquals(top.currentTop, top.indicatorView.top)
    }

    @Test
    fun resizesTheSiblingUntilDeactivated() {
        val layout = example()
        val content = layout.rootView.findViewById<View>(R.id.example_content)!!
        // The sibling example_content is kept exactly currentTop tall, filling the space above the
        // panel.
        assertEquals(layout.currentTop, content.height)

        layout.maximize(false)
        idle()
        assertEquals(layout.currentTop, content.height)

        // Once deactivated, the sibling keeps the size given through updateResizableView, here 100
        // px, while the panel moves.
        layout.deactivateResize()
        layout.updateResizableView(content.width, 100)
        idle()
        layout.minimize(false)
        idle()
        assertEquals(100, content.height)

        layout.activateResize()
        layout.restore(false)
        idle()
        assertEquals(layout.currentTop, content.height)
    }
}
