/*
 * Feeds an expandable list on the meal detail screen: groups are PropertyItem headers, and each
 * header's children are MealContentShow entries looked up in a map keyed by that header. Child
 * rows show the property name plus any extra price, with the currency symbol before or after the
 * amount. Group rows color their border by item type and turn edit and delete taps into calls to
 * the meal detail activities registered in AppData.mAdminMealItemObservers, each call carrying a
 * message string that names the action.
 */
package com.fenmeria.activity.mealmanagement;

import android.content.Context;
import android.content.res.Resources;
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
import com.fenmeria.adminObservers.AdminMealItemObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.MealContentShow;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class MealContentAdapter extends BaseExpandableListAdapter {

    public static final LoggerUtil logger = new LoggerUtil(MealContentAdapter.class);
    /**
     * Used to get the inflater service when rows are created.
     */
    public MealDetailActivity _context;
    public List _listDataHeader;
    /**
     * Maps each header object to its list of child entries; every header in _listDataHeader needs
     * an entry, or getChild and getChildrenCount throw.
     */
    public HashMap _listDataChild;

    public MealContentAdapter(MealDetailActivity context, List listDataHeader, HashMap listChildData) {
        // Runs before any field is set and throws if the app component is null.
        inject();
        _context = context;

        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    public MealContentAdapter() {
    }

    /**
     * Requests the meal and property services from the app's Dagger component; requireNonNull
     * makes a missing component fail at once.
     */
    public static void inject() {

        AppComponent appComponent;
        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        ((DaggerAppComponent) appComponent).getMealService();
        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        ((DaggerAppComponent) appComponent).getPropertyService();

    }

    /**
     * Each observer is cast to MealDetailActivity and given the item and a message naming the
     * action. A failure in one observer is logged and the loop goes on to the rest.
     */
    public static void notifyObservers(PropertyItem item, String s) {
        for (AdminMealItemObserver obj : AppData.mAdminMealItemObservers) {
            try {
				((MealDetailActivity) obj).onDataChanged(item, s);
            } catch (Throwable e) {
                String errorMsg = Util.getErrorMsg(e);
                logger.recordException("notifyObservers", errorMsg, e);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Object header = this._listDataHeader.get(groupPosition);
        List children = (List) this._listDataChild.get(header);
        Objects.requireNonNull(children);
        return children.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The child entry carries the Property whose name labels the row.
        final MealContentShow content = (MealContentShow) getChild(groupPosition, childPosition);

        final Property property = content.getProperty();

        // Rows are inflated once and then recycled; the label text is set on every bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_content_sub_item_ondetail, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        // Only positive extra prices are shown, divided by 100 before formatting. With the symbol
        // on the left a row reads Name ( +SYMBOL AMOUNT ), otherwise Name ( +AMOUNT SYMBOL ).
        if (content.getExtraPrice() > 0) {
            String formattedExtraPrice = Util.FormatDecimal(content.getExtraPrice() / 100);

            if (AppData.isSymbolOnLeft) {

                String s = property.getPropName() + " ( +" + AppData.symbollocale + " " + formattedExtraPrice + " )";

                txtListChild.setText(s);
            } else {
                String s = property.getPropName() + " ( +" + formattedExtraPrice + " " + AppData.symbollocale + " )";
                txtListChild.setText(s);
            }
        } else {
            txtListChild.setText(property.getPropName());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Object header = this._listDataHeader.get(groupPosition);
        List children = (List) this._listDataChild.get(header);
        Objects.requireNonNull(children);
        return children.size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Headers are cast to PropertyItem, so the header list must hold only that type.
        final PropertyItem listTitle = (PropertyItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.meal_content_header_ondetail, null);
        }

        LinearLayout root = convertView.findViewById(R.id.llrow);
        TextView lblListHeader = convertView.findViewById(R.id.itemTitle);

        LinearLayout lledit = convertView.findViewById(R.id.lledit);
        ImageView editbutton = convertView.findViewById(R.id.imgedit);

        LinearLayout lldelete = convertView.findViewById(R.id.lldelete);
        ImageView deletebutton = convertView.findViewById(R.id.imgdelete);

        // Type 0 and type 1 get different border drawables, loaded through LoginActivity's
        // resources with the application theme.
        if (listTitle.getType() == 0) {
            Resources res = LoginActivity.getStringResources();
            root.setBackground(ResourcesCompat.getDrawable(res, R.drawable.border_flu, MainApplication.appContext.getTheme()));
        } else if (listTitle.getType() == 1) {
            Resources res = LoginActivity.getStringResources();
            root.setBackground(ResourcesCompat.getDrawable(res, R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
        }

        lblListHeader.setText(listTitle.getName());

        // Listeners are set on each bind so they capture this row's listTitle, even on recycled
        // views.
        lledit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The message asks the observing activity to return to the item update fragment
                // for this PropertyItem.
                notifyObservers(listTitle, "return to meal item update fragment");

            }
        });
        // The icon forwards its click to the surrounding edit area
        editbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                lledit.performClick();

            }
        });

        lldelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The message asks the observing activity to delete this PropertyItem.
                notifyObservers(listTitle, "delete propItem button onclick");

            }
        });

        // The icon forwards its click to the surrounding delete area
        deletebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                lldelete.performClick();

            }
        });


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list can report child clicks.
        return true;
    }
}
