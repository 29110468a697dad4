/*
 * Shows every meal category as a group and its meals as checkable child rows, and keeps
 * AppData.menuProducts in step with the checkboxes and price fields. Each child row binds a
 * checkbox listener and a text watcher that both find the product by meal id on every event, so
 * they act on the list's current state rather than on a copy taken at bind time. Recycled rows
 * have their old listener and watcher detached before the new meal is shown. The menu item id for
 * new products comes from AppData.updateMenuItem, so that object must be set before the list is
 * shown.
 */
package com.fenmeria.activity.menumanagement;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Menu;

import java.util.HashMap;
import java.util.List;

/**
 * The meals of every category in the product dialog (MenuProductContentFragment), grouped by
 * category. Ticking a meal puts it in AppData.menuProducts, the products of the menu item being
 * edited, with the extra price typed beside it (kept in hundredths).
 */
public class MenuNewProductContentAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<MealCategory> categories;
    /**
     * Children are looked up by the category object itself, so the keys must be the same objects,
     * or equal ones, as the entries in categories.
     */
    private final HashMap<MealCategory, List<Meal>> mealsByCategory;

    public MenuNewProductContentAdapter(Context context, List<MealCategory> categories,
                                        HashMap<MealCategory, List<Meal>> mealsByCategory) {
        this.context = context;
        this.categories = categories;
        this.mealsByCategory = mealsByCategory;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Meal> meals = mealsByCategory.get(categories.get(groupPosition));
        return meals == null ? 0 : meals.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no null check, so it must only be asked for children
        // of a category that has a meal list.
        return mealsByCategory.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return categories.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((Meal) getChild(groupPosition, childPosition)).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids come from the model ids, not from positions, which lets the list
        // keep expanded groups and rows matched to the same data after a change.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_new_content_group_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.txtCategoryName)).setText(categories.get(groupPosition).getCategoryName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_new_content_product_item, parent, false);
        }
        Meal meal = (Meal) getChild(groupPosition, childPosition);
        CheckBox chkProduct = view.findViewById(R.id.chkProduct);
        EditText txtExtraPrice = view.findViewById(R.id.txtProductExtraPrice);
        // A recycled row keeps its old watcher in its tag; it is removed before the new meal binds.
        Object oldWatcher = txtExtraPrice.getTag();
        if (oldWatcher instanceof TextWatcher) {
            txtExtraPrice.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        Menu.Menu_Item.Menu_Products selected = findProduct(meal.getId());
        // The old listener is cleared before setChecked, or a recycled row would fire its previous
        // meal's listener and add or remove the wrong product.
        chkProduct.setOnCheckedChangeListener(null);
        chkProduct.setText(meal.getMealName());
        chkProduct.setChecked(selected != null);
        txtExtraPrice.setEnabled(selected != null);
        // The text is set after the old watcher is removed and before the new one is added, so
        // showing the stored price does not write back into any product.
        txtExtraPrice.setText(selected == null || selected.getExtraPrice() == 0 ? "" : String.valueOf(selected.getExtraPrice() / 100));
        chkProduct.setOnCheckedChangeListener((button, checked) -> {
            Menu.Menu_Item.Menu_Products product = findProduct(meal.getId());
            if (checked && product == null) {
                product = new Menu.Menu_Item.Menu_Products();
                product.setMealId(meal.getId());
                product.setMenuItemId(AppData.updateMenuItem.getMenuItemId());
                // A new product takes whatever the field holds at that moment; binding leaves it
                // empty for an unselected meal, so this usually gives 0.
                product.setExtraPrice(parsePrice(txtExtraPrice.getText().toString()));
                AppData.menuProducts.add(product);
            } else if (!checked && product != null) {
                // Removing by the found object drops only the first product with this meal id.
                AppData.menuProducts.remove(product);
            }
            txtExtraPrice.setEnabled(checked);
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Menu.Menu_Item.Menu_Products product = findProduct(meal.getId());
                if (product != null) {
                    // Every keystroke rewrites the price, so typing "2.5" stores 200, then 250 as
                    // the characters arrive.
                    product.setExtraPrice(parsePrice(s.toString()));
                }
            }
        };
        txtExtraPrice.addTextChangedListener(watcher);
        txtExtraPrice.setTag(watcher);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static Menu.Menu_Item.Menu_Products findProduct(long mealId) {
        // A linear scan that returns the first product with the meal id, or null when none
        // matches.
        for (Menu.Menu_Item.Menu_Products product : AppData.menuProducts) {
            if (product.getMealId() == mealId) {
                return product;
            }
        }
        return null;
    }

    /** The typed price in hundredths, as the menu's prices are stored (1.5 gives 150). */
    private static double parsePrice(String text) {
        try {
            // A comma counts as the decimal point and the result is rounded to a whole hundredth,
            // so "1,5" gives 150 and "0.125" gives 13; blank text gives 0.
            return text.trim().isEmpty() ? 0 : Math.round(Double.parseDouble(text.trim().replace(',', '.')) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
