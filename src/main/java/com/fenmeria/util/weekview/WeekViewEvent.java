package com.fenmeria.util.weekview;

import java.util.Calendar;

/**
 * One event of the week view: its id, name, start and end time and colour.
 */
public class WeekViewEvent {

    public long mId;
    public String mName;
    public Calendar mStartTime;
    public Calendar mEndTime;
    public int mColor;

    public WeekViewEvent() {
    }

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }
}
