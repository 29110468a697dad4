/*
 * Backs the expandable option list of the meal dialog. Each group is a header from the header
 * list, and its options are the map entry keyed by that header. Each row reads its tick from the
 * shared AppData.mealContentShowList, and a tap writes back to that list and redraws every row, so
 * the ticks always follow the list. Options are matched by propId alone, so options that share a
 * propId tick and untick together.
 */
package com.fenmeria.activity.quickorder;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealContentShow;
import com.fenmeria.model.PropertyItem;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.List;
import java.util.Map;

/**
 * The option groups (property items) of a meal in the product dialog, each with its options. A
 * ticked option is in AppData.mealContentShowList; an option that takes something away is shown
 * struck through.
 */
public final class OrderProductMealDialogAdapter extends BaseExpandableListAdapter {

    public final LoggerUtil logger = new LoggerUtil(OrderProductMealDialogAdapter.class);
    private final Context context;
    public final List<PropertyItem> _listDataHeader;
    public final Map<PropertyItem, List<MealContentShow>> _listDataChild;

    public OrderProductMealDialogAdapter(Context context, List<PropertyItem> listDataHeader,
                                         Map<PropertyItem, List<MealContentShow>> listDataChild) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as an empty group rather than failing.
        List<MealContentShow> children = _listDataChild.get(_listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group's list comes from the same map lookup that getChildrenCount uses.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so rows are not kept by id when
        // the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the tablet or phone layout is chosen only when a row
        // is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ScreenOrientationManager.isScreenSetForTablet
                    ? R.layout.order_menu_content_header_big : R.layout.order_menu_content_header, null);
        }
        PropertyItem item = _listDataHeader.get(groupPosition);
        TextView itemTitle = convertView.findViewById(R.id.itemTitle);
        TextView txtInfo = convertView.findViewById(R.id.txtInfo);
        // The group header shows only the property item's name, and the info line is always
        // emptied.
        itemTitle.setText(item.getName());
        txtInfo.setText("");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ScreenOrientationManager.isScreenSetForTablet
                    ? R.layout.order_menu_content_sub_item_big : R.layout.order_menu_content_sub_item, null);
        }
        MealContentShow content = (MealContentShow) getChild(groupPosition, childPosition);
        CheckBox checkBox = convertView.findViewById(R.id.cbxSelect);
        RadioButton radioButton = convertView.findViewById(R.id.rdbtnSelect);
        // Only the check box of the shared row layout is used, so several options of one group can
        // be ticked; the radio button is hidden.
        radioButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        // The tick is set from the shared list on every bind, so a recycled row never keeps
        // another option's tick.
        checkBox.setChecked(isPicked(content));
        if (content.getContentType() == Constants.MenuItemType.MEAL_OPTION_SELECTION_DELETE.getCode()) {
            // The strike flag is both set and cleared explicitly, because a recycled row may still
            // carry it from a delete option.
            checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            checkBox.setPaintFlags(checkBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (content.getExtraPrice() > 0) {
            // The extra price is in hundredths: 250 is formatted as 2.5 with the currency symbol,
            // in brackets after the name.
            checkBox.setText(content.getName() + " ( +" + Util.formatPriceWithCurrencySymbol(content.getExtraPrice() / 100.0) + " )");
        } else {
            checkBox.setText(content.getName());
        }
        // Each bind sets a new listener, so a recycled row acts only on the option it now shows.
        checkBox.setOnClickListener(view -> {
            if (checkBox.isChecked()) {
                // The isPicked check keeps the same propId from being added twice.
                if (!isPicked(content)) {
                    AppData.mealContentShowList.add(content);
                }
            } else {
                // Unticking removes every entry with this propId; walking backwards keeps later
                // removals from shifting indexes not yet visited.
                for (int i = AppData.mealContentShowList.size() - 1; i >= 0; i--) {
                    if (AppData.mealContentShowList.get(i).getPropId() == content.getPropId()) {
                        AppData.mealContentShowList.remove(i);
                    }
                }
            }
            // All rows are redrawn, so other options sharing the propId show the new state too.
            notifyDataSetChanged();
        });
        return convertView;
    }

    /**
     * Linear scan of the shared list, matched on propId only.
     */
    private static boolean isPicked(MealContentShow content) {
        for (MealContentShow picked : AppData.mealContentShowList) {
            if (picked.getPropId() == content.getPropId()) {
                return true;
            }
        }
        return false;
    }
}
