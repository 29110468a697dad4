package com.fenmeria.activity.onlineorders;

import android.app.AlertDialog;
import android.view.View;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.PocketOrder;

import java.util.HashMap;

/**
 * Buttons of the online orders screen's dialogs. code 0: the rejection is confirmed, the reasons
 * are listed (LoginActivityClickListener 4 rejects with the picked one, or asks for a written one);
 * 1 to 4: the sort by time, order state, amount or order number is picked (picking the current
 * field again turns its direction).
 */
public final class OnlineOrdersDialogClickListener implements View.OnClickListener {

    public final OnlineOrdersFragment fragment;
    public final AlertDialog dialog;
    public final int code;

    public OnlineOrdersDialogClickListener(OnlineOrdersFragment fragment, AlertDialog dialog, int code) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        switch (code) {
            case 0: {
                OnlineOrdersFragment.log.info("CashRegisterOnlineOrders -> reject confirmed");
                CustomerHistory.CustomerAddressHistory address = null;
                PocketOrder pocketOrder = fragment.pocketOrderService.getPocketOrderFromOrderId(fragment.orderId);
                if (pocketOrder != null) {
                    address = pocketOrder.getCustomerAddressHistory();
                }
                String[] reasons = LoginActivity.getStringResources().getStringArray(R.array.onlineorders_reject_reasons);
                HashMap<Integer, String> reasonMap = new HashMap<>();
                for (int i = 0; i < reasons.length; i++) {
                    reasonMap.put(i, reasons[i]);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity(), R.style.AlertDialogTheme);
                builder.setTitle(LoginActivity.getStringResources().getString(R.string.onlineorders_reject_title));
                builder.setItems(reasons, new LoginActivityClickListener(fragment, 4, reasonMap, address));
                builder.create().show();
                break;
            }
            case 1:
                sortBy(Constants.SortingType.TIME_INC.getCode(), Constants.SortingType.TIME_DEC.getCode());
                break;
            case 2:
                sortBy(Constants.SortingType.ORDERSTATE_INC.getCode(), Constants.SortingType.ORDERSTATE_DEC.getCode());
                break;
            case 3:
                sortBy(Constants.SortingType.AMOUNT_INC.getCode(), Constants.SortingType.AMOUNT_DEC.getCode());
                break;
            default:
                sortBy(Constants.SortingType.ORDERNO_INC.getCode(), Constants.SortingType.ORDERNO_DEC.getCode());
                break;
        }
    }

    private void sortBy(int inc, int dec) {
        AppData.sortingType = AppData.sortingType == inc ? dec : inc;
        AppData.sortingUporDown2 = AppData.sortingType;
        fragment.adapter.notifyDataSetChanged();
    }
}
