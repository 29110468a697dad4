package com.fenmeria.activity.quickorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.util.Util;

import java.util.List;

/**
 * The products of a category page of the quick order shown as cards (a grid). A tap
 * hands the product to the screen; while the product dialog it opened is showing
 * (isDialogOpened), further taps open no second one.
 */
public final class OrderProductCardAdapter extends BaseAdapter {

    public static boolean isDialogOpened;

    private final Context context;
    private final List<OrderProduct> products;
    private final QuickOrderFragment fragment;

    public OrderProductCardAdapter(Context context, List<OrderProduct> products, QuickOrderFragment fragment) {
        this.context = context;
        this.products = products;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button = convertView instanceof Button ? (Button) convertView : new Button(context);
        OrderProduct product = products.get(position);
        String name;
        double price;
        long id;
        if (product.getType() == 1) {
            Meal meal = (Meal) product.getObject();
            name = meal.getMealName();
            price = meal.getDiscountPrice() > 0 ? meal.getDiscountPrice() : meal.getPrice();
            id = meal.getId();
        } else {
            Menu menu = (Menu) product.getObject();
            name = menu.getMenuName();
            price = menu.getDiscountPrice() > 0 ? menu.getDiscountPrice() : menu.getMenuPrice();
            id = menu.getMenuId();
        }
        button.setText(name + "\n" + Util.formatPriceWithCurrencySymbol(price));
        // The product tapped last is marked.
        boolean last = AppData.lastClickedMealId == id && AppData.lastClickedMealType == product.getType();
        button.setTextColor(last ? Color.rgb(13, 95, 145) : Color.BLACK);
        button.setOnClickListener(view -> {
            if (isDialogOpened) {
                return;
            }
            fragment.onProductClicked(product);
        });
        return button;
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
