/*
 * Presenter contract bound to one view type, with start and stop hooks and a settable view.
 */
package com.elravo.android.mvp.business;

import com.elravo.android.mvp.ui.fragment.IView;

public interface IPresenter<V extends IView> {
    void onStart();
    void onStop();
    void setView(V view);
    V getView();
}
