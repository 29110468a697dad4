package com.fenmeria.activity.general;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenmeria.activity.waiter.WaiterSettingsFragment;
import com.fenmeria.cloud.repositories.CloudDataOperationRepository;

import java.util.Calendar;

/**
 * Merged listener; classId names the owner's use:
 * 0 reservation screen, date picked for a tap on a free place of the week view (WeekViewGestureListener): the
 *    tapped day (third argument, already holding the tapped time) takes the picked date and the
 *    reservation dialog opens for it;
 * 15 waiter settings, order summary option: the chosen entry (third argument, the entry texts)
 *    becomes the summary and its position goes to the cloud, as on the cash settings;
 * 16 waiter settings, a checkbox kept in the "settings" file under the key given as third
 *    argument: the box and the key flip together, as the screen's own switches do.
 */
public final class TableRezervationFragment$$ExternalSyntheticLambda3
        implements Preference.OnPreferenceChangeListener, CalendarDatePickerDialogFragment.OnDateSetListener {

    public final int classId;
    public final Object owner;
    public final Object argument;

    public TableRezervationFragment$$ExternalSyntheticLambda3(int classId, Object owner, Object argument) {
        this.classId = classId;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (classId) {
            case 15: {
                ListPreference list = (ListPreference) preference;
                int index = list.findIndexOfValue((String) newValue);
                list.setSummary(((CharSequence[]) argument)[index]);
                new CloudDataOperationRepository().updateSettingsORDER_SUMMARY_INFO(index);
                return true;
            }
            case 16: {
                WaiterSettingsFragment fragment = (WaiterSettingsFragment) owner;
                String key = (String) argument;
                CheckBoxPreference checkbox = (CheckBoxPreference) preference;
                boolean on = !checkbox.isChecked();
                SharedPreferences.Editor editor = fragment.settings.edit();
                editor.putBoolean(key, on);
                editor.apply();
                checkbox.setChecked(on);
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        if (classId == 0) {
            TableRezervationFragment fragment = (TableRezervationFragment) owner;
            Calendar day = (Calendar) argument;
            day.set(year, monthOfYear, dayOfMonth);
            fragment.rezervationDate = day.getTime();
            fragment.showAddOrUpdateTableRezervationDialog(fragment.rezervationDate, null);
        }
    }
}
