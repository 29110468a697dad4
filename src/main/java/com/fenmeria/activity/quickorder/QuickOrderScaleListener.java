package com.fenmeria.activity.quickorder;

/**
 * The scale dialog's listener: the screen that gets the weight read from the scale.
 */
public final class QuickOrderScaleListener {

    private final QuickOrderFragment fragment;

    public QuickOrderScaleListener(QuickOrderFragment fragment) {
        this.fragment = fragment;
    }

    public QuickOrderFragment getFragment() {
        return fragment;
    }
}
