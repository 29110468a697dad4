/*
 * Sends the confirm tap of a two-button dialog to the action that classId picks, using the owner,
 * presenter, order and data that the dialog's builder stored. The fields are typed as Object so
 * one listener class can serve several screens. Each branch casts them to the types it expects, so
 * a wrong combination throws ClassCastException only when the button is tapped.
 */
package com.fenmeria.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.fenmeria.activity.onlineorders.OnlineOrdersInteractor;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.model.Order;

import io.grpc.okhttp.OkHttpFrameLogger;

/**
 * Confirm button of a two-button dialog; classId chooses the screen. 4: the online order payment
 * whose credit card amount exceeds the total goes ahead (the interactor completes the order).
 */
public final class AccountProfileDialogClickListener implements View.OnClickListener {

    public final Object owner;
    public final AlertDialog dialog;
    public final Object data;
    public final Object presenter;
    public final Activity activity;
    public final Object order;
    public final int classId;

    public AccountProfileDialogClickListener(Object owner, AlertDialog dialog, Object data, Object presenter, Activity activity, Object order, int classId) {
        this.owner = owner;
        this.dialog = dialog;
        this.data = data;
        this.presenter = presenter;
        this.activity = activity;
        this.order = order;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        // Any classId other than 4 makes the tap do nothing, and the dialog stays open.
        switch (classId) {
            case 4: {
                // The dialog is dismissed first, so it is already closed when the interactor's
                // payment step runs.
                dialog.dismiss();
                ((OnlineOrdersInteractor) owner).getPayment((OkHttpFrameLogger) presenter, activity, (Order) order, (OrderData) data);
                break;
            }
            default:
                break;
        }
    }
}
