package com.fenmeria.activity.quickorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.util.List;

/** The products of a category page of the quick order shown as cards (a grid). */
public final class OrderProductCardAdapter extends OrderProductAdapter {

    public static boolean isDialogOpened;

    public OrderProductCardAdapter(Context context, List<OrderProduct> products, QuickOrderFragment fragment) {
        super(context, products, fragment);
    }

    @Override
    String separator() {
        return "\n";
    }

    @Override
    boolean isDialogOpened() {
        return isDialogOpened;
    }

    /**
     * The power-of-two sample size that keeps the image (bounds in options) at least as large
     * as the screen on both sides; 1 when the bounds are not known.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int reqWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int reqHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
