/*
 * Shows each table of a category as a card in a grid. For each card it builds a short label from
 * the table name, shows the detail and status, sets an enabled or disabled icon, and picks the
 * background and text colours from the selection and the status. The creator sets tableModelList
 * and context before the adapter is attached. getView keeps each row's views in a holder stored in
 * the view tag, and it makes this adapter the only entry in AppData.mAdminTableReverseObserver on
 * every call. Each card gets a TableManagementCardClickListener, which writes selectedTableName
 * and calls notifyDataSetChanged so that getView repaints the highlight.
 */
package com.fenmeria.activity.tablemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableModel;
import com.fenmeria.util.LoggerUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableManagementCardAdapter extends BaseAdapter {

    public static final Logger log = LoggerFactory.getLogger(TableManagementListAdapter.class);
    public static final LoggerUtil logger = new LoggerUtil(TableManagementListAdapter.class);

    /**
     * A raw list of TableModel. getItemId and getView cast each element, so an element of any
     * other type throws ClassCastException.
     */
    public ArrayList tableModelList;
    /**
     * Holds the short label of the clicked card, not the full name. Each card's computed label is
     * compared with it, and null means no card is selected.
     */
    public String selectedTableName;
    /**
     * Must be set before the first getView, because it supplies the LayoutInflater, and the click
     * listener reads it.
     */
    public FragmentActivity context;


    /**
     * Keeps only the digit characters, in their order. For example, "T12a" gives "12", and a name
     * with no digits gives "". A null name throws NullPointerException from toCharArray.
     */
    public static String checkTableName(String tableName)
    {
        char[] charArray = tableName.toCharArray();
        StringBuilder tNameNumber = new StringBuilder();
        for (char c : charArray) {
            if (Character.isDigit(c)) {
                tNameNumber.append(c);
            }
        }

        return tNameNumber.toString();
    }

    @Override
    public int getCount() {
        return tableModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return tableModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the model's table id, not the position.
        TableModel tableModel  = (TableModel) tableModelList.get(position);
        return tableModel.getTableId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableManagementCardHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_table_managament_card_item, null);
            holder = new TableManagementCardHolder();

            holder.tvTableName =  convertView.findViewById(R.id.tableName);
            holder.tvTableDetail =  convertView.findViewById(R.id.tableDetail);
            holder.imgTableEnabled =  convertView.findViewById(R.id.imgTableEnable);
            holder.tvTableStatus =  convertView.findViewById(R.id.tableStatus);

            holder.cardView = convertView.findViewById(R.id.cardview_id);

            holder.llMain = convertView.findViewById(R.id.llMain);
            // The holder is stored in the tag so a recycled view skips the findViewById lookups in
            // the branch below.
            convertView.setTag(holder);
        } else {
            holder = (TableManagementCardHolder) convertView.getTag();
        }
        TableManagementFragment tableFragmentCardView = new TableManagementFragment();
        // Clearing first means the list only ever holds the adapter that drew a card most
        // recently.
        AppData.mAdminTableReverseObserver.clear();
        AppData.mAdminTableReverseObserver.add(this);

        TableModel tableModel = (TableModel) this.tableModelList.get(position);
        String tableName = tableModel.getTableName();
        // tableDetail also holds the table name, so the label logic below works entirely on the
        // name.
        String tableDetail = tableModel.getTableName();

        // Short label: first two letters, the digits alone, or first letter plus digits
        if (tableDetail.length() > 1) {
            // This branch handles names with no digits. For example, "Bar" gives "BA".
            if(checkTableName(tableModel.getTableName()).equals("")) {
                String tDetail = tableDetail.substring(0, 2).toUpperCase();
                holder.tvTableName.setText(tDetail);
            } else {
                char[] charArray = tableName.toCharArray();
                StringBuilder tName = new StringBuilder();
                for (char c : charArray) {
                    if (Character.isAlphabetic(c)) {
                        tName.append(c);
                    }
                }

                // A name made of digits and symbols only, such as "12", shows just its digits,
                // "12".
                if(tName.toString().equals("")) {
                    holder.tvTableName.setText(checkTableName(tableModel.getTableName()));
                } else {
                    // The first character is taken as it is, even when it is not a letter. "table
                    // 7" gives "T7", but "#5A" gives "#5".
                    String txt = tableName.substring( 0, 1);
                    txt = txt.toUpperCase();
                    String txt2 = checkTableName(tableModel.getTableName());
                    holder.tvTableName.setText(txt + txt2);
                }
            }
        } else {
            // A one-character name is shown upper-cased. An empty name also lands here and gives
            // an empty label.
            String tDetail = tableDetail.toUpperCase();
            holder.tvTableName.setText(tDetail);
        }

        holder.tvTableDetail.setText(tableModel.getTableDetail());
        holder.tvTableStatus.setText(tableModel.getStatus());

        if (this.selectedTableName != null) {
            // The match is on the short label, so tables whose labels coincide highlight together.
            // For example, "T1" and "Table 1" both become "T1".
            if (this.selectedTableName.equals(holder.tvTableName.getText().toString())) {
                holder.llMain.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_selection,
                        MainApplication.appContext.getTheme()));
            } else if (holder.tvTableStatus.getText().equals(Constants.MealTableStatus.ORDER_RECIEVE.getDescription())) {
                holder.llMain.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_main_blu_big,
                        MainApplication.appContext.getTheme()));
                holder.tvTableDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                holder.tvTableName.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
                holder.tvTableStatus.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            } else {
                holder.llMain.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big,
                        MainApplication.appContext.getTheme()));
                holder.tvTableDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.tvTableName.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.tvTableStatus.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            }
        } else if (holder.tvTableStatus.getText().equals(Constants.MealTableStatus.ORDER_RECIEVE.getDescription())) {
            holder.llMain.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_main_blu_big,
                    MainApplication.appContext.getTheme()));
            holder.tvTableDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            holder.tvTableName.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            holder.tvTableStatus.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
        } else {
            holder.llMain.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big,
                    MainApplication.appContext.getTheme()));
            holder.tvTableDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            holder.tvTableName.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            holder.tvTableStatus.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        }

        // A null flag is shown as disabled, the same as 0. Any non-zero value shows the checked
        // icon.
        if (tableModel.getIsEnabled() != null) {
            if (tableModel.getIsEnabled().intValue() == 0) {
                holder.imgTableEnabled.setImageResource(R.drawable.ic_close_red_48dp);
            } else {
                holder.imgTableEnabled.setImageResource(R.drawable.ic_checked);
            }
        } else {
            holder.imgTableEnabled.setImageResource(R.drawable.ic_close_red_48dp);
        }

        // A new listener is attached on every bind, so a recycled card always carries the view and
        // model of its current position.
        holder.cardView.setOnClickListener(new TableManagementCardClickListener(this, convertView, (TableModel) this.tableModelList.get(position)));
        return convertView;
    }
}
