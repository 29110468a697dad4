package com.fenmeria.activity.report;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bupos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the spinner adapter of a category list. With isShowAll the first entry (for example
 * "all tables") comes before the categories; strToPosMap receives the position of each entry.
 */
public final class ArrayAdapterCreator {
    private Context context;
    private String first;
    private boolean isShowAll;
    private HashMap<String, Integer> strToPosMap;
    private List stringTypedList;

    public ArrayAdapterCreator setContext(Context context) {
        this.context = context;
        return this;
    }

    public ArrayAdapterCreator setFirst(String first) {
        this.first = first;
        return this;
    }

    public ArrayAdapterCreator setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        return this;
    }

    public ArrayAdapterCreator setStrToPosMap(HashMap<String, Integer> strToPosMap) {
        this.strToPosMap = strToPosMap;
        return this;
    }

    public ArrayAdapterCreator setStringTypedList(List stringTypedList) {
        this.stringTypedList = stringTypedList;
        return this;
    }

    /**
     * The adapter is backed by the given list itself, so a later notifyDataSetChanged shows the
     * entries added to it.
     */
    public ArrayAdapter createAdapterForStandardCategory() {
        List items = stringTypedList != null ? stringTypedList : new ArrayList();
        if (isShowAll && first != null && !items.contains(first)) {
            items.add(0, first);
        }
        if (strToPosMap != null) {
            for (int i = 0; i < items.size(); i++) {
                strToPosMap.put(String.valueOf(items.get(i)), i);
            }
        }
        return new ArrayAdapter<>(context, R.layout.spinner_dd_etxt_phone, items);
    }
}
