package com.fenmeria.activity.general;

import com.fenmeria.util.weekview.WeekView;
import com.fenmeria.util.weekview.WeekViewEvent;

import java.util.List;

/**
 * The reservation screen's listener on its week view: gives the view the reservations of a month
 * and, for long presses on events and taps on free places, is the way WeekViewGestureListener reaches the
 * screen (fragment).
 */
public final class TableRezervationWeekViewListener
        implements WeekView.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewClickListener {

    public final TableRezervationFragment fragment;

    public TableRezervationWeekViewListener(TableRezervationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        return fragment.getEventsOfMonth(newYear, newMonth);
    }
}
