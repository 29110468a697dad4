package com.fenmeria.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bupos.R;
import com.fenmeria.util.printer.Activity_Ethernet;

/**
 * The main-thread handler that several screens share; classId names the screen (this$0) whose
 * messages it handles:
 * 19 network printer set-up: the printer answered.
 * The role activities and the other screens that create it with their own classId are joined as
 * they come into the build.
 */
public final class WaiterUserActivity$6 extends Handler {

    public final Object this$0;
    public final int classId;

    public WaiterUserActivity$6(Object owner, int classId) {
        super(Looper.getMainLooper());
        this.this$0 = owner;
        this.classId = classId;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (classId) {
            case 19: {
                Activity_Ethernet activity = (Activity_Ethernet) this$0;
                activity.pro_bar.setVisibility(View.GONE);
                activity.txtTips.setText(activity.getString(R.string.connectedPrinter));
                if (activity.printerKey == 1) {
                    activity.mIsPrinterConnected = true;
                } else {
                    activity.mIsPrinterConnectedKitchen = true;
                }
                activity.notifyObservers();
                break;
            }
            default:
                break;
        }
    }
}
