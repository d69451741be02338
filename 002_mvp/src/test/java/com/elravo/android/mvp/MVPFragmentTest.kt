/*
 * Robolectric tests that drive ExampleActivity through its lifecycle and inspect its fragment's
 * presenter handler. They check that the handler holds the fragment as its original, and that the
 * start and stop callbacks write text through the handler's view. They also check that getView
 * returns a proxy distinct from the fragment, which forwards calls until the fragment is removed.
 * A last test expects init to reject a view that implements ExampleView only through its
 * superclass.
 */
package com.elravo.android.mvp

import com.elravo.android.mvp.business.MVPHandler
import com.elravo.android.mvp.example.ExampleActivity
import com.elravo.android.mvp.example.ExampleFragment
import com.elravo.android.mvp.example.ExampleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MVPFragmentTest {

    /**
     * single() fails the test unless the activity holds exactly one fragment.
     */
    private fun fragmentOf(activity: ExampleActivity) =
        activity.supportFragmentManager.fragments.single() as ExampleFragment

    @Test
    fun presenterFollowsTheFragmentLifecycle() {
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val fragment = fragmentOf(controller.get())
        assertSame(fragment, fragment.presenter.handler.original)
        assertEquals("Started", fragment.textView.text.toString())

        controller.pause().stop()
        assertEquals("Stopped", fragment.textView.text.toString())
    }

    @Test
    fun viewProxyForwardsWhileTheViewExists() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val fragment = fragmentOf(activity)
        val handler = fragment.presenter.handler
        val view = handler.getView()
        assertNotSame(fragment, view)

        view.showText("Hello")
        assertEquals("Hello", fragment.textView.text.toString())

        // commitNow removes the fragment synchronously: its stop writes "Stopped" and original is
        // cleared, so the later proxy call changes nothing.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertNull(handler.original)
        view.showText("Dropped")
        assertEquals("Stopped", fragment.textView.text.toString())
    }

    open class Declared : ExampleView {
        override fun showText(text: String) = Unit
    }

    /**
     * Inherited declares no interface of its own; ExampleView reaches it only through Declared.
     */
    class Inherited : Declared()

    @Test(expected = UnsupportedOperationException::class)
    fun initRefusesAViewWhoseOwnClassImplementsNoMVPView() {
        MVPHandler<ExampleView>().init(Inherited())
    }
}
