/*
 * View contract that shows a toast from either a string or an int.
 */
package com.elravo.android.mvp.ui.fragment;

public interface IView {
    void showToast(String toast);
    void showToast(int toast);
}
