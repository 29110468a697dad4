// Stand-in for BetterPickers' calendar date picker (com.code-troopers.betterpickers:library): the
// served 3.1.0 is built on the old support-library fragments, which this build has no way to join
// to the app's androidx fragments, so its dialog could never be shown. This one is an androidx
// DialogFragment showing the platform's date picker; the fields the app sets are public here.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    /** Told the date the user set; the month is zero-based. */
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /** The dialog's theme; 0 takes the activity's. */
    public int mStyleResId;
    /** The date shown when the dialog opens. */
    public final Calendar mCalendar = Calendar.getInstance();
    public OnDateSetListener mCallBack;

    public CalendarDatePickerDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), mStyleResId, (view, year, month, dayOfMonth) -> {
            if (mCallBack != null) {
                mCallBack.onDateSet(this, year, month, dayOfMonth);
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }
}
