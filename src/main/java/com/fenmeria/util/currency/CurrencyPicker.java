/*
 * Builds its own view in code: a search field over a list of every currency the runtime reports,
 * sorted by ISO code. Each text change rebuilds the visible rows through filter, which also
 * refills shown so that a tapped list position maps back to its Currency. A tap reports the
 * currency's display name, code and default-locale symbol to the listener, with 0 for the flag.
 */
package com.fenmeria.util.currency;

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
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * A dialog that lists the currencies the device knows, with a search field, and tells the
 * listener which one the user picked. Its title comes from the "dialogTitle" argument.
 */
public class CurrencyPicker extends DialogFragment {

    private CurrencyPickerListener listener;

    /**
     * Kept in step with the adapter's rows: entry i is the currency shown at list position i.
     */
    private final List<Currency> shown = new ArrayList<>();

    public CurrencyPickerListener getListener() {
        return listener;
    }

    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is set only when this fragment runs as a dialog and was given arguments.
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString("dialogTitle"));
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        search.setSingleLine(true);
        ListView list = new ListView(requireContext());
        layout.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the list take all the height the search field leaves.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        List<Currency> all = new ArrayList<>(Currency.getAvailableCurrencies());
        // Sorted once by ISO code; filtering keeps this order.
        Collections.sort(all, (a, b) -> a.getCurrencyCode().compareTo(b.getCurrencyCode()));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // An empty query shows every currency.
        filter(all, "", adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(all, s.toString(), adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Reads from shown, not all, so the position refers to the filtered rows on screen.
            Currency currency = shown.get(position);
            if (listener != null) {
                listener.onSelectCurrency(currency.getDisplayName(), currency.getCurrencyCode(),
                        currency.getSymbol(Locale.getDefault()), 0);
            }
        });
        return layout;
    }

    /** Shows the currencies whose code, name or symbol contains the text (any case). */
    private void filter(List<Currency> all, String text, ArrayAdapter<String> adapter) {
        // Matching is a substring test on the code, symbol and name joined into one row, with both
        // sides lower-cased; typing eur matches EUR by its code and any currency whose name
        // contains those letters.
        String query = text.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Currency currency : all) {
            String symbol = currency.getSymbol(Locale.getDefault());
            String row = currency.getCurrencyCode() + "  " + symbol + "  " + currency.getDisplayName();
            if (query.isEmpty() || row.toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(currency);
                rows.add(row);
            }
        }
        // The same adapter is cleared and refilled in place, so the ListView never needs a new
        // one.
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }
}
