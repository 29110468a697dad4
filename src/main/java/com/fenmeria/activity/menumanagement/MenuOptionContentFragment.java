/*
 * A dialog that builds or edits one option-selection menu item: the user names it, sets max and
 * min selection counts, and stages options through an inline form that swaps places with the main
 * panel. newInstance stores menuId, menuItemId, action and pos as arguments that onCreateView
 * copies into fields; action then chooses the initial type and whether the form starts from
 * AppData.updateMenuItem. Options live in the static AppData.menuOptionsSelected list, which the
 * adapter built by refreshAdapter and MenuOptionContentClickListener also use. On a valid OK the
 * options become a Menu_Item merged into AppData.menu, sortMenuItems renumbers all positions, the
 * staging lists are cleared and menuContentListener receives the menu.
 */
package com.fenmeria.activity.menumanagement;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bupos.R;
import com.google.android.material.textfield.TextInputEditText;
import com.fenmeria.cashObserver.MenuOptionDeleteObserver;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants.MenuItemType;
import com.fenmeria.model.Constants.MenuOperation;
import com.fenmeria.model.Menu;
import com.fenmeria.util.DecimalDigitsInputFilter;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.NoScrollListView;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jxl.biff.drawing.Chart;

/**
 * Once onCreateView runs, it is the sole entry in AppData.mMenuOptionDeleteObservers.
 */
public class MenuOptionContentFragment extends DialogFragment implements MenuOptionDeleteObserver {
    /**
     * Records clone failures in sortMenuItems; static because that method is static.
     */
    public static final LoggerUtil logger = new LoggerUtil(MenuOptionContentFragment.class);
    /**
     * A one-slot array holding the item type code; set from action in onCreateView, by the radio
     * group or from the edited item, and copied onto each new option and onto the item saved at
     * OK.
     */
    public final int[] selection = {0};
    public TextInputEditText txtTitle;
    public TextInputEditText txtoptionname;
    public TextInputEditText txtOptionPrice;
    public TextView txtMust;
    public TextView txtMustmin;
    public Button btnAddoption;
    public NoScrollListView contentList;
    public ImageView imgincrease;
    public ImageView imgdecrease;
    public ImageView imgincreasemin;
    public ImageView imgdecreasemin;
    public ImageView imgaddoption;
    public RadioButton rbtnadd;
    public RadioButton rbtndelete;
    public ConstraintLayout llMain;
    public NestedScrollView llNestedScroll;
    public ConstraintLayout llButtons;
    public ConstraintLayout lloption;
    /**
     * Receives AppData.menu after a successful OK; when null the menu is still updated but no one
     * is told.
     */
    public MenuContentListener menuContentListener;
    /**
     * Target of the option form whenever btnAddoption's tag is not "Add"; it must be set before
     * such a click, as its name is read and overwritten directly.
     */
    public Menu.Menu_Item.Menu_Options menu_optionUpdate;
    /**
     * -1 until onCreateView copies the argument; written into every new option and item.
     */
    public long menuId = -1;
    /**
     * Outside update mode, the position of the item the new one attaches to; in update mode, the
     * position of the item being edited, used to find it in AppData.menu.
     */
    public int pos = -1;
    /**
     * Copied into new options; at OK both outcomes of the menuItemId test run the same steps.
     */
    public long menuItemId = -1;
    /**
     * Compared with MenuOperation descriptions to choose the initial type and whether the dialog
     * starts from AppData.updateMenuItem; never null after onCreateView.
     */
    public String action = "";

    /**
     * Looks for an exact, case-sensitive name match among the staged options and stops at the
     * first hit; an empty list gives false. s must not be null, since equals is called on it.
     */
    public static Boolean checkIsOptionExist(String s) {
        Boolean exist = false;
        for (Menu.Menu_Item.Menu_Options mn :
                AppData.menuOptionsSelected) {
            if (s.equals(mn.getName())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Packs the four values under the keys onCreateView reads back, so they are kept with the
     * fragment's arguments.
     */
    public static MenuOptionContentFragment newInstance(long menuId, long menuItemId, String action, int pos) {
        MenuOptionContentFragment frag = new MenuOptionContentFragment();
        Bundle args = new Bundle();
        args.putLong("menuId", menuId);
        args.putLong("menuItemId", menuItemId);
        args.putString("action", action);
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    // Renumbers positions: each top-level item is followed by its connected items, promo meal selections go last
    public static ArrayList sortMenuItems(Menu menu) {
        // Next free position, handed out in output order starting at 0.
        int pos = 0;
        // Both names refer to the same list, which the nested loops only read, so iterating it
        // twice at once is allowed.
        List<Menu.Menu_Item> menuItemsOriginal = menu.getMenuItemList();
        List<Menu.Menu_Item> menuItemsForChildren = menu.getMenuItemList();
        final ArrayList menuItemsNew = new ArrayList<Menu.Menu_Item>();
        List<Menu.Menu_Item> menuItemsNoChild = new ArrayList<Menu.Menu_Item>();
        for (Menu.Menu_Item mItem : menuItemsOriginal) {
            Menu.Menu_Item mItemNew = null;
            // Only items with no parent start a group; children are reached through their parent
            // below, and an item whose connectedItemPos matches no qualifying parent is left out
            // of the result.
            if (mItem.getConnectedItemPos() == -1) {
                // Top-level promo meal selections are held back and appended after all groups.
                if (mItem.getType() != MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
                    try {
                        mItemNew = mItem.clone();
                    } catch (CloneNotSupportedException e) {
                        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                    }
                    // The clone gets the new position while the original keeps its old one, so the
                    // child search below still matches against the old numbering.
                    mItemNew.setPosition(pos);
                    pos = pos + 1;
                    menuItemsNew.add(mItemNew);
                    for (Menu.Menu_Item mItem2 : menuItemsForChildren) {
                        // Both branches of this test match and renumber children the same way.
                        if (mItem.getMenuItemId() != -1) {
                            // A child qualifies when its connectedItemPos equals the parent's old
                            // position and it has an options list; it is cloned, given the next
                            // position and relinked to the parent's new position. Example: A
                            // (position 1, no parent), B (connected to 1, options set) and promo P
                            // become A 0, B 1 linked to 0, P 2.
                            if (mItem.getPosition() == mItem2.getConnectedItemPos() && mItem2.getMenuOptionsList() != null) {
                                Menu.Menu_Item mChildNew = null;
                                try {
                                    mChildNew = mItem2.clone();
                                } catch (CloneNotSupportedException e) {
                                    logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                                }
                                mChildNew.setPosition(pos);
                                mChildNew.setConnectedItemPos(mItemNew.getPosition());
                                pos = pos + 1;
                                menuItemsNew.add(mChildNew);
                            }
                        } else {
                            if (mItem.getPosition() == mItem2.getConnectedItemPos() && mItem2.getMenuOptionsList() != null) {
                                Menu.Menu_Item mChildNew = null;
                                try {
                                    mChildNew = mItem2.clone();
                                } catch (CloneNotSupportedException e) {
                                    logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
                                }
                                mChildNew.setPosition(pos);
                                mChildNew.setConnectedItemPos(mItemNew.getPosition());
                                pos = pos + 1;
                                menuItemsNew.add(mChildNew);
                            }
                        }
                    }
                } else {
                    menuItemsNoChild.add(mItem);
                }
            }
        }
        // Promo items keep their original relative order at the end of the list.
        for (Menu.Menu_Item mItem : menuItemsNoChild) {
            Menu.Menu_Item mChildNew = null;
            try {
                mChildNew = mItem.clone();
            } catch (CloneNotSupportedException e) {
                logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
            }
            mChildNew.setPosition(pos);
            pos = pos + 1;
            menuItemsNew.add(mChildNew);
        }
        // A new list of clones; callers replace the menu's list with it.
        return menuItemsNew;
    }

    /**
     * With a dialog this is the normal DialogFragment dismissal; without one, the activity's back
     * stack is popped instead.
     */
    @Override
    public void dismiss() {
        if (getDialog() != null) {
            super.dismiss();
        } else {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    /**
     * setStyle runs before super.onCreateDialog builds the dialog, so the no-title style and
     * AlertDialogTheme apply to it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.AlertDialogTheme;
        setStyle(style, theme);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((DaggerAppComponent) AppData.mainApplication.component).getMealCategoryService();
        ((DaggerAppComponent) AppData.mainApplication.component).getMealService();
        ((DaggerAppComponent) AppData.mainApplication.component).getMenuService();
        ((DaggerAppComponent) AppData.mainApplication.component).getPropertyService();

        View view = inflater.inflate(R.layout.dialog_create_menu_content_option, null);

        // Arguments are copied only when a dialog exists; otherwise menuId, menuItemId, pos and
        // action keep their defaults. A missing action becomes "" so the equals calls below cannot
        // throw.
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            if (getDialog() != null) {
                menuId = getArguments().getLong("menuId");
                menuItemId = getArguments().getLong("menuItemId");
                action = getArguments().getString("action");
                pos = getArguments().getInt("pos");
                if (action == null)
                    action = "";
            }
        }
        // Back presses and outside touches cannot close the dialog, so the user leaves only
        // through Cancel or a successful OK, both of which reset the shared staging state.
        Objects.requireNonNull(getDialog()).setCancelable(false);

        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        MenuNewOptionContentAdapter menuNewOptionContentAdapter = new MenuNewOptionContentAdapter();
        menuNewOptionContentAdapter.isUserInput = false;
        // Clearing first leaves this fragment as the only registered MenuOptionDeleteObserver.
        AppData.mMenuOptionDeleteObservers.clear();
        AppData.mMenuOptionDeleteObservers.add(this);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtMust = view.findViewById(R.id.txtMust);
        final RadioGroup radiotype = view.findViewById(R.id.radiotype);
        contentList = view.findViewById(R.id.contentList);
        imgdecrease = view.findViewById(R.id.imgdecrease);
        imgincrease = view.findViewById(R.id.imgincrease);
        LinearLayout lladdoption = view.findViewById(R.id.lladdoption);
        imgaddoption = view.findViewById(R.id.imgaddoption);
        imgdecreasemin = view.findViewById(R.id.imgdecreasemin);
        imgincreasemin = view.findViewById(R.id.imgincreasemin);
        txtMustmin = view.findViewById(R.id.txtMustmin);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnOk = view.findViewById(R.id.btnOk);
        rbtnadd = view.findViewById(R.id.rbtnadd);
        rbtndelete = view.findViewById(R.id.rbtndelete);
        llMain = view.findViewById(R.id.llMain);
        llNestedScroll = view.findViewById(R.id.llNestedScroll);
        llButtons = view.findViewById(R.id.llButtons);
        lloption = view.findViewById(R.id.lloption);

        txtoptionname = view.findViewById(R.id.txtoptionname);
        txtOptionPrice = view.findViewById(R.id.txtOptionPrice);
        txtOptionPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(AppData.decimalDigits)});
        Button btnCancelOption = view.findViewById(R.id.btnCancelOption);
        btnAddoption = view.findViewById(R.id.btnAddoption);


        // Defaults of max 1 and min 0; update mode replaces both with the edited item's values
        // below.
        txtMust.setText("1");
        txtMustmin.setText("0");
        // Add actions choose the matching ADD type, and update mode takes the edited item's type;
        // any other action leaves selection[0] at 0.
        if (action.equals(MenuOperation.ADD_MENU_OPTION.getDescription())) {
            selection[0] = MenuItemType.MENU_OPTION_SELECTION_ADD.getCode();
        } else if (action.equals(MenuOperation.ADD_MEAL_OPTION.getDescription())) {
            selection[0] = MenuItemType.MEAL_OPTION_SELECTION_ADD.getCode();
        } else if (action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
            selection[0] = AppData.updateMenuItem.getType();
        }

        // Drops everything staged and closes: the three staging lists are cleared and
        // AppData.updateMenuItem is replaced by a blank item, so nothing carries into the next
        // dialog.
        btnCancel.setOnClickListener(v -> {

            AppData.menuProducts.clear();
            AppData.menuOptionsSelected.clear();
            AppData.menuItems.clear();
            txtoptionname.setText("");
            txtOptionPrice.setText("");
            AppData.updateMenuItem = new Menu.Menu_Item();
            Chart.closeKeyboard(requireActivity());

            Objects.requireNonNull(getDialog()).dismiss();

        });
        btnOk.setOnClickListener(v -> {

            // Type read at click time, before validation.
            int sel = selection[0];
            Chart.closeKeyboard(requireActivity());
            txtTitle.setError(null);
            // All three checks run even after one fails, so the title error and both alerts can
            // appear together; any failure skips the save.
            boolean cancel = false;

            if (txtTitle.getText().toString().equals("")) {
                txtTitle.setError(getString(R.string.hintcontentName));
                cancel = true;
            }

            if (AppData.menuOptionsSelected.isEmpty()) {
                GuiUtil.showAlert(getActivity(), getString(R.string.erroraddmenuoption));
                cancel = true;
            }

            // Example: min 2 with one staged option fails here.
            if (AppData.menuOptionsSelected.size() < Integer.parseInt(txtMustmin.getText().toString())) {
                GuiUtil.showAlert(getActivity(), getString(R.string.erroraddmenuoptioncount_2));
                cancel = true;
            }

            if (!cancel) {

                // The two branches perform the same steps, so menuItemId does not change the
                // outcome of OK.
                if (menuItemId == -1) {
                    Menu.Menu_Item mItem = new Menu.Menu_Item();
                    mItem.setMenuId(menuId);
                    mItem.setName(txtTitle.getText().toString());
                    mItem.setMenuItemId(-1);
                    mItem.setType(sel);
                    mItem.setMaxSelection(Integer.parseInt(txtMust.getText().toString()));
                    mItem.setMinSelection(Integer.parseInt(txtMustmin.getText().toString()));
                    // Outside update mode pos names the parent item; in update mode the edited
                    // item keeps its own link.
                    if (!action.equals(MenuOperation.UPDATE_ITEM.getDescription()))
                        mItem.setConnectedItemPos(pos);
                    else
                        mItem.setConnectedItemPos(AppData.updateMenuItem.getConnectedItemPos());
                    int p;
                    // A new item takes the highest existing position plus one: positions 0, 2 and
                    // 3 give 4, and an empty or null list gives 1. In update mode the item keeps
                    // pos.
                    if (!action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
                        if (AppData.menu.getMenuItemList() != null && AppData.menu.getMenuItemList().size() > 0) {
                            ArrayList<Integer> menuItemPositions = new ArrayList<>();
                            for (Menu.Menu_Item m : AppData.menu.getMenuItemList())
                                menuItemPositions.add(m.getPosition());
                            p = Collections.max(menuItemPositions);
                        } else
                            p = 0;
                        mItem.setPosition(++p);
                    } else
                        mItem.setPosition(pos);
                    // The options are copied because AppData.menuOptionsSelected is cleared below
                    // and the item needs its own list.
                    mItem.setMenuOptionsList(new ArrayList<>(AppData.menuOptionsSelected));
                    AppData.menuItems.add(mItem);

                    // Copy of the staging list, so clearing AppData.menuItems afterwards does not
                    // empty the list handed to the menu.
                    ArrayList mIList = new ArrayList<>(AppData.menuItems);
                    if (AppData.menu.getMenuItemList() != null) {

                        // Update mode overwrites, field by field, each existing item whose
                        // position equals pos; the position written back is pos itself, so the
                        // item stays in place. In add mode the copy is appended, or becomes the
                        // list when the menu has none.
                        if (action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
                            for (Menu.Menu_Item menuItem : AppData.menu.getMenuItemList()) {
                                if (menuItem.getPosition() == pos) {
                                    menuItem.setMenuId(mItem.getMenuId());
                                    menuItem.setName(mItem.getName());
                                    menuItem.setConnectedItemPos(mItem.getConnectedItemPos());
                                    menuItem.setPosition(mItem.getPosition());
                                    menuItem.setMenuProductsList(mItem.getMenuProductsList());
                                    menuItem.setMenuOptionsList(mItem.getMenuOptionsList());
                                    menuItem.setMaxSelection(mItem.getMaxSelection());
                                    menuItem.setMinSelection(mItem.getMinSelection());
                                    menuItem.setType(mItem.getType());
                                }
                            }
                        } else
                            AppData.menu.getMenuItemList().addAll(mIList);
                    } else
                        AppData.menu.setMenuItemList(mIList);

                    // sortMenuItems renumbers every item from 0 and returns clones, so
                    // AppData.menu now holds new objects and children point at their parents' new
                    // positions.
                    AppData.menu.setMenuItemList(sortMenuItems(AppData.menu));
                    // Reset only after the item and the menu own their copies;
                    // AppData.updateMenuItem gets a blank item so a later update dialog cannot
                    // pick up this one.
                    AppData.menuProducts.clear();
                    AppData.menuItems.clear();
                    AppData.menuOptionsSelected.clear();
                    AppData.updateMenuItem = new Menu.Menu_Item();
                    // menuContentListener may be null; AppData.menu is updated either way.
                    if (menuContentListener != null)
                        menuContentListener.onSelectionComplete(AppData.menu);

                    Objects.requireNonNull(getDialog()).dismiss();
                } else {

                    // Same steps as the branch above.
                    Menu.Menu_Item mItem = new Menu.Menu_Item();
                    mItem.setMenuId(menuId);
                    mItem.setName(txtTitle.getText().toString());
                    mItem.setMenuItemId(-1);
                    mItem.setType(sel);
                    mItem.setMaxSelection(Integer.parseInt(txtMust.getText().toString()));
                    mItem.setMinSelection(Integer.parseInt(txtMustmin.getText().toString()));
                    if (!action.equals(MenuOperation.UPDATE_ITEM.getDescription()))
                        mItem.setConnectedItemPos(pos);
                    else
                        mItem.setConnectedItemPos(AppData.updateMenuItem.getConnectedItemPos());
                    int p;
                    if (!action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
                        if (AppData.menu.getMenuItemList() != null && AppData.menu.getMenuItemList().size() > 0) {
                            ArrayList<Integer> menuItemPositions = new ArrayList<>();
                            for (Menu.Menu_Item m : AppData.menu.getMenuItemList())
                                menuItemPositions.add(m.getPosition());
                            p = Collections.max(menuItemPositions);
                        } else
                            p = 0;
                        mItem.setPosition(++p);
                    } else
                        mItem.setPosition(pos);
                    mItem.setMenuOptionsList(new ArrayList<>(AppData.menuOptionsSelected));
                    AppData.menuItems.add(mItem);

                    ArrayList mIList = new ArrayList<>(AppData.menuItems);
                    if (AppData.menu.getMenuItemList() != null) {

                        if (action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
                            for (Menu.Menu_Item menuItem : AppData.menu.getMenuItemList()) {
                                if (menuItem.getPosition() == pos) {
                                    menuItem.setMenuId(mItem.getMenuId());
                                    menuItem.setName(mItem.getName());
                                    menuItem.setConnectedItemPos(mItem.getConnectedItemPos());
                                    menuItem.setPosition(mItem.getPosition());
                                    menuItem.setMenuProductsList(mItem.getMenuProductsList());
                                    menuItem.setMenuOptionsList(mItem.getMenuOptionsList());
                                    menuItem.setMaxSelection(mItem.getMaxSelection());
                                    menuItem.setMinSelection(mItem.getMinSelection());
                                    menuItem.setType(mItem.getType());
                                }
                            }
                        } else
                            AppData.menu.getMenuItemList().addAll(mIList);
                    } else
                        AppData.menu.setMenuItemList(mIList);

                    AppData.menu.setMenuItemList(sortMenuItems(AppData.menu));
                    AppData.menuProducts.clear();
                    AppData.menuItems.clear();
                    AppData.menuOptionsSelected.clear();
                    AppData.updateMenuItem = new Menu.Menu_Item();
                    if (menuContentListener != null)
                        menuContentListener.onSelectionComplete(AppData.menu);
                    Objects.requireNonNull(getDialog()).dismiss();
                }

                // Empties the option inputs after a successful save; after a failed check they
                // stay.
                txtoptionname.setText("");
                txtOptionPrice.setText("");


            }
        });
        // The radio group only yields the two MENU_OPTION codes, so an item that started with a
        // MEAL_OPTION type takes a MENU_OPTION code once the checked button changes.
        radiotype.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtnadd) {
                selection[0] = MenuItemType.MENU_OPTION_SELECTION_ADD.getCode();
            } else if (checkedId == R.id.rbtndelete) {
                selection[0] = MenuItemType.MENU_OPTION_SELECTION_DELETE.getCode();
            }
        });

        // Raises max by one; while any product is staged in AppData.menuProducts it stops at the
        // number of staged options, so 4 options and max 4 leave max at 4.
        imgincrease.setOnClickListener(v -> {
            int max = Integer.parseInt(txtMust.getText().toString());
            if (AppData.menuProducts.size() > 0) {
                if (max != AppData.menuOptionsSelected.size()) {
                    txtMust.setText(String.valueOf(max + 1));
                }
            } else {
                txtMust.setText(String.valueOf(max + 1));
            }
        });
        // Keeps max at least 1 and pulls min down when it reached the old max: max 2 and min 2
        // become 1 and 1.
        imgdecrease.setOnClickListener(v -> {
            int max = Integer.parseInt(txtMust.getText().toString());
            int min = Integer.parseInt(txtMustmin.getText().toString());
            if (max > 1) {
                txtMust.setText(String.valueOf(max - 1));
            }
            if (min >= max)
                txtMustmin.setText(txtMust.getText().toString());
        });
        // Min rises only while it is below max, so it can equal max but never pass it.
        imgincreasemin.setOnClickListener(v -> {
            int max = Integer.parseInt(txtMust.getText().toString());
            int min = Integer.parseInt(txtMustmin.getText().toString());
            if (max > min) {
                txtMustmin.setText(String.valueOf(min + 1));
            }
        });
        // Min never goes below 0.
        imgdecreasemin.setOnClickListener(v -> {
            int min = Integer.parseInt(txtMustmin.getText().toString());
            if (min > 0) {
                txtMustmin.setText(String.valueOf(min - 1));
            }
        });

        // Tapping the add-option row does the same as tapping the icon.
        lladdoption.setOnClickListener(v -> imgaddoption.performClick());
        // Shows the option form in create mode: the "Add" tag makes btnAddoption create a new
        // option. The main panel and buttons hide and the scroll area's bottom margin shrinks to
        // 5dp; the cancel and save handlers restore 75dp when the buttons return.
        imgaddoption.setOnClickListener(v -> {
            btnAddoption.setTag("Add");
            llMain.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llNestedScroll.getLayoutParams();
            int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin2);
            llNestedScroll.setLayoutParams(params);

            llButtons.setVisibility(View.GONE);
            lloption.setVisibility(View.VISIBLE);

        });

        // Closes the form without saving and restores the main layout with a 75dp bottom margin;
        // the cleared inputs make the next open start blank.
        btnCancelOption.setOnClickListener(v -> {
            llMain.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.VISIBLE);
            lloption.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llNestedScroll.getLayoutParams();
            int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin2);
            llNestedScroll.setLayoutParams(params);
            txtoptionname.setText("");
            txtOptionPrice.setText("");

            Chart.closeKeyboard(requireActivity());

        });
        // Creates or edits a staged option, then always returns to the main panel, even after a
        // duplicate-name alert, which discards the typed input.
        btnAddoption.setOnClickListener(v -> {

            Chart.closeKeyboard(requireActivity());

            if (btnAddoption.getTag().equals("Add")) {
                // A name already staged is rejected; matching is exact and case-sensitive.
                if (!checkIsOptionExist(txtoptionname.getText().toString())) {
                    Menu.Menu_Item.Menu_Options menu_option = new Menu.Menu_Item.Menu_Options();
                    menu_option.setMenuId(menuId);
                    menu_option.setMenuOptionId(-1);
                    menu_option.setMenuItemId(menuItemId);
                    menu_option.setName(txtoptionname.getText().toString());
                    // An empty price stores 0; otherwise the parsed value is stored times 100, so
                    // 1.25 becomes 125.0.
                    if (txtOptionPrice.getText().toString().equals(""))
                        menu_option.setExtraPrice(0.0);
                    else
                        menu_option.setExtraPrice(Util.parseLocalizedDouble(txtOptionPrice.getText().toString()) * 100);
                    menu_option.setType(selection[0]);
                    AppData.menuOptionsSelected.add(menu_option);
                } else {
                    GuiUtil.showAlert(getActivity(), getString(R.string.erroraddmenuoption2));
                }
            } else {
                // An edit may keep its own name even though the check finds it; only taking
                // another staged option's name is rejected.
                if (checkIsOptionExist(txtoptionname.getText().toString()) && !txtoptionname.getText().toString().equals(menu_optionUpdate.getName())) {
                    GuiUtil.showAlert(getActivity(), getString(R.string.erroraddmenuoption2));
                } else {
                    menu_optionUpdate.setName(txtoptionname.getText().toString());
                    if (txtOptionPrice.getText().toString().equals(""))
                        menu_optionUpdate.setExtraPrice(0.0);
                    else
                        menu_optionUpdate.setExtraPrice(Util.parseLocalizedDouble(txtOptionPrice.getText().toString()) * 100);
                }
            }

            // The list is rebuilt so the new or edited option appears.
            refreshAdapter(contentList);
            llMain.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.VISIBLE);
            lloption.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llNestedScroll.getLayoutParams();
            int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin2);
            llNestedScroll.setLayoutParams(params);
            txtoptionname.setText("");
            txtOptionPrice.setText("");
        });

        // Update mode fills the form from AppData.updateMenuItem, which must be set before the
        // dialog opens.
        if (action.equals(MenuOperation.UPDATE_ITEM.getDescription())) {
            Menu.Menu_Item mItem = AppData.updateMenuItem;

            txtTitle.setText(mItem.getName());
            txtMust.setText(String.valueOf(mItem.getMaxSelection()));
            txtMustmin.setText(String.valueOf(mItem.getMinSelection()));

            // When this changes the checked button, the radio listener above sets selection[0] to
            // MENU_OPTION_SELECTION_ADD or MENU_OPTION_SELECTION_DELETE, so the type read from
            // the item is set again right after.
            if (mItem.getType() == MenuItemType.MENU_OPTION_SELECTION_ADD.getCode() || mItem.getType() == MenuItemType.MEAL_OPTION_SELECTION_ADD.getCode())
                rbtnadd.setChecked(true);
            else
                rbtndelete.setChecked(true);
            selection[0] = mItem.getType();


            // The edited item's options are staged, so the list, the counters and OK all start
            // from them; the same option objects are shared, not copied.
            AppData.menuOptionsSelected.addAll(mItem.getMenuOptionsList());
            refreshAdapter(contentList);

        } else {
            // Add mode lists whatever is already in AppData.menuOptionsSelected.
            refreshAdapter(contentList);
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog window exists; both dimensions wrap the
        // content, and requireNonNull fails fast if the fragment has no dialog.
        Objects.requireNonNull(getDialog()).getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Installs a fresh adapter over AppData.menuOptionsSelected itself, not a copy, so the list
     * view and the staging list share the same data.
     */
    public void refreshAdapter(ListView lv) {
        final MenuNewOptionContentAdapter adapterGrid = new MenuNewOptionContentAdapter();
        adapterGrid.isUserInput = false;
        adapterGrid.mContext = requireContext();
        adapterGrid.menuOptionsList = AppData.menuOptionsSelected;
        // Keeps the max/min selection counts within the remaining options
        adapterGrid.onPropSelectedListener = position -> {

            // Example: with 2 options left and max 3, max becomes 2; with none left, max becomes
            // 0.
            if (AppData.menuOptionsSelected.size() > 0 && Integer.parseInt(txtMust.getText().toString()) > AppData.menuOptionsSelected.size())
                txtMust.setText(String.valueOf(AppData.menuOptionsSelected.size()));
            else if (AppData.menuOptionsSelected.size() == 0)
                txtMust.setText("0");

            // Min follows max down: max 2 and min 3 give min 2, and max 0 forces min to 0.
            if (txtMust.getText().toString().equals("0") || Integer.parseInt(txtMustmin.getText().toString()) > Integer.parseInt(txtMust.getText().toString()))
                txtMustmin.setText(txtMust.getText().toString());

            // Rebuilding after each callback makes the view reflect the changed list, and the new
            // adapter gets the same callback again.
            refreshAdapter(contentList);
        };
        lv.setAdapter(adapterGrid);

    }


}
