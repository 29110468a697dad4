package com.fenmeria.activity.general;

import com.fenmeria.util.weekview.WeekView;
import com.fenmeria.util.weekview.WeekViewEvent;

import java.util.List;

/**
 * The reservation screen's listener on its week view: gives the view the reservations of a month
 * and, for long presses on events and taps on free places, is the way WeekViewGestureListener reaches the
 * screen (f$0).
 */
public final class TableRezervationFragment$$ExternalSyntheticLambda0
        implements WeekView.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewClickListener {

    public final TableRezervationFragment f$0;

    public TableRezervationFragment$$ExternalSyntheticLambda0(TableRezervationFragment fragment) {
        this.f$0 = fragment;
    }

    @Override
    public final List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        return f$0.getEventsOfMonth(newYear, newMonth);
    }
}
