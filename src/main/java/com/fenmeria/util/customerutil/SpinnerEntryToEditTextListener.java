package com.fenmeria.util.customerutil;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.List;

/**
 * Spinner listener that copies the picked entry's text into an edit field, so the entry can be
 * edited there.
 */
public final class SpinnerEntryToEditTextListener implements AdapterView.OnItemSelectedListener {

    private final EditText editText;
    private final List<String> entries;

    /**
     * @param editText the field that shows the picked entry
     * @param entries  the spinner's entries, in the spinner's order
     * @param classId  accepted as the callers pass it and not used
     */
    public SpinnerEntryToEditTextListener(EditText editText, List<String> entries, int classId) {
        this.editText = editText;
        this.entries = entries;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < entries.size()) {
            editText.setText(entries.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
