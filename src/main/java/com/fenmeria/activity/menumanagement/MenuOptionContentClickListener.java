/*
 * Runs one of the fragment's dialog actions on click, chosen by classId, by reading and writing
 * the MenuOptionContentFragment's public views and fields together with the shared AppData staging
 * lists and AppData.menu. Cases 1 to 3 open, close and submit the inline option form, adding or
 * editing entries in AppData.menuOptionsSelected. Case 4 validates the dialog and turns those
 * staged options into a menu item merged into AppData.menu. Cases 5 to 8 step the max and min
 * selection counters, and case 0 drops everything staged and closes the dialog. Each case calls
 * methods on the fragment's views, so a click is valid only once the fragment has bound them.
 */
package com.fenmeria.activity.menumanagement;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import jxl.biff.drawing.Chart;

/**
 * Holds no state beyond its two final fields; every effect lands on the fragment or on static
 * AppData collections, so several instances over one fragment act on the same data.
 */
public final class MenuOptionContentClickListener implements View.OnClickListener {
    // Selects which of the fragment's click handlers runs
    public final int classId;
    /**
     * Its views must be bound before any click, since each case, including default, calls methods
     * on them.
     */
    public final MenuOptionContentFragment fragment;

    /**
     * Values 0 to 8 of classId map to the cases below, and any other value falls to
     * default.
     */
    public MenuOptionContentClickListener(MenuOptionContentFragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Assigned in both menuItemId branches of case 4: the largest position already in
        // AppData.menu, or 0 when the menu has no items.
        int maxPosition;
        // Used only by case 3, when a new option is created.
        Menu.Menu_Item.Menu_Options options;
        switch (this.classId) {
            // Discards the session: the three staging lists are emptied and AppData.updateMenuItem
            // is replaced by a blank item, so a later dialog in update mode does not see this
            // one's data. requireNonNull makes a fragment without a dialog fail with
            // NullPointerException instead of reaching dismiss.
            case 0:
                AppData.menuProducts.clear();
                AppData.menuOptionsSelected.clear();
                AppData.menuItems.clear();
                fragment.txtoptionname.setText("");
                fragment.txtOptionPrice.setText("");
                AppData.updateMenuItem = new Menu.Menu_Item();
                Chart.closeKeyboard(fragment.requireActivity());
                Objects.requireNonNull(fragment.getDialog());
                fragment.getDialog().dismiss();
                return;
            // Opens the option form, and the "Add" tag makes case 3 create rather than edit. The
            // bottom margin becomes 5dp.
            case 1:
                fragment.btnAddoption.setTag("Add");
                fragment.llMain.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fragment.llNestedScroll.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, fragment.getResources().getDisplayMetrics()));
                fragment.llNestedScroll.setLayoutParams(marginLayoutParams);
                fragment.llButtons.setVisibility(View.GONE);
                fragment.lloption.setVisibility(View.VISIBLE);
                return;
            // Leaves the option form without saving: the main panel and buttons return, the bottom
            // margin goes back to 75dp, and both inputs are emptied so the next open starts blank.
            case 2:
                fragment.llMain.setVisibility(View.VISIBLE);
                fragment.llButtons.setVisibility(View.VISIBLE);
                fragment.lloption.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams cancelLayoutParams = (ViewGroup.MarginLayoutParams) fragment.llNestedScroll.getLayoutParams();
                cancelLayoutParams.setMargins(cancelLayoutParams.leftMargin, cancelLayoutParams.topMargin, cancelLayoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75.0f, fragment.getResources().getDisplayMetrics()));
                fragment.llNestedScroll.setLayoutParams(cancelLayoutParams);
                fragment.txtoptionname.setText("");
                fragment.txtOptionPrice.setText("");
                Chart.closeKeyboard(fragment.requireActivity());
                return;
            // With the "Add" tag a new option is appended unless a staged option already has the
            // same name; with any other tag fragment.menu_optionUpdate is changed in place. The
            // form closes and the list refreshes on every path, including after a duplicate alert,
            // so rejected input is cleared.
            case 3:
                Chart.closeKeyboard(fragment.requireActivity());
                if (fragment.btnAddoption.getTag().equals("Add")) {
                    // checkIsOptionExist compares names exactly, so "Cheese" and "cheese" count as
                    // different options.
                    if (!MenuOptionContentFragment.checkIsOptionExist(fragment.txtoptionname.getText().toString()).booleanValue()) {
                        options = new Menu.Menu_Item.Menu_Options();
                        options.setMenuId(fragment.menuId);
                        options.setMenuOptionId(-1);
                        options.setMenuItemId(fragment.menuItemId);
                        options.setName(fragment.txtoptionname.getText().toString());
                        // An empty price field stores 0; otherwise parsePrice stores the parsed
                        // value times 100, so a parsed 3.5 becomes 350.0.
                        if (fragment.txtOptionPrice.getText().toString().equals("")) {
                            options.setExtraPrice(0.0d);
                        } else {
                            options.setExtraPrice(parsePrice(fragment.txtOptionPrice.getText().toString()));
                        }
                        // The type comes from the fragment's current selection[0], so an option
                        // keeps the radio choice that was active when it was added.
                        options.setType(fragment.selection[0]);
                        AppData.menuOptionsSelected.add(options);
                    } else {
                        GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.erroraddmenuoption2));
                    }
                } else if (MenuOptionContentFragment.checkIsOptionExist(fragment.txtoptionname.getText().toString()).booleanValue() && !fragment.txtoptionname.getText().toString().equals(fragment.menu_optionUpdate.getName())) {
                    GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.erroraddmenuoption2));
                } else {
                    fragment.menu_optionUpdate.setName(fragment.txtoptionname.getText().toString());
                    if (fragment.txtOptionPrice.getText().toString().equals("")) {
                        fragment.menu_optionUpdate.setExtraPrice(0.0d);
                    } else {
                        fragment.menu_optionUpdate.setExtraPrice(parsePrice(fragment.txtOptionPrice.getText().toString()));
                    }
                }
                // refreshAdapter builds a new adapter over AppData.menuOptionsSelected, so the new
                // or edited option shows up; the 75dp margin matches the restored buttons.
                fragment.refreshAdapter(fragment.contentList);
                fragment.llMain.setVisibility(View.VISIBLE);
                fragment.llButtons.setVisibility(View.VISIBLE);
                fragment.lloption.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams addLayoutParams = (ViewGroup.MarginLayoutParams) fragment.llNestedScroll.getLayoutParams();
                addLayoutParams.setMargins(addLayoutParams.leftMargin, addLayoutParams.topMargin, addLayoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75.0f, fragment.getResources().getDisplayMetrics()));
                fragment.llNestedScroll.setLayoutParams(addLayoutParams);
                fragment.txtoptionname.setText("");
                fragment.txtOptionPrice.setText("");
                return;
            // Validates the dialog and, if every check passes, turns the staged options into one
            // menu item stored in AppData.menu.
            case 4:
                // Read before any check, so the item gets the type selected at the moment of the
                // click.
                int type = fragment.selection[0];
                Chart.closeKeyboard(fragment.requireActivity());
                fragment.txtTitle.setError(null);
                // cancel accumulates across the three checks, so one click can both mark the title
                // and show the alerts; nothing is saved if any check fails.
                boolean cancel = fragment.txtTitle.getText().toString().equals("");
                if (cancel) {
                    fragment.txtTitle.setError(fragment.getString(R.string.hintcontentName));
                }
                if (AppData.menuOptionsSelected.isEmpty()) {
                    GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.erroraddmenuoption));
                    cancel = true;
                }
                // Example: a min of 2 with one staged option shows the count alert and blocks the
                // save.
                if (AppData.menuOptionsSelected.size() < Integer.parseInt(fragment.txtMustmin.getText().toString())) {
                    GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.erroraddmenuoptioncount_2));
                    cancel = true;
                }
                if (!cancel) {
                    // Both branches build and store the item with the same steps; the menuItemId
                    // test only selects which copy runs.
                    if (fragment.menuItemId == -1) {
                        Menu.Menu_Item item = new Menu.Menu_Item();
                        item.setMenuId(fragment.menuId);
                        item.setName(fragment.txtTitle.getText().toString());
                        item.setMenuItemId(-1);
                        item.setType(type);
                        item.setMaxSelection(Integer.parseInt(fragment.txtMust.getText().toString()));
                        item.setMinSelection(Integer.parseInt(fragment.txtMustmin.getText().toString()));
                        // Outside update mode fragment.pos is the position of the item this one
                        // attaches to; in update mode the edited item keeps its existing link from
                        // AppData.updateMenuItem.
                        if (!fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                            item.setConnectedItemPos(fragment.pos);
                        } else {
                            item.setConnectedItemPos(AppData.updateMenuItem.getConnectedItemPos());
                        }
                        if (!fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                            // A new item goes after the current highest position: positions 0, 1
                            // and 4 give 5, and an empty or null list gives 1. In update mode the
                            // item keeps fragment.pos.
                            if (AppData.menu.getMenuItemList() == null || AppData.menu.getMenuItemList().size() <= 0) {
                                maxPosition = 0;
                            } else {
                                ArrayList positions = new ArrayList();
                                for (Menu.Menu_Item existing : AppData.menu.getMenuItemList()) {
                                    positions.add(Integer.valueOf(existing.getPosition()));
                                }
                                maxPosition = ((Integer) Collections.max(positions)).intValue();
                            }
                            item.setPosition(maxPosition + 1);
                        } else {
                            item.setPosition(fragment.pos);
                        }
                        // Copies the staged options, because AppData.menuOptionsSelected is
                        // cleared below and the item must keep its own list.
                        item.setMenuOptionsList(new ArrayList(AppData.menuOptionsSelected));
                        AppData.menuItems.add(item);
                        // Snapshot of the staging list for the same reason: AppData.menuItems is
                        // cleared after the merge.
                        ArrayList newItems = new ArrayList(AppData.menuItems);
                        if (AppData.menu.getMenuItemList() != null) {
                            // Update mode overwrites each existing item whose position equals
                            // fragment.pos with the new field values; since the new item's
                            // position is fragment.pos, that position stays the same. Otherwise
                            // the snapshot is appended, or becomes the list when the menu has
                            // none.
                            if (fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                                for (Menu.Menu_Item existing : AppData.menu.getMenuItemList()) {
                                    if (existing.getPosition() == fragment.pos) {
                                        existing.setMenuId(item.getMenuId());
                                        existing.setName(item.getName());
                                        existing.setConnectedItemPos(item.getConnectedItemPos());
                                        existing.setPosition(item.getPosition());
                                        existing.setMenuProductsList(item.getMenuProductsList());
                                        existing.setMenuOptionsList(item.getMenuOptionsList());
                                        existing.setMaxSelection(item.getMaxSelection());
                                        existing.setMinSelection(item.getMinSelection());
                                        existing.setType(item.getType());
                                    }
                                }
                            } else {
                                AppData.menu.getMenuItemList().addAll(newItems);
                            }
                        } else {
                            AppData.menu.setMenuItemList(newItems);
                        }
                        // sortMenuItems renumbers every item and returns clones, so AppData.menu
                        // ends up holding new item objects; references taken before this line no
                        // longer belong to the menu.
                        AppData.menu.setMenuItemList(MenuOptionContentFragment.sortMenuItems(AppData.menu));
                        // Clearing happens only after the item and the menu hold their own copies,
                        // and resets the shared state for the next dialog.
                        AppData.menuProducts.clear();
                        AppData.menuItems.clear();
                        AppData.menuOptionsSelected.clear();
                        AppData.updateMenuItem = new Menu.Menu_Item();
                        // The listener may be absent; the menu is saved to AppData either way.
                        MenuContentListener menuContentListener = fragment.menuContentListener;
                        if (menuContentListener != null) {
                            menuContentListener.onSelectionComplete(AppData.menu);
                        }
                        Objects.requireNonNull(fragment.getDialog());
                        fragment.getDialog().dismiss();
                    } else {
                        // Same steps as the menuItemId == -1 branch above.
                        Menu.Menu_Item item = new Menu.Menu_Item();
                        item.setMenuId(fragment.menuId);
                        item.setName(fragment.txtTitle.getText().toString());
                        item.setMenuItemId(-1);
                        item.setType(type);
                        item.setMaxSelection(Integer.parseInt(fragment.txtMust.getText().toString()));
                        item.setMinSelection(Integer.parseInt(fragment.txtMustmin.getText().toString()));
                        if (!fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                            item.setConnectedItemPos(fragment.pos);
                        } else {
                            item.setConnectedItemPos(AppData.updateMenuItem.getConnectedItemPos());
                        }
                        if (!fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                            if (AppData.menu.getMenuItemList() == null || AppData.menu.getMenuItemList().size() <= 0) {
                                maxPosition = 0;
                            } else {
                                ArrayList positions = new ArrayList();
                                for (Menu.Menu_Item existing : AppData.menu.getMenuItemList()) {
                                    positions.add(Integer.valueOf(existing.getPosition()));
                                }
                                maxPosition = ((Integer) Collections.max(positions)).intValue();
                            }
                            item.setPosition(maxPosition + 1);
                        } else {
                            item.setPosition(fragment.pos);
                        }
                        item.setMenuOptionsList(new ArrayList(AppData.menuOptionsSelected));
                        AppData.menuItems.add(item);
                        ArrayList newItems = new ArrayList(AppData.menuItems);
                        if (AppData.menu.getMenuItemList() != null) {
                            if (fragment.action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                                for (Menu.Menu_Item existing : AppData.menu.getMenuItemList()) {
                                    if (existing.getPosition() == fragment.pos) {
                                        existing.setMenuId(item.getMenuId());
                                        existing.setName(item.getName());
                                        existing.setConnectedItemPos(item.getConnectedItemPos());
                                        existing.setPosition(item.getPosition());
                                        existing.setMenuProductsList(item.getMenuProductsList());
                                        existing.setMenuOptionsList(item.getMenuOptionsList());
                                        existing.setMaxSelection(item.getMaxSelection());
                                        existing.setMinSelection(item.getMinSelection());
                                        existing.setType(item.getType());
                                    }
                                }
                            } else {
                                AppData.menu.getMenuItemList().addAll(newItems);
                            }
                        } else {
                            AppData.menu.setMenuItemList(newItems);
                        }
                        AppData.menu.setMenuItemList(MenuOptionContentFragment.sortMenuItems(AppData.menu));
                        AppData.menuProducts.clear();
                        AppData.menuItems.clear();
                        AppData.menuOptionsSelected.clear();
                        AppData.updateMenuItem = new Menu.Menu_Item();
                        MenuContentListener menuContentListener = fragment.menuContentListener;
                        if (menuContentListener != null) {
                            menuContentListener.onSelectionComplete(AppData.menu);
                        }
                        Objects.requireNonNull(fragment.getDialog());
                        fragment.getDialog().dismiss();
                    }
                    // Empties the option inputs after a successful save; after a failed check they
                    // are left as they were.
                    fragment.txtoptionname.setText("");
                    fragment.txtOptionPrice.setText("");
                }
                return;
            // Raises max by one. Once any product is staged in AppData.menuProducts, max stops at
            // the number of staged options: with 3 options and max 3 nothing changes. With no
            // products it rises without limit.
            case 5: {
                int max = Integer.parseInt(fragment.txtMust.getText().toString());
                if (AppData.menuProducts.size() > 0) {
                    if (max != AppData.menuOptionsSelected.size()) {
                        fragment.txtMust.setText(String.valueOf(max + 1));
                        return;
                    }
                    return;
                }
                fragment.txtMust.setText(String.valueOf(max + 1));
                return;
            }
            // Lowers max but never below 1, then pulls min down when it was at least the old max:
            // max 3 and min 3 become 2 and 2, while max 1 and min 1 stay as they are.
            case 6: {
                int max = Integer.parseInt(fragment.txtMust.getText().toString());
                int min = Integer.parseInt(fragment.txtMustmin.getText().toString());
                if (max > 1) {
                    fragment.txtMust.setText(String.valueOf(max - 1));
                }
                if (min >= max) {
                    fragment.txtMustmin.setText(fragment.txtMust.getText().toString());
                    return;
                }
                return;
            }
            // Raises min only while it is below max: max 2 and min 1 give min 2, and a further
            // click leaves it at 2.
            case 7: {
                int max = Integer.parseInt(fragment.txtMust.getText().toString());
                int min = Integer.parseInt(fragment.txtMustmin.getText().toString());
                if (max > min) {
                    fragment.txtMustmin.setText(String.valueOf(min + 1));
                    return;
                }
                return;
            }
            // Lowers min by one, stopping at 0.
            case 8: {
                int min = Integer.parseInt(fragment.txtMustmin.getText().toString());
                if (min > 0) {
                    fragment.txtMustmin.setText(String.valueOf(min - 1));
                    return;
                }
                return;
            }
            // Any other classId acts like tapping the add-option icon, running whatever click
            // listener the fragment put on imgaddoption.
            default:
                fragment.imgaddoption.performClick();
                return;
        }
    }

    // Price times 100; text that is not a number stores 0, as an empty field does.
    private static double parsePrice(String text) {
        // A parsed 2.5 becomes 250.0.
        try {
            return Util.parseLocalizedDouble(text) * 100.0d;
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }
}
