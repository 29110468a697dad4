package com.fenmeria.util.weekview;

import android.graphics.RectF;

/**
 * Where an event is drawn in the week view: the event and its rectangle on screen (null while it
 * is not on screen).
 */
public final class WeekView$EventRect {

    public final WeekViewEvent originalEvent;
    public RectF rectF;

    public WeekView$EventRect(WeekViewEvent originalEvent, RectF rectF) {
        this.originalEvent = originalEvent;
        this.rectF = rectF;
    }
}
