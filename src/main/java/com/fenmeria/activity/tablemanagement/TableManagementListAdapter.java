/*
 * Binds a list of table models to rows of a table-management list, drawing a selection border on
 * the row whose name matches selectedTableName and a filled style on tables whose status equals
 * the order-received description. getView reuses a Holder kept in the row's tag and attaches a
 * fresh DynamicOnClickListener on each bind. A click on a table without a received order stores
 * its name, calls notifyDataSetChanged so every row is redrawn with the new selection, and hands
 * the model to each registered admin table observer. The public fields are filled from outside,
 * and tableModelList and context must be set before the list is shown.
 */
package com.fenmeria.activity.tablemanagement;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.adminObservers.AdminTableObserver;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableModel;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableManagementListAdapter extends BaseAdapter {
  public static final Logger log = LoggerFactory.getLogger(TableManagementListAdapter.class);
  public static final LoggerUtil logger = new LoggerUtil(TableManagementListAdapter.class);

  /**
   * Name of the clicked table, compared by equals with each row's name, so rows sharing a name are
   * all drawn as selected; null means no selection.
   */
  public String selectedTableName;
  /**
   * Raw list whose elements are cast to TableModel wherever they are read.
   */
  public ArrayList tableModelList;
  public FragmentActivity context;

  /**
   * Cached row views stored in the row's tag; the three colour lists are taken at inflate time so
   * a recycled row that was turned white can get its layout colours back.
   */
  private static class Holder {
    TextView tvTableName;
    TextView tvTableDetail;
    TextView tvTableStatus;
    ImageView imgTableEnabled;
    LinearLayout row;
    ColorStateList defaultNameColors;
    ColorStateList defaultDetailColors;
    ColorStateList defaultStatusColors;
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
    // The id comes from the model's table id, not from the position.
    return ((TableModel) tableModelList.get(position)).getTableId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder = null;
    LayoutInflater mInflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflation and findViewById run only for new rows; recycled rows take their Holder back from
    // the tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.fragment_table_managament_list_item, null);
      holder = new Holder();
      holder.tvTableName = convertView.findViewById(R.id.tvTableName);
      holder.tvTableDetail = convertView.findViewById(R.id.tvTableDetail);
      holder.imgTableEnabled = convertView.findViewById(R.id.imgTableEnable);
      holder.tvTableStatus = convertView.findViewById(R.id.tvTableStatus);
      holder.row = convertView.findViewById(R.id.primary_target_table);
      // Read before any setTextColor call on this row, so these hold the layout's own colours.
      holder.defaultNameColors = holder.tvTableName.getTextColors();
      holder.defaultDetailColors = holder.tvTableDetail.getTextColors();
      holder.defaultStatusColors = holder.tvTableStatus.getTextColors();
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }

    TableManagementFragment tableManagementFragment = new TableManagementFragment();
    // Cleared and refilled on every bind, so the reverse-observer list holds just this adapter
    // afterwards.
    AppData.mAdminTableReverseObserver.clear();
    AppData.mAdminTableReverseObserver.add(this);

    TableModel tableModel = (TableModel) tableModelList.get(position);


    // A name match gives the selection border; a mismatch, or no selection at all, gives the plain
    // border.
    if (selectedTableName != null) {
      if (selectedTableName.equals(tableModel.getTableName())) {
        holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_selection, MainApplication.appContext.getTheme()));
      } else {
        holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
      }
    } else {
      holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
    }

    // An order-received status replaces whatever background was set above and turns all texts
    // white; the else branch resets the colours because a recycled row may still carry white text
    // from an earlier table.
    if (tableModel.getStatus().equals(Constants.MealTableStatus.ORDER_RECIEVE.getDescription())) {
      holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_main_blu_big, MainApplication.appContext.getTheme()));
      holder.tvTableDetail.setTextColor(context.getResources().getColor(R.color.White));
      holder.tvTableName.setTextColor(context.getResources().getColor(R.color.White));
      holder.tvTableStatus.setTextColor(context.getResources().getColor(R.color.White));
    } else {
      holder.tvTableDetail.setTextColor(holder.defaultDetailColors);
      holder.tvTableName.setTextColor(holder.defaultNameColors);
      holder.tvTableStatus.setTextColor(holder.defaultStatusColors);
    }

    holder.tvTableName.setText(tableModel.getTableName());
    holder.tvTableDetail.setText(tableModel.getTableDetail());
    holder.tvTableStatus.setText(tableModel.getStatus());
    // icon for disabled (or unset) and enabled tables
    if (tableModel.getIsEnabled() != null) {
      // Any nonzero value counts as enabled, so 2 shows the enabled icon just as 1 does.
      if (tableModel.getIsEnabled().intValue() == 0) {
        holder.imgTableEnabled.setImageResource(R.drawable.table_disabled_icon);
      } else {
        holder.imgTableEnabled.setImageResource(R.drawable.table_enabled_icon);
      }
    } else {
      holder.imgTableEnabled.setImageResource(R.drawable.table_disabled_icon);
    }


    // A new listener is built on each bind, so a recycled row always clicks with the model now at
    // this position.
    holder.row.setOnClickListener(new DynamicOnClickListener(this, convertView, (TableModel) tableModelList.get(position)));
    holder.row.setTag(position);

    return convertView;
  }

  /**
   * Row click handler holding the model and row view from the bind that created it.
   */
  public static final class DynamicOnClickListener implements View.OnClickListener {

    public final TableModel tableModel;
    public final TableManagementListAdapter adapter;
    public final View targetConvertView;

    public DynamicOnClickListener(TableManagementListAdapter adapter, View targetConvertView, TableModel tableModel) {
      this.adapter = adapter;
      this.tableModel = tableModel;
      this.targetConvertView = targetConvertView;
    }

    @Override
    public void onClick(View view) {
      FragmentActivity activity = adapter.context;
      log.info("AdminStockAdapter->  DynamicOnClickListener -> onClick");
      try {
        TableModel tableModel = this.tableModel;
        // Tables with a received order cannot be selected: a short toast shows and neither the
        // selection nor the observers change.
        if (tableModel.getStatus().equals(Constants.MealTableStatus.ORDER_RECIEVE.getDescription())) {
          Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.TableManagement_Error), Toast.LENGTH_SHORT).show();
        } else {
          // The name is read back from the row's text view, which getView filled from the model's
          // table name.
          adapter.selectedTableName = ((TextView) this.targetConvertView.findViewById(R.id.tvTableName)).getText().toString();
          // Triggers getView for every visible row, which moves the selection border to the
          // clicked table.
          adapter.notifyDataSetChanged();
          // Each observer is cast to TableManagementFragment; a failure in one is recorded and the
          // loop goes on to the next.
          for (AdminTableObserver mAdminTableObserver : AppData.mAdminTableObserver) {
            try {
              ((TableManagementFragment) mAdminTableObserver).onDataChanged(tableModel);
            } catch (Throwable e) {
              logger.recordException("notifyObservers", Util.getErrorMsg(e), e);
            }
          }
        }
      } catch (Throwable e) {
        // Any other error is logged with a message that is also shown in the activity.
        log.error("onClick error. " + Util.getErrorAndShowMsg(e, activity));
      }
    }
  }

}
