/*
 * Feeds the admin meal list. Each entry of mealList is an OrderProduct: type 1 holds a Meal, and
 * any other type holds a Menu, drawn as a greyed, inactive header row. Meal rows show the name and
 * price, enabled and printable ticks, and a checkbox whose state comes from
 * MealManagementFragment.checkAll or from AppData.delOperations. Tapping a row opens the meal
 * editor, and checkbox taps are reported through notifyObservers to every registered delete
 * observer. mContext and mealList must be set before the list is drawn.
 */
package com.fenmeria.activity.mealmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.adminObservers.AdminDelObserver;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MealManagementListAdapter extends BaseAdapter {
    public static final Logger log = LoggerFactory.getLogger(MealManagementListAdapter.class);
    public FragmentActivity mContext;
    /**
     * Raw list of OrderProduct entries. getCount, getItem and mealCount all read it, so it must be
     * non-null once the adapter is attached.
     */
    public ArrayList mealList;
    /**
     * Index of the row drawn with the highlight border. The no-argument constructor sets -1, which
     * matches no row, and a row click stores its position here.
     */
    public int selectedMealpos;
    public static final LoggerUtil logger = new LoggerUtil(MealManagementListAdapter.class);

    /**
     * Empties AppData.mAdminDisplayRefreshObserver before adding this adapter, so the newest
     * adapter built this way is the only display-refresh observer left in it.
     */
    public MealManagementListAdapter() {
        MealContainerFragment mealContainerFragment = new MealContainerFragment();
        AppData.mAdminDisplayRefreshObserver.clear();
        AppData.mAdminDisplayRefreshObserver.add(this);
        selectedMealpos = -1;
    }

    /**
     * Sets no fields: mContext and mealList stay null and selectedMealpos stays 0, so the first
     * row counts as selected until the field is changed.
     */
    public MealManagementListAdapter(int i) {}

    @Override
    public int getCount() {
        return mealList.size();
    }

    @Override
    public Object getItem(int position) {
        return mealList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids can't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MealManagementListAdapter.Holder holder;
        try {
            // A recycled row carries its Holder as its tag, so the child view lookups run only
            // once per inflated view.
            if (view != null) {
                holder = (MealManagementListAdapter.Holder) view.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.fragment_meal_fragment_list_item, null);
                holder = new MealManagementListAdapter.Holder();
                holder.tvName = view.findViewById(R.id.txtMealName);
                holder.imgEnabled = view.findViewById(R.id.imgEnabled);
                holder.imgPrintable = view.findViewById(R.id.imgPrintable);
                holder.checkBox = view.findViewById(R.id.chx);
                holder.llAdminMealListCell = view.findViewById(R.id.llAdminMealListCell);
                view.setTag(holder);
            }
            OrderProduct mealItem = (OrderProduct) mealList.get(position);
            if (mealItem.type == 1) {
                Meal meal = (Meal) mealItem.object;
                // A recycled view may last have shown a greyed menu row, so every meal row sets
                // enabled state, alpha and checkbox visibility back explicitly.
                holder.llAdminMealListCell.setEnabled(true);
                holder.llAdminMealListCell.setAlpha(1f);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setVisibility(View.VISIBLE);
                final String price = Util.FormatDecimal(meal.getPrice());
                final String nameString;
                // For a meal "Soup" with formatted price P and symbol S, the text is "Soup", a
                // line break, then " (S P )" with the symbol on the left or " (P S )" otherwise.
                if (AppData.isSymbolOnLeft) {
                    nameString = meal.getMealName() + "\n" + " (" + AppData.symbollocale + " " + price + " )";
                } else {
                    nameString = meal.getMealName() + "\n" + " (" + price + " " + AppData.symbollocale + " )";
                }
                holder.tvName.setText(nameString);
                if (meal.getEnabled() == 1) {
                    holder.imgEnabled.setImageResource(R.drawable.icggreentick);
                } else {
                    holder.imgEnabled.setImageResource(R.drawable.icgnotick);
                }
                if (meal.getPrintable() == 1) {
                    holder.imgPrintable.setImageResource(R.drawable.icggreentick);
                } else {
                    holder.imgPrintable.setImageResource(R.drawable.icgnotick);
                }
                if(selectedMealpos == position){
                    holder.llAdminMealListCell.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_main_white_rect,MainApplication.appContext.getTheme()));
                }else{
                    // On tablets every unselected row gets the same border drawable as the
                    // selected row, whatever the parity of its position.
                    if(ScreenOrientationManager.isScreenSetForTablet){
                        if(position%2==0) {
                            holder.llAdminMealListCell.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_main_white_rect,MainApplication.appContext.getTheme()));
                        }else{
                            holder.llAdminMealListCell.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_main_white_rect,MainApplication.appContext.getTheme()));
                        }
                    }
                }
                // Opening a meal remembers its row and replaces the content frame with the meal
                // editor (mode 1) on the "sub_lvl_menumgr" back stack. It then reports the meal as
                // unticked, so opening it leaves it out of the selection.
                holder.llAdminMealListCell.setOnClickListener(v -> {
                    selectedMealpos=position;

                    mContext.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, MealEditorFragment.newInstance((Meal) mealItem.object, 1))
                            .addToBackStack("sub_lvl_menumgr")
                            .commit();
                    // Both AppData fields record MealEditor as the current admin screen before the
                    // observers hear of the click.
                    AppData.SelectedFragment = AppData.MenuManagementType.MealEditor;
                    AppData.sellectedFlu = AppData.MenuManagementType.MealEditor;
                    notifyObservers(false, (Meal)mealItem.object,false);
                });
                // The box is cleared first because the view may be recycled. checkAll then ticks
                // every meal row; otherwise the box is ticked by any delete entry with the same
                // meal name, so meals sharing a name tick together.
                holder.checkBox.setChecked(false);
                if (MealManagementFragment.checkAll) {
                    holder.checkBox.setChecked(true);
                } else {
                    for (Meal meal_del : AppData.delOperations) {
                        if (meal.getMealName().equals(meal_del.getMealName())) {
                            holder.checkBox.setChecked(true);
                        }
                    }
                }
                // The state after the click decides the report: checked sends (list now complete,
                // meal, true), unchecked sends (false, meal, false).
                holder.checkBox.setOnClickListener(v -> {
                    if (holder.checkBox.isChecked()) {
                        log.debug("checked meal {}", meal.getMealName());
                        // true only for the tick that completes the list, as on the cards.
                        notifyObservers(AppData.delOperations.size() == mealCount() - 1, (Meal)mealItem.object,true);
                    } else {
                        log.debug("{} remove", meal.getMealName());
                        notifyObservers(false, (Meal)mealItem.object,false);
                    }
                });
            } else {//show only menu name.
                // Menu rows are greyed to half alpha and made inert. The checkbox is INVISIBLE
                // rather than GONE, so the name and icons keep the same columns as on meal rows.
                holder.llAdminMealListCell.setEnabled(false);
                holder.llAdminMealListCell.setAlpha(0.5f);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
                Menu menuObj = (Menu) mealItem.object;
                final String price = Util.FormatDecimal(menuObj.getMenuPrice());
                final String nameString;
                if (AppData.isSymbolOnLeft) {
                    nameString = menuObj.getMenuName() + "\n" + " (" + AppData.symbollocale + " " + price + " )";
                } else {
                    nameString = menuObj.getMenuName() + "\n" + " (" + price + " " + AppData.symbollocale + " )";
                }
                holder.tvName.setText(nameString);
                if (menuObj.getEnabled() == 1) {
                    holder.imgEnabled.setImageResource(R.drawable.icggreentick);
                } else {
                    holder.imgEnabled.setImageResource(R.drawable.icgnotick);
                }
                // Menu rows always show the printable tick; no printable flag is read for them.
                holder.imgPrintable.setImageResource(R.drawable.icggreentick);
            }

        } catch (Throwable th) {
            String strErr = "getView error. " + Util.getErrorAndShowMsg(th, mContext);
            log.error(strErr);
        }
        return view;
    }
    /**
     * Counts only meal entries (type 1) and skips menu headers. With 2 menus and 3 meals it
     * returns 3, so ticking the last of the three while delOperations holds 2 sends true, since 2
     * == 3 - 1.
     */
    private int mealCount() {
        int count = 0;
        for (Object entry : mealList) {
            if (((OrderProduct) entry).type == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Casts each entry of AppData.mAdminDelObservers to MealManagementFragment, so an observer of
     * any other type throws ClassCastException out to the click listener. isChecked is the
     * whole-list flag and isDelExist is the meal's new tick state.
     */
    public void notifyObservers(boolean isChecked, Meal mealObj,boolean isDelExist) {
        for (AdminDelObserver observer : AppData.mAdminDelObservers) {
            ((MealManagementFragment) observer).onDataChanged(isChecked, mealObj,isDelExist);
        }
    }

    /**
     * Views of one meal row (fragment_meal_fragment_list_item), kept as the row's tag.
     */
    public static class Holder {
        public android.widget.TextView tvName;
        public android.widget.ImageView imgEnabled;
        public android.widget.ImageView imgPrintable;
        public android.widget.CheckBox checkBox;
        public android.widget.LinearLayout llAdminMealListCell;
    }
}
