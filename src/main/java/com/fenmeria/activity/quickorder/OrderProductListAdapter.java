package com.fenmeria.activity.quickorder;

import android.content.Context;

import java.util.List;

/** The products of a category page of the quick order shown as a list. */
public final class OrderProductListAdapter extends OrderProductAdapter {

    public static boolean isDialogOpened;

    public OrderProductListAdapter(Context context, List<OrderProduct> products, QuickOrderFragment fragment) {
        super(context, products, fragment);
    }

    @Override
    String separator() {
        return "   ";
    }

    @Override
    boolean isDialogOpened() {
        return isDialogOpened;
    }
}
