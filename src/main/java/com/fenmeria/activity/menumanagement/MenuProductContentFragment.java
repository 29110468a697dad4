/*
 * Dialog for building or editing one product-selection item of a menu: a title, a maximum and a
 * minimum selection count, and a set of meals chosen from an expandable category list. It keeps
 * its working state in AppData. The chosen products sit in AppData.menuProducts, an item being
 * edited is read from AppData.updateMenuItem, and the finished item is written into AppData.menu.
 * On OK the item is appended, or merged by position, then the menu's items are renumbered by
 * sortMenuItems, the scratch lists are reset and menuContentListener receives the menu. Cancel
 * resets the same scratch state and leaves the menu as it was.
 */
package com.fenmeria.activity.menumanagement;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Menu.Menu_Item;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.NoScrollExListView;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jxl.biff.drawing.Chart;

public class MenuProductContentFragment extends DialogFragment {

    /**
     * Records clone failures in sortMenuItems.
     */
    public static final LoggerUtil logger = new LoggerUtil(MenuProductContentFragment.class);

    public EditText txtTitle;
    public TextView txtMustmin, txtMust;
    public NoScrollExListView contentList;
    public ImageView imgdecrease, imgincrease, imgdecreasemin, imgincreasemin;

    /**
     * Both ids default to -1. On opening for an update, menuItemId decides whether the minimum
     * count is loaded as well; on OK it picks one of two branches that build and store the item in
     * the same steps.
     */
    public long menuId, menuItemId;
    public int pos;
    /**
     * action is compared with the UPDATE_ITEM description, and any other value, including the
     * empty default, is handled as adding a new item. selection becomes the item's type, and a
     * value of 1 lets the minimum drop to 0.
     */
    public String action;
    public int selection;

    /**
     * Optional callback; when it is null the menu is still saved into AppData before the dialog
     * closes.
     */
    public MenuContentListener menuContentListener;

    public MealService mealService;
    public MealCategoryServiceImpl mealCategoryService;

    public MenuProductContentFragment() {
        // Required empty public constructor
        menuId = -1;
        menuItemId = -1;
        pos = -1;
        action = "";
        selection = -1;

    }

    /**
     * Puts the ids, action and position into the argument bundle, which onCreateView reads back;
     * pos is the position of the item to update.
     */
    public static MenuProductContentFragment newInstance(long _menuId, long _menuItemId, String _action, int _pos) {
        MenuProductContentFragment fragment = new MenuProductContentFragment();
        Bundle args = new Bundle();
        args.putLong("menuId", _menuId);
        args.putLong("menuItemId", _menuItemId);
        args.putString("action", _action);
        args.putInt("pos", _pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the dialog so the untitled theme applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mealCategoryService = AppData.mainApplication.component.getMealCategoryService();
        mealService = AppData.mainApplication.component.getMealService();
        AppData.mainApplication.component.getMenuService();

        View v = inflater.inflate(R.layout.dialog_create_menu_content_product, null);
        final Bundle args = getArguments();

        // Arguments are read only when shown as a dialog; otherwise the constructor defaults of -1
        // and an empty action stay. A missing action becomes empty so the later equals calls on it
        // cannot fail.
        if (args != null && getDialog() != null) {

            menuId = args.getLong("menuId");
            menuItemId = args.getLong("menuItemId");
            action = args.getString("action");
            pos = args.getInt("pos");
            selection = args.getInt("selection");

            if (action == null) action = "";

        }
        // Back press and outside touches do not close the dialog, so Cancel and OK are its only
        // exits.
        Objects.requireNonNull(getDialog()).setCancelable(false);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        txtTitle = v.findViewById(R.id.txtTitle);

        txtMust = v.findViewById(R.id.txtMust);

        contentList = v.findViewById(R.id.contentList);

        imgdecrease = v.findViewById(R.id.imgdecrease);
        imgincrease = v.findViewById(R.id.imgincrease);
        imgdecreasemin = v.findViewById(R.id.imgdecreasemin);
        imgincreasemin = v.findViewById(R.id.imgincreasemin);
        txtMustmin = v.findViewById(R.id.txtMustmin);


        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnOK = v.findViewById(R.id.btnOk);

        // Type 1 starts at maximum 1 and minimum 0, and any other type at 1 and 1, matching the
        // floors the minus buttons enforce.
        if (selection == 1) {
           txtMust.setText("1");
           txtMustmin.setText("0");
        }
        else {
            txtMust.setText("1");
            txtMustmin.setText("1");
        }

        // configure Close(Cancel) button listener
        btnCancel.setOnClickListener(v1 -> {

            // Cancel discards the chosen products and the edit copy so the next opening starts
            // empty; AppData.menu itself is not touched.
            AppData.menuProducts.clear();
            AppData.menuItems.clear();
            AppData.updateMenuItem = new Menu.Menu_Item();
            Chart.closeKeyboard(requireActivity());
            Objects.requireNonNull(getDialog()).dismiss();

        });

        // configure OK button listener
        btnOK.setOnClickListener(view -> {
            Chart.closeKeyboard(requireActivity());
            txtTitle.setError(null);

            // Both checks run before the result is used, so an empty title and an empty product
            // list are reported together.
            boolean bError;
            bError = txtTitle.getText().toString().equals("");

            if (bError) {
                txtTitle.setError(getString(R.string.hintcontentName));
            }

            if (AppData.menuProducts.size() < 1) {
                GuiUtil.showAlert(getActivity(), getString(R.string.erroraddmenuproduct));
                bError = true;
            }
            ArrayList<Integer> posList;
            int _pos;
            if (!bError) {

                if (menuItemId == -1) {
                    Menu.Menu_Item content = new Menu.Menu_Item();
                    content.setMenuId(menuId);
                    content.setName(txtTitle.getText().toString());
                    content.setMenuItemId(-1);
                    content.setType(selection);
                    // The counts are parsed from the labels, which the plus and minus buttons only
                    // set to whole numbers.
                    content.setMaxSelection(Integer.parseInt(txtMust.getText().toString()));
                    content.setMinSelection(Integer.parseInt(txtMustmin.getText().toString()));
                    content.setConnectedItemPos(-1);

                    // An update keeps the edited item's position so the merge below can find it by
                    // that value. A new item takes one more than the highest existing position, or
                    // 1 when the menu has no items: positions 0, 1 and 4 give 5. sortMenuItems
                    // later renumbers all items from 0.
                    if (action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                        content.setPosition(pos);

                    } else {
                        _pos = 0;

                        if (AppData.menu.getMenuItemList() != null) {
                            posList = new ArrayList<>();
                            for (Menu_Item item : AppData.menu.getMenuItemList())
                                posList.add(item.getPosition());

                            if(!posList.isEmpty()) _pos = Collections.max(posList);
                        }
                        content.setPosition(_pos + 1);
                    }

                    // Each chosen product is stamped with this menu's id before the list is copied
                    // into the item, so clearing AppData.menuProducts afterwards leaves the item's
                    // list intact.
                    for (Menu_Item.Menu_Products _contentItem : AppData.menuProducts) _contentItem.setMenuId(menuId);

                    content.setMenuProductsList(new ArrayList<>(AppData.menuProducts));

                    // The new item joins whatever AppData.menuItems already holds, and all of them
                    // are copied into the menu when appending.
                    AppData.menuItems.add(content);
                    List<Menu_Item> _menuContentList = new ArrayList<>(AppData.menuItems);

                    // A menu with no item list takes the copy as its list. For an update, each
                    // item whose position equals pos gets the new fields copied onto it and keeps
                    // its own object and id; otherwise the items are appended.
                    if (AppData.menu.getMenuItemList() == null) AppData.menu.setMenuItemList(_menuContentList);
                    else if (action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                        for (Menu_Item _menuItem : AppData.menu.getMenuItemList()) {
                            if (_menuItem.getPosition() == pos) {
                                _menuItem.setMenuId(content.getMenuId());
                                _menuItem.setName(content.getName());
                                _menuItem.setConnectedItemPos(content.getConnectedItemPos());
                                _menuItem.setPosition(content.getPosition());
                                _menuItem.setMenuProductsList(content.getMenuProductsList());
                                _menuItem.setMenuOptionsList(content.getMenuOptionsList());
                                _menuItem.setMaxSelection(content.getMaxSelection());
                                _menuItem.setMinSelection(content.getMinSelection());
                                _menuItem.setType(content.getType());
                            }
                        }
                    } else AppData.menu.getMenuItemList().addAll(_menuContentList);

                    // Renumbering after every change keeps positions contiguous and places
                    // connected option items right after their parent.
                    AppData.menu.setMenuItemList(sortMenuItems(AppData.menu));

                    // Scratch state is reset after storing, as Cancel does, before the listener
                    // sees the menu.
                    AppData.menuProducts.clear();
                    AppData.menuItems.clear();
                    AppData.updateMenuItem = new Menu.Menu_Item();

                    if (menuContentListener != null) menuContentListener.onSelectionComplete(AppData.menu);
                    Objects.requireNonNull(getDialog()).dismiss();

                } else {
                    Menu.Menu_Item content = new Menu.Menu_Item();
                    content.setMenuId(menuId);
                    content.setName(txtTitle.getText().toString());
                    content.setMenuItemId(-1);
                    content.setType(selection);
                    content.setMaxSelection(Integer.parseInt(txtMust.getText().toString()));
                    content.setMinSelection(Integer.parseInt(txtMustmin.getText().toString()));
                    content.setConnectedItemPos(-1);

                    if (action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                        content.setPosition(pos);

                    } else {
                        _pos = 0;

                        if (AppData.menu.getMenuItemList() != null) {
                            posList = new ArrayList<>();
                            for (Menu_Item item : AppData.menu.getMenuItemList())
                                posList.add(item.getPosition());

                            if(!posList.isEmpty()) _pos = Collections.max(posList);
                        }
                        content.setPosition(_pos + 1);
                    }

                    for (Menu_Item.Menu_Products _contentItem : AppData.menuProducts) _contentItem.setMenuId(menuId);

                    content.setMenuProductsList(new ArrayList<>(AppData.menuProducts));

                    AppData.menuItems.add(content);
                    List<Menu_Item> _menuContentList = new ArrayList<>(AppData.menuItems);

                    if (AppData.menu.getMenuItemList() == null) AppData.menu.setMenuItemList(_menuContentList);
                    else if (action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
                        for (Menu_Item _menuItem : AppData.menu.getMenuItemList()) {
                            if (_menuItem.getPosition() == pos) {
                                _menuItem.setMenuId(content.getMenuId());
                                _menuItem.setName(content.getName());
                                _menuItem.setConnectedItemPos(content.getConnectedItemPos());
                                _menuItem.setPosition(content.getPosition());
                                _menuItem.setMenuProductsList(content.getMenuProductsList());
                                _menuItem.setMenuOptionsList(content.getMenuOptionsList());
                                _menuItem.setMaxSelection(content.getMaxSelection());
                                _menuItem.setMinSelection(content.getMinSelection());
                                _menuItem.setType(content.getType());
                            }
                        }
                    } else AppData.menu.getMenuItemList().addAll(_menuContentList);

                    AppData.menu.setMenuItemList(sortMenuItems(AppData.menu));

                    AppData.menuProducts.clear();
                    AppData.menuItems.clear();
                    AppData.updateMenuItem = new Menu.Menu_Item();

                    if (menuContentListener != null) menuContentListener.onSelectionComplete(AppData.menu);
                    Objects.requireNonNull(getDialog()).dismiss();
                }
            }
        });

        // Raises the maximum by one, capped at the number of chosen products when any are chosen;
        // with none chosen there is no cap. With 3 products and a maximum of 3 it stays 3.
        imgincrease.setOnClickListener(view -> {
            int mst = Integer.parseInt(txtMust.getText().toString());

            if (AppData.menuProducts.size()>0) {
                if (mst != AppData.menuProducts.size())
                    txtMust.setText(String.valueOf((mst + 1)));
            }
            else
                txtMust.setText(String.valueOf((mst + 1)));
        });

        // Lowers the maximum with a floor of 1, then pulls the minimum down to the new maximum
        // when it was at least the old one: maximum 3 and minimum 3 become 2 and 2.
        imgdecrease.setOnClickListener(view -> {
            int mst = Integer.parseInt(txtMust.getText().toString());
            int mstMin = Integer.parseInt(txtMustmin.getText().toString());

            if (mst != 1)
                txtMust.setText(String.valueOf(mst - 1));

            if((mstMin >= mst))
                txtMustmin.setText(txtMust.getText().toString());
        });

        // The minimum may rise only while it is below the maximum, so the minimum never passes the
        // maximum.
        imgincreasemin.setOnClickListener(view -> {
            int mst = Integer.parseInt(txtMust.getText().toString());
            int mstMin = Integer.parseInt(txtMustmin.getText().toString());

            if (mst > mstMin)
                txtMustmin.setText(String.valueOf(mstMin+1));

        });

        // The minimum's floor is 0 for type 1 and 1 for every other type.
        imgdecreasemin.setOnClickListener(view -> {

            int mstMin = Integer.parseInt(txtMustmin.getText().toString());

            if (selection == 1) {
                if (mstMin > 0)
                    txtMustmin.setText(String.valueOf(mstMin - 1));
            }
            else {
                if (mstMin > 1)
                    txtMustmin.setText(String.valueOf(mstMin - 1));
            }
        });

        // For an update the form is filled from AppData.updateMenuItem, so the caller must set it
        // first. The minimum is loaded only when menuItemId is not -1; otherwise it keeps its
        // initial value.
        if (action.equals(Constants.MenuOperation.UPDATE_ITEM.getDescription())) {
            if (menuItemId != -1) {
                Menu.Menu_Item menuItem = AppData.updateMenuItem;

                txtTitle.setText(menuItem.getName());
                txtMust.setText(String.valueOf(menuItem.getMaxSelection()));
                txtMustmin.setText(String.valueOf(menuItem.getMinSelection()));

                // Working on copies means edits made in this dialog do not alter the edited item's
                // own list until OK writes the result.
                AppData.menuProducts = copyMenuProducts(menuItem.getMenuProductsList());

                ArrayList<MealCategory> mealCategoryList;
                mealCategoryList = new ArrayList<>();

                // Categories keep the service's order and each maps to its meals. The same list
                // order gives the adapter's group indices, which
                // expandCategoriesWithSelectedProducts relies on.
                HashMap<MealCategory, List<Meal>> listHashMapMeals = new HashMap<>();

                for (MealCategory mealCategory : mealCategoryService.getMealCategoryList()) {
                    listHashMapMeals.put(mealCategory, mealService.getMealList(mealCategory.getId()));
                    mealCategoryList.add(mealCategory);
                }

                MenuNewProductContentAdapter menuAddNewProductContentAdapter = new MenuNewProductContentAdapter(requireContext(), mealCategoryList, listHashMapMeals);
                contentList.setAdapter(menuAddNewProductContentAdapter);

                // Runs after the adapter is set and the products are loaded, because it reads
                // both.
                expandCategoriesWithSelectedProducts(mealCategoryList, listHashMapMeals);
            } else {
                Menu.Menu_Item menuItem = AppData.updateMenuItem;

                txtTitle.setText(menuItem.getName());
                txtMust.setText(String.valueOf(menuItem.getMaxSelection()));

                AppData.menuProducts = copyMenuProducts(menuItem.getMenuProductsList());

                ArrayList<MealCategory> mealCategoryList;
                mealCategoryList = new ArrayList<>();

                HashMap<MealCategory, List<Meal>> listHashMapMeals = new HashMap<>();

                for (MealCategory mealCategory : mealCategoryService.getMealCategoryList()) {
                    listHashMapMeals.put(mealCategory, mealService.getMealList(mealCategory.getId()));
                    mealCategoryList.add(mealCategory);
                }

                MenuNewProductContentAdapter menuAddNewProductContentAdapter = new MenuNewProductContentAdapter(requireContext(), mealCategoryList, listHashMapMeals);
                contentList.setAdapter(menuAddNewProductContentAdapter);

                expandCategoriesWithSelectedProducts(mealCategoryList, listHashMapMeals);

            }
        } else {
            // A new item starts with no groups expanded, and AppData.menuProducts is not reset
            // here.
            ArrayList<MealCategory> mealCategoryList = new ArrayList<>();

            HashMap<MealCategory, List<Meal>> listHashMapMeals = new HashMap<>();

            for (MealCategory mealCategory : mealCategoryService.getMealCategoryList()) {
                listHashMapMeals.put(mealCategory, mealService.getMealList(mealCategory.getId()));
                mealCategoryList.add(mealCategory);
            }

            MenuNewProductContentAdapter menuAddNewProductContentAdapter = new MenuNewProductContentAdapter(requireContext(), mealCategoryList, listHashMapMeals);
            contentList.setAdapter(menuAddNewProductContentAdapter);

        }
        return v;
    }

    /**
     * Expands group i when any meal of category i has the same meal id as a chosen product. The
     * break ends only the product scan for that one meal, so a group with several matches is
     * expanded more than once. Categories missing from the map are skipped.
     */
    public void expandCategoriesWithSelectedProducts(ArrayList<MealCategory> mealCategoryList, HashMap<MealCategory, List<Meal>> listHashMapMeals) {

        for (int i = 0; i < mealCategoryList.size(); i++) {
            List<Meal> mList = listHashMapMeals.get(mealCategoryList.get(i));
            if (mList != null) {
                for (Meal meal : mList) {
                    for (Menu_Item.Menu_Products _cMenuContentItem : AppData.menuProducts) {
                        if (_cMenuContentItem.getMealId() == meal.getId()) {
                            contentList.expandGroup(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds new Menu_Products objects from five fields of each source, so changing a copy leaves
     * the source unchanged; a null list gives an empty one.
     */
    public static ArrayList<Menu_Item.Menu_Products> copyMenuProducts(List<Menu_Item.Menu_Products> menuProductsList) {
        ArrayList<Menu_Item.Menu_Products> copyList = new ArrayList<>();
        if (menuProductsList != null) {
            Menu_Item.Menu_Products copyMenuProduct;
            for (Menu_Item.Menu_Products menuProducts : menuProductsList) {
                copyMenuProduct = new Menu_Item.Menu_Products(menuProducts.getMenuProductId(), menuProducts.getMenuItemId(), menuProducts.getMenuId(), menuProducts.getMealId(), menuProducts.getExtraPrice());

                copyList.add(copyMenuProduct);
            }
        }
        return copyList;
    }

    @Override
    public void onStart() {

        super.onStart();
        // The window is sized to its content here because it exists only once super.onStart has
        // run.
        Objects.requireNonNull(getDialog().getWindow()).setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * When the fragment is not shown as a dialog, closing pops the back stack instead.
     */
    @Override
    public void dismiss() {
        if (getDialog() != null)
            super.dismiss();
        else
            requireActivity().getSupportFragmentManager().popBackStack();
    }

    // Renumbers top-level items with their connected option items right after them; promo selections go last.
    public static ArrayList<Menu_Item> sortMenuItems(Menu _menu) {
        // items and tempList are the same list. The outer pass picks top-level items
        // (connectedItemPos -1), and the inner pass finds their children by the parent's old
        // position. Children with a null options list, or whose parent is not top-level, are left
        // out of the result.
        List<Menu_Item> items = _menu.getMenuItemList();

        ArrayList<Menu_Item> sortedItems = new ArrayList<>();
        int pos = 0;

        List<Menu_Item> tempList = _menu.getMenuItemList();

        ArrayList<Menu_Item> menuItems = new ArrayList<>();
        Menu_Item clonedItem;
        // Example: [C promo at 1, A at 3, B connected to 3, D at 7] gives A 0, B 1 connected to 0,
        // D 2, then C 3.
        for (Menu_Item item : items) {
            if (item.getConnectedItemPos() == -1) {

                if(item.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()){
                    menuItems.add(item);
                }
                else {
                    clonedItem = null;
                    try {
                        // Positions are set on clones, so the input items keep their old
                        // positions, which the child matching below still compares.
                        clonedItem = item.clone();
                    } catch (CloneNotSupportedException e) {
                        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                    }
                    clonedItem.setPosition(pos++);
                    sortedItems.add(clonedItem);

                    for (Menu_Item item1 : tempList) {
                        // Both branches match a child the same way, by the parent's old position,
                        // and link each match to the parent's new position.
                        if (item.getMenuItemId() == -1) {
                            if (item.getPosition() == item1.getConnectedItemPos()) {
                                if (item1.getMenuOptionsList() != null) {
                                    Menu_Item clonedChild = null;
                                    try {
                                        clonedChild = item1.clone();
                                    } catch (CloneNotSupportedException e) {
                                        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                                    }
                                    clonedChild.setPosition(pos++);
                                    clonedChild.setConnectedItemPos(clonedItem.getPosition());
                                    sortedItems.add(clonedChild);
                                }
                            }
                        } else {
                            if (item.getPosition() == item1.getConnectedItemPos()) {
                                if (item1.getMenuOptionsList() != null) {
                                    Menu_Item clonedChild = null;
                                    try {
                                        clonedChild = item1.clone();
                                    } catch (CloneNotSupportedException e) {
                                        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                                    }
                                    clonedChild.setPosition(pos++);
                                    clonedChild.setConnectedItemPos(clonedItem.getPosition());
                                    sortedItems.add(clonedChild);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Promo selections go last in their original order, continuing the numbering.
        for (Menu_Item item : menuItems) {
            clonedItem = null;
            try {
                clonedItem = item.clone();
            } catch (CloneNotSupportedException e) {
                logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
            }
            clonedItem.setPosition(pos++);

            sortedItems.add(clonedItem);
        }

        return sortedItems;
    }
}
