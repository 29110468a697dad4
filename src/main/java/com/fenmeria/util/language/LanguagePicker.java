/*
 * Builds in code a search field above a list of every LanguageList.CURRENCIES entry and reports
 * the tapped language to the listener. filter rebuilds the shown list and the adapter rows
 * together, in the same order, so a clicked position indexes shown directly. It runs once with
 * empty text to fill the list and again on each text change.
 */
package com.fenmeria.util.language;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog that lists the languages of LanguageList, with a search field, and tells the listener
 * which one the user picked. Its title comes from the "dialogTitle" argument.
 */
public class LanguagePicker extends DialogFragment {

    /**
     * Set through setListener; while it is null a tap does nothing.
     */
    private LanguagePickerListener listener;

    /**
     * Entry i here is row i of the adapter; only filter changes it.
     */
    private final List<LanguageList> shown = new ArrayList<>();

    public LanguagePickerListener getListener() {
        return listener;
    }

    public void setListener(LanguagePickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, so the
        // title is set only in the dialog case.
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        search.setSingleLine(true);
        ListView list = new ListView(requireContext());
        layout.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the list take the space left under the search field.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        filter("", adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString(), adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            LanguageList language = shown.get(position);
            if (listener != null) {
                listener.onSelectLanguage(language.getName(), language.getCode(), language.getFlag());
            }
        });
        return layout;
    }

    /** Shows the languages whose name or code contains the text (any case). */
    private void filter(String text, ArrayAdapter<String> adapter) {
        // E.g. " TR " becomes "tr", which matches the row "Türkçe  (tr)" through its code.
        String query = text.trim().toLowerCase(Locale.getDefault());
        // Both shown and the rows start empty, so a query that matches nothing leaves an empty
        // list.
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (LanguageList language : LanguageList.CURRENCIES) {
            String row = language.getName() + "  (" + language.getCode() + ")";
            if (query.isEmpty() || row.toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(language);
                rows.add(row);
            }
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }
}
