// Stand-in for MPAndroidChart's Easing: the easing curves a chart animation may use.
// Written from the app's calls (animateX with Easing.Linear).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    /** An easing curve: maps the elapsed fraction of an animation to its progress. */
    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    public static final EasingFunction Linear = input -> input;

    private Easing() {
    }
}
