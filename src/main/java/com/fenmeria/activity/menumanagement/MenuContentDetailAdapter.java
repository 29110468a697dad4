/*
 * Backs an expandable list of a menu's sections. Each group is a Menu.Menu_Item header, and its
 * children are the MenuContentShow entries that _listDataChild holds under that header object.
 * Group rows show the section title, its selection limits, and edit, delete and option buttons
 * whose clicks reach the static notifyObservers as SELECT, DELETE or OPTION. Child rows show the
 * entry's name, refreshed from MealService for meal entries, plus any extra price.
 */
package com.fenmeria.activity.menumanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.adminObservers.AdminMenuItemObserver;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuContentShow;
import com.fenmeria.services.MealService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.HashMap;
import java.util.List;

public final class MenuContentDetailAdapter extends BaseExpandableListAdapter {

    public Context _context;
    /**
     * Sets the group order. Entries are Menu.Menu_Item objects, which getGroupView casts them to.
     */
    public List _listDataHeader; // header titles
    // child data in format of header title, child title
    public HashMap _listDataChild;
    public MealService mealService;
    public static final LoggerUtil logger = new LoggerUtil(MenuContentDetailAdapter.class);

    public MenuContentDetailAdapter(Context context, List listDataHeader,
                                    HashMap listChildData) {

        // The meal service comes from the application's component, so child rows can look up meal
        // names by id.
        mealService = AppData.mainApplication.component.getMealService();
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Leaves the context, both lists and mealService null, so no view can be built until they are
     * set.
     */
    public MenuContentDetailAdapter() {}

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Object menuItem = this._listDataHeader.get(groupPosition);

        List childList = (List) this._listDataChild.get(menuItem);

        return childList.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is just its position within its group; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {

        MenuContentShow childItem = (MenuContentShow) getChild(groupPosition, childPosition);

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.menu_content_sub_item_ondetail, null);
        }

        TextView txtListChild = (TextView) view
                .findViewById(R.id.lblListItem);

        String displayName = childItem.getName();

        // Meal and promo-meal entries take the current name from MealService by meal id. When the
        // lookup gives null or empty text, the stored name is kept, so a renamed meal shows its
        // new name.
        if ((childItem.getContentType() == Constants.MenuItemType.MEAL_SELECTION.getCode()) || (childItem.getContentType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode())) {
            MealService mService = mealService;
            long mealId = childItem.getMealId();
            String currDisplayName = mService.getMealName(mealId);
            if ((currDisplayName == null) || (currDisplayName.isEmpty())) {
                currDisplayName = childItem.getName();
            }
            displayName = currDisplayName;
        }


        // Extra price is kept in hundredths: 250 becomes 2.5 before formatting, giving "<name> (
        // +<formatted 2.5> <symbol> )". Zero or negative extras add nothing to the name.
        if (childItem.getExtraPrice() > 0) {
            String price = "( +" + Util.FormatDecimal(childItem.getExtraPrice()/100.0) + " " + AppData.symbollocale + " )";

            txtListChild.setText(displayName + " " + price);
        } else {
            txtListChild.setText(displayName);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Object header = this._listDataHeader.get(groupPosition);
        List childList = (List) this._listDataChild.get(header);
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {

        Menu.Menu_Item headerTitle = (Menu.Menu_Item) this._listDataHeader.get(groupPosition);
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.menu_content_header_ondetail, null);
        }
        LinearLayout llrow = view.findViewById(R.id.llrow);
        TextView itemTitle = view.findViewById(R.id.itemTitle);
        TextView txtInfo = view.findViewById(R.id.txtInfo);
        LinearLayout lledit = view.findViewById(R.id.lledit);
        ImageView imgedit = view.findViewById(R.id.imgedit);
        LinearLayout lldelete = view.findViewById(R.id.lldelete);
        ImageView imgdelete = view.findViewById(R.id.imgdelete);
        LinearLayout lloption = view.findViewById(R.id.lloption);
        ImageView imgoption = view.findViewById(R.id.imgoption);

        // Meal selection sections get the big checkbox border and a visible option button.
        // Promotion sections share the border but hide the option button, and every other type
        // uses border_flu with no option button. INVISIBLE keeps the button's space in the row.
        if(headerTitle.getType() == Constants.MenuItemType.MEAL_SELECTION.getCode()) {
            llrow.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
            lloption.setVisibility(View.VISIBLE);
        } else if(headerTitle.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
            llrow.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
            lloption.setVisibility(View.INVISIBLE);
        } else {
            llrow.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_flu, MainApplication.appContext.getTheme()));
            lloption.setVisibility(View.INVISIBLE);
        }

        if(headerTitle.getType() == Constants.MenuItemType.MEAL_SELECTION.getCode()){
            itemTitle.setText(headerTitle.getName());
        }else if(headerTitle.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
            // Promotion section titles are prefixed with the localized promotion word in brackets.
            itemTitle.setText("("+LoginActivity.getStringResources().getString(R.string.promotion) +") " +headerTitle.getName());
        } else {
            itemTitle.setText(headerTitle.getName());
        }
        // A minimum of 0 shows only the maximum, and equal limits show only the minimum. Otherwise
        // both appear, e.g. min 1 and max 3 give "Minimum: 1 / Maximum: 3" with localized labels.
        if(headerTitle.getMinSelection() == 0) {
            txtInfo.setText(LoginActivity.getStringResources().getString(R.string.Maximum)+": "+headerTitle.getMaxSelection());
        }
        else if(headerTitle.getMinSelection() == headerTitle.getMaxSelection()){
            txtInfo.setText(LoginActivity.getStringResources().getString(R.string.Minimum)+": "+headerTitle.getMinSelection());
        }else{
            txtInfo.setText(LoginActivity.getStringResources().getString(R.string.Minimum)+": "+headerTitle.getMinSelection()+" / "+LoginActivity.getStringResources().getString(R.string.Maximum)+": "+ headerTitle.getMaxSelection());
        }

        // Listeners are set again on every bind and capture this call's header, so a recycled view
        // acts on the section it now shows.
        lledit.setOnClickListener(v -> {
            notifyObservers(headerTitle, "SELECT");
        });

        // Each icon forwards to its container's click, so tapping either one sends the same action
        // once.
        imgedit.setOnClickListener(v -> {
            lledit.performClick();
        });
        lldelete.setOnClickListener(v -> {
            notifyObservers(headerTitle, "DELETE");
        });

        imgdelete.setOnClickListener(v -> {
            lldelete.performClick();
        });

        lloption.setOnClickListener(v -> {
            notifyObservers(headerTitle, "OPTION");
        });

        imgoption.setOnClickListener(v -> {
            lloption.performClick();
        });

        return view;
    }

    /**
     * Casts each AppData.mAdminMenuItemObservers entry to MenuManagementFragment. A failure in one
     * observer, including a failed cast, is recorded, and the loop goes on to the rest.
     */
    public static void notifyObservers(Menu.Menu_Item menuItem, String action) {
        for (AdminMenuItemObserver observer : AppData.mAdminMenuItemObservers) {
            try {
                ((MenuManagementFragment) observer).onDataChanged(menuItem, action);
            } catch (Throwable th) {
                String strErr = Util.getErrorMsg(th);
                logger.recordException("notifyObservers", strErr, th);
            }
        }

    }

}
