package com.fenmeria.util;

import java.util.Calendar;

/**
 * Told by CustomDateTimePicker when the user sets a date and time (month zero-based, hour 0-23)
 * or cancels the dialog.
 */
public interface CustomDateTimePicker$ICustomDateTimeListener {

    void onSet(Calendar calendarSelected, int year, int monthNumber, int day, int hour24, int min);

    void onCancel();
}
