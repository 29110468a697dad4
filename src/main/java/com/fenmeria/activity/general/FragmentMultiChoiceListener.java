/*
 * Multi-choice handler for a service-user settings dialog that keeps a shared set of checked names
 * and refuses to leave it empty. The constructor fixes classId to 2, and onClick updates the set
 * passed in.
 */
package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.settings.ServiceUserSettingsFragment;
import com.fenmeria.util.GuiUtil;

import java.util.HashSet;

public final class FragmentMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int classId;
    public final Fragment fragment;
    public final Object state;
    public final CharSequence[] sequences;

    public FragmentMultiChoiceListener(ServiceUserSettingsFragment fragment, CharSequence[] charSequenceArr, HashSet hashSet) {
        this.classId = 2;
        this.fragment = fragment;
        this.sequences = charSequenceArr;
        this.state = hashSet;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        switch (classId) {
            default:
                ServiceUserSettingsFragment serviceUserSettingsFragment = (ServiceUserSettingsFragment) this.fragment;
                HashSet hashSet = (HashSet) this.state;
                String name = this.sequences[i].toString();
                // Unchecking the only remaining name is undone: the row is re-checked in the list
                // and an alert is shown, so the set keeps at least one name.
                if (!isChecked && hashSet.size() == 1 && hashSet.contains(name)) {
                    ((AlertDialog) dialogInterface).getListView().setItemChecked(i, true);
                    GuiUtil.showAlert(serviceUserSettingsFragment.getActivity(), serviceUserSettingsFragment.getString(R.string.Payment_Type_Error));
                    return;
                } else if (isChecked) {
                    // Checking adds the row's label to the set; unchecking any other row removes
                    // it.
                    hashSet.add(name);
                    return;
                } else {
                    hashSet.remove(name);
                    return;
                }
        }
    }
}
