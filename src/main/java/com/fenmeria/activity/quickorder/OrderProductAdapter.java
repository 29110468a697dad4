package com.fenmeria.activity.quickorder;

import android.content.Context;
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
 * The products of a category page of the quick order, one button per product with its name and
 * price. A tap hands the product to the screen; while the product dialog it opened is showing
 * (the adapter's isDialogOpened), further taps open no second one. OrderProductCardAdapter shows
 * them as cards (a grid), OrderProductListAdapter as a list.
 */
abstract class OrderProductAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderProduct> products;
    private final QuickOrderFragment fragment;

    OrderProductAdapter(Context context, List<OrderProduct> products, QuickOrderFragment fragment) {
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
        button.setText(name + separator() + Util.formatPriceWithCurrencySymbol(price));
        // The product tapped last is marked.
        boolean last = AppData.lastClickedMealId == id && AppData.lastClickedMealType == product.getType();
        button.setTextColor(last ? Color.rgb(13, 95, 145) : Color.BLACK);
        button.setOnClickListener(view -> {
            if (isDialogOpened()) {
                return;
            }
            fragment.onProductClicked(product);
        });
        return button;
    }

    /** What stands between the name and the price on the button. */
    abstract String separator();

    /** Whether the product dialog that a tap on this adapter opened is still showing. */
    abstract boolean isDialogOpened();
}
