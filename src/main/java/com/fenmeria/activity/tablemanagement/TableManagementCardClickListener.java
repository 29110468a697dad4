/*
 * Handles a click on one table card. If the table's status equals the ORDER_RECIEVE description,
 * it only shows an error toast. Otherwise it stores the card's label as the adapter's
 * selectedTableName, redraws the grid and passes the model to every registered AdminTableObserver.
 */
package com.fenmeria.activity.tablemanagement;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.adminObservers.AdminTableObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableModel;
import com.fenmeria.util.Util;

public final class TableManagementCardClickListener implements View.OnClickListener {
    public final TableModel tableModel;
    public final View targetConvertView;

    public final TableManagementCardAdapter cardAdapter;
    public TableManagementCardClickListener(TableManagementCardAdapter cardAdapter, View convertView, TableModel tableModel) {
        this.cardAdapter = cardAdapter;
        this.tableModel = tableModel;
        this.targetConvertView = convertView;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = cardAdapter.context;
        TableManagementCardAdapter.log.info("AdminTableCardViewAdapter->  DynamicOnClickListener -> onClick");
        try {
            if (tableModel.getStatus().equals(Constants.MealTableStatus.ORDER_RECIEVE.getDescription())) {
                Toast.makeText(activity, LoginActivity.getStringResources()
                                .getString(R.string.TableManagement_Error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The label is read from the view captured at bind time, which is the same text
                // getView compares against selectedTableName.
                cardAdapter.selectedTableName = ((TextView) targetConvertView.findViewById(R.id.tableName)).getText().toString();
                cardAdapter.notifyDataSetChanged();
                // Each observer is cast to TableManagementFragment. A failure in one observer is
                // logged, and the loop moves on to the rest.
                for (AdminTableObserver tableObserver : AppData.mAdminTableObserver) {
                    try {
                        ((TableManagementFragment) tableObserver).onDataChanged(tableModel);
                    } catch (Throwable e) {
                        TableManagementCardAdapter.logger.recordException("notifyObservers", Util.getErrorMsg(e), e);
                    }
                }
            }
        } catch (Throwable e) {
            // Catches any other error, such as a null status on the model, so the click never
            // throws out of onClick.
            TableManagementCardAdapter.log.error("onClick error. " + Util.getErrorAndShowMsg(e, activity));
        }
    }
}
