package com.fenmeria.activity.settings;

import android.content.DialogInterface;

import androidx.preference.ListPreference;

/**
 * Cancel of the SMS verification dialog (classId 0 and 1): the dialog closes and the SMS option
 * stays as it was, since the preference change was not accepted while unverified.
 */
public final class CashUserSettingsCancelListener implements DialogInterface.OnClickListener {
    public final int classId;
    public final ListPreference listPreference;

    public CashUserSettingsCancelListener(int classId, ListPreference listPreference) {
        this.classId = classId;
        this.listPreference = listPreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
