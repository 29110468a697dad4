/*
 * Builds, in code, a dialog for choosing a date and a time and reports the choice to a
 * CustomDateTimePicker$ICustomDateTimeListener. The constructor creates the layout once: a title,
 * two tab buttons that flip a ViewSwitcher between a spinner DatePicker and a TimePicker, and
 * Cancel and OK buttons, all routed to onClick through fixed view ids. showDialog seeds both
 * pickers from a Calendar and opens on the date page. OK writes the picked date and the tracked
 * hour and minute into that same Calendar object before calling onSet. Dismissing the dialog
 * switches back to the date page.
 */
package com.fenmeria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.FormFieldHelper;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.DefaultTypeface;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CustomDateTimePicker implements View.OnClickListener {

    public static final Logger log = LoggerFactory.getLogger(CustomDateTimePicker.class);
    public final Activity activity;
    /**
     * Receives onSet with the updated calendar, or onCancel; being final, it cannot be swapped
     * after construction.
     */
    public final CustomDateTimePicker$ICustomDateTimeListener iCustomDateTimeListener;
    public final Dialog dialog;

    public final String title;
    /**
     * The Calendar being edited. showDialog replaces it, and the OK button mutates this object in
     * place, so whoever passed it in sees the new date and time.
     */
    public Calendar calendar_date;

    /**
     * Hour and minute as last shown or picked: seeded by showDialog, updated by the time picker's
     * change listener, then read by OK instead of querying the TimePicker.
     */
    public int selectedHour;
    public int selectedMinute;
    /**
     * Applied to the TimePicker in showDialog; the constructor forces it to true, so a 12-hour
     * clock needs this field changed before showDialog is called.
     */
    public boolean is24HourView = true;

    public CustomDateTimePicker(final FragmentActivity activity,
                                final CustomDateTimePicker$ICustomDateTimeListener iCustomDateTimeListener, Calendar calendar_date, String title) {
        try {
            this.activity = activity;
            this.iCustomDateTimeListener = iCustomDateTimeListener;
            this.calendar_date = calendar_date;
            dialog = new Dialog(activity);
            // The listener touches btn_setDate, which getDateTimePickerLayout assigns a few steps
            // below. That works because the listener runs only when the dialog is dismissed, after
            // the layout exists. It leaves the date page selected for the next opening.
            dialog.setOnDismissListener(
                    dialog -> btn_setDate.performClick());
            this.title = title;
            is24HourView = true;
            // The window feature must be requested before setContentView, or the dialog throws;
            // the title is drawn by the layout's own TextView instead.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(getDateTimePickerLayout());
        } catch (Throwable e) {
            // Any failure is logged with context and rethrown, so construction fails rather than
            // yielding a half-built picker.
            FormFieldHelper.logError(e, new StringBuilder("CustomDateTimePicker error. "), log);
            throw e;
        }
    }

    public Button btn_setDate;
    public Button btn_setTime;
    public ViewSwitcher viewSwitcher;
    public DatePicker datePicker;
    public TimePicker timePicker;

    /**
     * Creates the whole view tree: a root vertical layout holding a padded vertical layout with
     * the title, the date/time tab row, the ViewSwitcher and the action row. It also assigns the
     * button, switcher and picker fields that onClick and showDialog use, so it has to run before
     * either of them.
     */
    public final LinearLayout getDateTimePickerLayout() {
        final Context context = activity;
        try {
            LinearLayout.LayoutParams params_match_parent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params_wrap_content = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams params_frame_layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // One weighted params object is reused by all four buttons, giving each an equal share
            // of its row with 5 px margins on every side.
            LinearLayout.LayoutParams params_weight_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            params_weight_2.setMargins(5, 5, 5, 5);
            LinearLayout rootLayout = new LinearLayout(context);
            rootLayout.setLayoutParams(params_match_parent);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(10, 10, 10, 10);
            rootLayout.setGravity(Gravity.CENTER);
            TextView tv_title = new TextView(context);
            tv_title.setLayoutParams(params_match_parent);
            tv_title.setText(title);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(20f);
            tv_title.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            // The bold default typeface is applied only on Android 8.0 (API 26) and later; older
            // devices keep the system font for the title and buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tv_title.setTypeface(DefaultTypeface.get(LoginActivity.getStringResources()), Typeface.BOLD);
            }

            LinearLayout outterLayout = new LinearLayout(context);
            outterLayout.setLayoutParams(params_wrap_content);
            outterLayout.setPadding(10, 10, 10, 10);
            outterLayout.setOrientation(LinearLayout.VERTICAL);
            outterLayout.addView(tv_title);

            LinearLayout linearLayout_date_time = new LinearLayout(context);
            linearLayout_date_time.setLayoutParams(params_match_parent);

            btn_setDate = new Button(context);
            btn_setDate.setLayoutParams(params_weight_2);
            btn_setDate.setText(activity.getResources().getString(R.string.Date));
            // The fixed id is what onClick switches on. The date tab starts blue and the time tab
            // gray, matching the date page that is shown first.
            btn_setDate.setId(CustomDateTimePicker.DATE_PICKER_ID);
            btn_setDate.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle));
            btn_setDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn_setDate.setTypeface(DefaultTypeface.get(LoginActivity.getStringResources()), Typeface.BOLD);
            }
            btn_setDate.setOnClickListener(this);

            btn_setTime = new Button(context);
            btn_setTime.setLayoutParams(params_weight_2);
            btn_setTime.setText(activity.getResources().getString(R.string.Time));
            btn_setTime.setId(CustomDateTimePicker.TIME_PICKER_ID);
            btn_setTime.setOnClickListener(this);
            btn_setTime.setBackground(activity.getResources().getDrawable(R.drawable.gray_rectangle));
            btn_setTime.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn_setTime.setTypeface(DefaultTypeface.get(LoginActivity.getStringResources()), Typeface.BOLD);
            }
            linearLayout_date_time.addView(btn_setDate);
            linearLayout_date_time.addView(btn_setTime);

            viewSwitcher = new ViewSwitcher(context);
            viewSwitcher.setLayoutParams(params_frame_layout);

            // Both pickers in spinner mode: the calendar and clock modes make the dialog taller than a phone's window.
            datePicker = new DatePicker(context, null, 0, R.style.SpinnerDatePicker);

            timePicker = new TimePicker(context, null, 0, R.style.SpinnerTimePicker);
            // Tracks every wheel change so OK can build the time from selectedHour and
            // selectedMinute.
            timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                selectedHour = hourOfDay;
                selectedMinute = minute;
            });

            //=============== Sets the Date Picker Calendar type to [SPIN] Mode - (Default is Calendar Mode) ===================
            datePicker.setCalendarViewShown(false);

            // Children are added date first, so index 0 is the date picker and index 1 the time
            // picker, which is what setDisplayedChild in onClick relies on.
            viewSwitcher.addView(datePicker);
            viewSwitcher.addView(timePicker);
            //======== End =========

            LinearLayout linearLayout_button = new LinearLayout(context);
            params_match_parent.topMargin = 8;
            linearLayout_button.setLayoutParams(params_match_parent);

            Button btn_cancel = new Button(context);
            btn_cancel.setLayoutParams(params_weight_2);
            btn_cancel.setText(activity.getResources().getString(R.string.cancel));
            btn_cancel.setId(CustomDateTimePicker.CANCEL_ID);
            btn_cancel.setOnClickListener(this);
            btn_cancel.setBackground(activity.getResources().getDrawable(R.drawable.red_rectangle));
            btn_cancel.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn_cancel.setTypeface(DefaultTypeface.get(LoginActivity.getStringResources()), Typeface.BOLD);
            }

            Button btn_set = new Button(context);
            btn_set.setLayoutParams(params_weight_2);
            btn_set.setText(activity.getResources().getString(R.string.ok));
            btn_set.setId(CustomDateTimePicker.SET_ID);
            btn_set.setOnClickListener(this);
            btn_set.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle));
            btn_set.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn_set.setTypeface(DefaultTypeface.get(LoginActivity.getStringResources()), Typeface.BOLD);
            }
            linearLayout_button.addView(btn_cancel);
            linearLayout_button.addView(btn_set);

            // The order of addView sets the on-screen order: tabs above the pickers, action
            // buttons below them.
            outterLayout.addView(linearLayout_date_time);
            outterLayout.addView(viewSwitcher);
            outterLayout.addView(linearLayout_button);

            rootLayout.addView(outterLayout);
            return rootLayout;
        } catch (Throwable e) {
            FormFieldHelper.logError(e, new StringBuilder("getDateTimePickerLayout error. "), log);
            throw e;
        }
    }

    /**
     * View ids for the four buttons; onClick tells them apart only by these values, so they must
     * stay distinct from each other.
     */
    private static final int DATE_PICKER_ID = 100;
    private static final int TIME_PICKER_ID = 101;
    private static final int SET_ID = 102;
    private static final int CANCEL_ID = 103;

    @Override
    public void onClick(final View v) {
        try {
            // Dispatches by view id; a click from any other id matches no case and does nothing.
            switch (v.getId()) {
                case SET_ID:
                    // DatePicker months are zero-based like Calendar's, so they pass straight into
                    // Calendar.set without adjustment.
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    int day = datePicker.getDayOfMonth();

                    // Seconds and milliseconds are not touched by this call and keep the
                    // calendar's previous values. Picking day 5 of the third month at 14:30 gives
                    // set(year, 2, 5, 14, 30).
                    calendar_date.set(year, month, day, selectedHour, selectedMinute);
                    // getTime forces the calendar to recompute its fields, so the get calls below
                    // read normalized values.
                    calendar_date.getTime();
                    int year1 = calendar_date.get(Calendar.YEAR);
                    int month1 = calendar_date.get(Calendar.MONTH);
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.MONTH, month1);
                    SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                    month_date.setCalendar(cal);
                    String monthName = month_date.format(cal.getTime());
                    month1 = calendar_date.get(Calendar.MONTH);
                    cal = Calendar.getInstance();
                    cal.set(Calendar.MONTH, month1);
                    month_date = new SimpleDateFormat("MMM");
                    month_date.setCalendar(cal);
                    monthName = month_date.format(cal.getTime());
                    month1 = calendar_date.get(Calendar.MONTH);
                    int dayOfMonth = calendar_date.get(Calendar.DAY_OF_MONTH);
                    int dayOfWeek = calendar_date.get(Calendar.DAY_OF_WEEK);
                    cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    SimpleDateFormat day_date = new SimpleDateFormat("EEEE");
                    day_date.setCalendar(cal);
                    String dayName = day_date.format(cal.getTime());
                    dayOfWeek = calendar_date.get(Calendar.DAY_OF_WEEK);
                    cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    day_date = new SimpleDateFormat("EE");
                    day_date.setCalendar(cal);
                    dayName = day_date.format(cal.getTime());
                    int hourOfDay = calendar_date.get(Calendar.HOUR_OF_DAY);
                    int hour = calendar_date.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar_date.get(Calendar.MINUTE);
                    int second = calendar_date.get(Calendar.SECOND);
                    int AM_PMstatus = calendar_date.get(Calendar.AM_PM);

                    // Alongside the calendar itself, only the year, zero-based month, day of
                    // month, 24-hour hour and minute are passed on.
                    iCustomDateTimeListener.onSet(calendar_date, year1, month1, dayOfMonth, hourOfDay, minute);

                    // Dismissing also fires the dismiss listener, which resets the dialog to the
                    // date page.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;

                case CANCEL_ID:
                    // Cancel reports before dismissing and leaves calendar_date unchanged.
                    iCustomDateTimeListener.onCancel();
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;

                case DATE_PICKER_ID:
                    // The active tab is disabled so it cannot be pressed again and turns blue
                    // while the other goes gray; setDisplayedChild(0) then shows the date picker.
                    btn_setTime.setEnabled(true);
                    btn_setDate.setEnabled(false);
                    btn_setDate.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle));
                    btn_setDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                    btn_setTime.setBackground(activity.getResources().getDrawable(R.drawable.gray_rectangle));
                    btn_setTime.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                    viewSwitcher.setDisplayedChild(0);
                    break;

                case TIME_PICKER_ID:
                    // Mirror of the date case: the time tab is disabled and blue, the date tab is
                    // enabled and gray, and the switcher moves to index 1.
                    btn_setTime.setEnabled(false);
                    btn_setDate.setEnabled(true);
                    btn_setDate.setBackground(activity.getResources().getDrawable(R.drawable.gray_rectangle));
                    btn_setDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                    btn_setTime.setBackground(activity.getResources().getDrawable(R.drawable.blue_rectangle));
                    btn_setTime.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                    viewSwitcher.setDisplayedChild(1);
                    break;
            }
        } catch (Throwable e) {
            // Errors from a click are only logged, never rethrown; if building the message itself
            // fails, a fixed text is logged instead.
            try {
                log.error("onClick error. " + Util.getErrorMsg(e));
            } catch (Throwable ex) {
                log.error("onclick error!");
            }
        }
    }

    /**
     * Does nothing while the dialog is already open, so a second call cannot reset the pickers in
     * the middle of an edit.
     */
    public final void showDialog(Calendar calendar_date) {
        try {
            if (!dialog.isShowing()) {
                this.calendar_date = calendar_date;

                // The selected fields are seeded here so that pressing OK without touching the
                // clock keeps the calendar's own hour and minute.
                selectedHour = calendar_date.get(Calendar.HOUR_OF_DAY);
                //=============== Sets the Date Picker Time in [12 Hour] or [24 Hour] Mode - (Default is in 24 Hour Mode) ===================
                timePicker.setIs24HourView(is24HourView);
                timePicker.setCurrentHour(selectedHour);
                timePicker.setCurrentMinute(selectedMinute = calendar_date.get(Calendar.MINUTE));
                //======== End =========

                datePicker.updateDate(calendar_date.get(Calendar.YEAR), calendar_date.get(Calendar.MONTH), calendar_date.get(Calendar.DATE));
                // The dialog is shown first and the date tab clicked after it, so every opening
                // starts on the date page with the tab colours set to match.
                dialog.show();

                btn_setDate.performClick();
            }
        } catch (Throwable e) {
            // Failures are logged with context and rethrown to the caller.
            FormFieldHelper.logError(e, new StringBuilder("showDialog error. "), log);
            throw e;
        }
    }
}
