/*
 * Binds a list of menu items (groups) and a map from each item to its content list (children) to
 * an expandable list for choosing a product's menu contents. Group rows show the item name, marked
 * when it is a promotion, with a hint built from its minimum and maximum selection counts. Child
 * rows show either a radio button or a checkbox, chosen by those limits, with the checked state
 * read from the shared AppData.menuContentShowList and an optional extra-price suffix. Children
 * are found by using the group object as a key into menuItemChild, so every group needs an entry.
 * Both services come from the application's Dagger component when the adapter is built.
 */
package com.fenmeria.activity.quickorder;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.MenuContentCheckBoxClickListener;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuContentShow;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.MenuContentRadioClickListener;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Objects;

import kotlin.math.MathKt;

public final class OrderProductMenuDialogAdapter extends BaseExpandableListAdapter {

    @NonNull
    public final LoggerUtil logger = new LoggerUtil(OrderProductMenuDialogAdapter.class);
    /**
     * Used only to get the layout inflater service when a row has no recycled view.
     */
    @NonNull
    public final Context _context;
    /**
     * Group objects; getGroupView casts each one to Menu.Menu_Item, and each one is also the key
     * for its children in menuItemChild.
     */
    @NonNull
    public final List menuItemList;
    /**
     * Maps each group object to a List of children, which getChildView casts to MenuContentShow.
     */
    @NonNull
    public final Map menuItemChild;
    /**
     * Resolved at construction; requireNonNull throws NullPointerException if the application
     * component is not set yet, and getChildView casts the result to MealServiceImpl.
     */
    @NonNull
    public final MealService mealService = ((DaggerAppComponent) Objects.requireNonNull(
            AppData.mainApplication.component))
            .getMealService();
    /**
     * Resolved the same way as mealService; getChildView casts it to MenuServiceImpl to look up
     * each child's menu item.
     */
    @NonNull
    public final MenuService menuService = ((DaggerAppComponent) Objects.requireNonNull(
            AppData.mainApplication.component))
            .getMenuService();

    /**
     * Keeps the given list and map references as they are, so the adapter reads whatever they hold
     * at the time it binds a row.
     */
    public OrderProductMenuDialogAdapter(@NonNull final Context context, @NonNull final List menuItemList,
                                         @NonNull final Map menuItemChild) {
        this._context = context;
        this.menuItemList = menuItemList;
        this.menuItemChild = menuItemChild;
    }

    /**
     * Ids are plain positions (see getGroupId and getChildId), so they are not tied to the items
     * and change when the lists change.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @NonNull
    public final Object getChild(final int groupPosition, final int childPosition) {
        // A group with no entry in the map makes requireNonNull throw NullPointerException here
        // instead of returning null.
        final List menuContentList = (List) this.menuItemChild.get(this.menuItemList.get(groupPosition));
        Objects.requireNonNull(menuContentList);
        return menuContentList.get(childPosition);
    }

    public final long getChildId(final int groupPosition, final int childPosition) {
        // The id is only the position inside its group, so the same ids repeat in every group.
        return (long) childPosition;
    }

    @NonNull
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                   @Nullable View convertView, @NonNull final ViewGroup parent) {
        LayoutInflater infalInflater;
        final MenuContentShow menucontentchild = (MenuContentShow) this.getChild(groupPosition, childPosition);
        // A layout is inflated only when there is no recycled row; the tablet flag picks the
        // larger layout.
        if (convertView == null) {
            infalInflater = (LayoutInflater)
                    _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (ScreenOrientationManager.isScreenSetForTablet) {
                convertView = infalInflater.inflate(R.layout.order_menu_content_sub_item_big, null);
            } else {

                convertView = infalInflater.inflate(R.layout.order_menu_content_sub_item,
                        null);
            }

        }
        // The child's menu item supplies the selection limits; its result is used below without a
        // null check.
        final long menuItemId = menucontentchild.getMenuItemId();
        final Menu.Menu_Item menuitem = ((MenuServiceImpl) menuService).getMenuItem(menuItemId);
        final CheckBox checkBoxSelect = convertView.findViewById(R.id.cbxSelect);
        final RadioButton radioButtonSelect = convertView.findViewById(R.id.rdbtnSelect);
        // Both controls are reset first because a recycled row may still carry the checked state
        // of another child.
        checkBoxSelect.setChecked(false);
        radioButtonSelect.setChecked(false);
        // Marks the child as selected when any entry in the shared list matches it: children with
        // product id -1 match on option id, all others on product id. The first match sets the
        // control and stops the loop. Radio mode applies when max is at most 1 and min is not 0,
        // e.g. min 1/max 1 uses the radio button, while min 0/max 1 or min 2/max 3 use the
        // checkbox.
        for (MenuContentShow contentshow : AppData.menuContentShowList) {
            if (menucontentchild.getMenuProductId() == -1) {
                if (menuitem.getMaxSelection() <= 1 && menuitem.getMinSelection() != 0) {
                    if (contentshow.getMenuOptionId() == menucontentchild.getMenuOptionId()) {
                        radioButtonSelect.setChecked(true);
                        break;
                    }
                } else if (contentshow.getMenuOptionId() == menucontentchild.getMenuOptionId()) {
                    checkBoxSelect.setChecked(true);
                    break;
                }
            } else if (menuitem.getMaxSelection() <= 1 && menuitem.getMinSelection() != 0) {
                if (contentshow.getMenuProductId() == menucontentchild.getMenuProductId()) {
                    radioButtonSelect.setChecked(true);
                    break;
                }
            } else if (contentshow.getMenuProductId() == menucontentchild.getMenuProductId()) {
                checkBoxSelect.setChecked(true);
                break;
            }
        }
        // Strike-through is applied only to a checked child whose content type is one of the two
        // delete types. Every other case removes the strike-through flag, which also clears any
        // strike-through left on a recycled row. Other paint flags are kept.
        if (checkBoxSelect.isChecked()) {
            if (menucontentchild.getContentType() == Constants.MenuItemType.MEAL_OPTION_SELECTION_DELETE.getCode() ||
                    menucontentchild.getContentType() ==
                            (Constants.MenuItemType.MENU_OPTION_SELECTION_DELETE.getCode())) {
                checkBoxSelect.setPaintFlags(checkBoxSelect.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                checkBoxSelect.setPaintFlags(checkBoxSelect.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            checkBoxSelect.setPaintFlags(checkBoxSelect.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Uses the same radio/checkbox rule as the loop, so only the control that was updated is
        // visible; both still get text and a listener.
        if (menuitem.getMaxSelection() <= 1 && menuitem.getMinSelection() != 0) {
            checkBoxSelect.setVisibility(View.GONE);
            radioButtonSelect.setVisibility(View.VISIBLE);
        } else {
            checkBoxSelect.setVisibility(View.VISIBLE);
            radioButtonSelect.setVisibility(View.GONE);
        }
        // Meal rows prefer the name stored for the meal id and fall back to the child's own name
        // when the meal service finds no meal.
        if (menucontentchild.getContentType() == Constants.MenuItemType.MEAL_SELECTION.getCode()) {

            String nameString;
            final Meal meal = ((MealServiceImpl) mealService).getMeal(menucontentchild.getMealId());
            if (meal != null)
                nameString = meal.getMealName();
            else
                nameString = menucontentchild.getName();

            // Extra price is held in hundredths and divided by 100.0, so 250 is formatted from
            // 2.5. The suffix is added only for values above zero, and isSymbolOnLeft decides
            // whether the currency symbol comes before or after the amount.
            if (menucontentchild.getExtraPrice() > 0) {
                if (AppData.isSymbolOnLeft) {
                    checkBoxSelect
                            .setText(nameString + " ( +" + AppData.symbollocale + " " +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                    radioButtonSelect
                            .setText(nameString + " ( +" + AppData.symbollocale + " " +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                } else {
                    checkBoxSelect
                            .setText(nameString + " ( +" + Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) +
                                    " " + AppData.symbollocale + " )");
                    radioButtonSelect
                            .setText(nameString + " ( +" + Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) +
                                    " " + AppData.symbollocale + " )");
                }
            } else {
                checkBoxSelect.setText(nameString);
                radioButtonSelect.setText(nameString);
            }
        } else if (menucontentchild.getContentType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {

            // Promotion meal rows take the name and price text the same way as plain meal rows.
            String nameString;
            final Meal meal = ((MealServiceImpl) mealService).getMeal(menucontentchild.getMealId());
            if (meal != null)
                nameString = meal.getMealName();
            else
                nameString = menucontentchild.getName();

            if (menucontentchild.getExtraPrice() > 0) {
                if (AppData.isSymbolOnLeft) {
                    checkBoxSelect
                            .setText(nameString + " ( +" + AppData.symbollocale + " " +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                    radioButtonSelect
                            .setText(nameString + " ( +" + AppData.symbollocale + " " +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                } else {
                    checkBoxSelect
                            .setText(nameString + " ( +" + Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) +
                                    " " + AppData.symbollocale + " )");
                    radioButtonSelect
                            .setText(nameString + " ( +" + Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) +
                                    " " + AppData.symbollocale + " )");
                }
            } else {
                checkBoxSelect.setText(nameString);
                radioButtonSelect.setText(nameString);
            }
        } else {
            // Every other content type uses the child's own name with the same price suffix rules.
            if (menucontentchild.getExtraPrice() > 0) {
                if (AppData.isSymbolOnLeft) {
                    checkBoxSelect
                            .setText(
                                    menucontentchild.getName() + " ( +" + AppData.symbollocale + " " +
                                            Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                    radioButtonSelect
                            .setText(
                                    menucontentchild.getName() + " ( +" + AppData.symbollocale + " " +
                                            Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " )");
                } else {
                    checkBoxSelect
                            .setText(menucontentchild.getName() + " ( +" +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " " +
                                    AppData.symbollocale + " )");
                    radioButtonSelect
                            .setText(menucontentchild.getName() + " ( +" +
                                    Util.FormatDecimal(menucontentchild.getExtraPrice() / 100.0) + " " +
                                    AppData.symbollocale + " )");
                }
            } else {
                checkBoxSelect.setText(menucontentchild.getName());
                radioButtonSelect.setText(menucontentchild.getName());
            }
        }
        // Listeners are replaced on each bind because the row may be reused for a different child;
        // each one gets this adapter and the child being shown.
        checkBoxSelect.setOnClickListener(
                new MenuContentCheckBoxClickListener(
                        this, 29, checkBoxSelect, menucontentchild
                ));

        // The radio listener also receives the menu item, which carries the selection limits used
        // to choose radio mode.
        radioButtonSelect.setOnClickListener(new MenuContentRadioClickListener(
                this, radioButtonSelect, menuitem, menucontentchild, 8)
        );
        return convertView;
    }

    public final int getChildrenCount(final int groupPosition) {
        // Uses the same map lookup as getChild, so a group with no entry throws
        // NullPointerException here too.
        final List menuContentList = (List) this.menuItemChild.get(this.menuItemList.get(groupPosition));
        Objects.requireNonNull(menuContentList);
        return menuContentList.size();
    }

    @NonNull
    public final Object getGroup(final int groupPosition) {
        return this.menuItemList.get(groupPosition);
    }

    public final int getGroupCount() {
        return this.menuItemList.size();
    }

    public final long getGroupId(final int groupPosition) {
        // Position-based like the child ids; see hasStableIds.
        return (long) groupPosition;
    }

    @NonNull
    public final View getGroupView(final int groupPosition, final boolean isExpanded, @Nullable View convertView,
                                   @NonNull final ViewGroup parent) {
        LayoutInflater infalInflater;
        // Every group element must be a Menu.Menu_Item or this cast throws ClassCastException.
        final Menu.Menu_Item menu_item = (Menu.Menu_Item) this.menuItemList.get(groupPosition);
        if (convertView == null) {
            infalInflater = (LayoutInflater)
                    _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The tablet flag picks the larger header layout, matching the choice made for child
            // rows.
            if (!(ScreenOrientationManager.isScreenSetForTablet)) {
                convertView = infalInflater.inflate(R.layout.order_menu_content_header, null);

            } else {
                convertView = infalInflater.inflate(R.layout.order_menu_content_header_big, null);
            }
        }
        LinearLayout linearLayout;
        linearLayout = convertView.findViewById(R.id.llrow);
        TextView textView;
        textView = convertView.findViewById(R.id.itemTitle);
        final TextView txtInfo = convertView.findViewById(R.id.txtInfo);
        // Meal and promotion meal groups share the blue border drawable and all other types get
        // border_flu; the drawable is loaded from LoginActivity.getStringResources() with the
        // theme from MathKt.get().
        if (menu_item.getType() == Constants.MenuItemType.MEAL_SELECTION.getCode()) {
            linearLayout
                    .setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox_big,
                            MathKt.get().getTheme()));
        } else if (menu_item.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
            linearLayout
                    .setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox_big,
                            MathKt.get().getTheme()));
        } else {
            linearLayout
                    .setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_flu,
                            MathKt.get().getTheme()));
        }
        // Only promotion meal groups get a prefix: the translated promotion label in parentheses
        // before the name.
        if (menu_item.getType() == Constants.MenuItemType.MEAL_SELECTION.getCode()) {
            textView.setText(menu_item.getName());
        } else if (menu_item.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
            textView.setText("(" + LoginActivity.getStringResources().getString(R.string.promotion) + ") " +
                    menu_item.getName());
        } else {
            textView.setText(menu_item.getName());
        }
        // The hint depends on the limits, and each case returns early. Min 0 shows only the
        // maximum, so min 0/max 0 shows "Maximum: 0". Equal limits show only the minimum, e.g. min
        // 2/max 2 gives "Minimum: 2".
        if (menu_item.getMinSelection() == 0) {
            txtInfo.setText(
                    LoginActivity.getStringResources().getString(R.string.Maximum) + ": " +
                            menu_item.getMaxSelection());
            return convertView;
        }
        if (menu_item.getMinSelection() == menu_item.getMaxSelection()) {
            txtInfo.setText(LoginActivity.getStringResources().getString(R.string.Minimum) + ": " +
                    menu_item.getMinSelection());
            return convertView;
        }
        // Reached only when min is non-zero and differs from max, e.g. min 1/max 3 gives "Minimum:
        // 1 / Maximum: 3".
        txtInfo.setText(
                LoginActivity.getStringResources().getString(R.string.Minimum) + ": " +
                        menu_item.getMinSelection() + " / " +
                        LoginActivity.getStringResources().getString(R.string.Maximum) + ": " +
                        menu_item.getMaxSelection());
        return convertView;
    }

    /**
     * Every child reports itself selectable; the controls in the row handle the actual selection.
     */
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
