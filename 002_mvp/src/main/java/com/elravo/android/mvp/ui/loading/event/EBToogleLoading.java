/*
 * Immutable value holding a show flag and a tag, with both fields fixed at construction.
 */
package com.elravo.android.mvp.ui.loading.event;

public class EBToogleLoading {

    private final boolean show;
    private final String tag;

    /**
     * This constructor is private, so code outside the class can only create instances whose tag
     * is null.
     */
    private EBToogleLoading(boolean show, String tag) {
        this.show = show;
        this.tag = tag;
    }

    public EBToogleLoading(boolean show) {
        this(show, null);
    }

    public boolean isShow() {
        return show;
    }

    public String getTag() {
        return tag;
    }
}
