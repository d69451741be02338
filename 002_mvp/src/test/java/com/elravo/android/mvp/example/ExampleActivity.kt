/*
 * A minimal screen for the MVP library, where one fragment serves as its own view. The activity
 * adds ExampleFragment. The fragment supplies an ExamplePresenter, whose own MVPHandler gives it
 * the view. The presenter writes "Started" or "Stopped" through that view on start and stop, and
 * the fragment shows the text in a TextView.
 */
package com.elravo.android.mvp.example

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elravo.android.mvp.business.MVPHandler
import com.elravo.android.mvp.business.MVPPresenter
import com.elravo.android.mvp.ui.MVPFragment
import com.elravo.android.mvp.ui.MVPView

/**
 * The library's example: a screen showing one MVPFragment whose presenter puts a text on it
 * through the handler's view when the fragment starts and stops.
 */
class ExampleActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would make two.
        if (savedInstanceState == null) {
            // commitNow makes the fragment present as soon as onCreate returns, so callers can
            // find it right after setup.
            supportFragmentManager.beginTransaction().add(android.R.id.content, ExampleFragment()).commitNow()
        }
    }
}

interface ExampleView : MVPView {
    fun showText(text: String)
}

class ExamplePresenter : MVPPresenter<ExampleView> {

    override val handler = MVPHandler<ExampleView>()

    override fun onStart() {
        handler.getView().showText("Started")
    }

    override fun onStop() {
        handler.getView().showText("Stopped")
    }
}

class ExampleFragment : MVPFragment<ExampleView, ExamplePresenter>(), ExampleView {

    /**
     * Set only in onCreateView; showText before then throws UninitializedPropertyAccessException.
     */
    lateinit var textView: TextView

    override fun createPresenter() = ExamplePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        textView = TextView(inflater.context)
        return textView
    }

    override fun showText(text: String) {
        textView.text = text
    }
}
