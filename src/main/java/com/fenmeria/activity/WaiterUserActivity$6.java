package com.fenmeria.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fenmeria.model.AppData;
import com.fenmeria.model.PrinterModel;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.Activity_Ethernet;

/**
 * The main-thread handler that several screens share; classId names the screen (this$0) whose
 * messages it handles:
 * 19 network printer set-up: the printer answered (as UserActivityHandler's branch for that
 * screen, which takes this class's place once it comes into the build).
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
                // Same steps as UserActivityHandler's branch for the printer set-up screen: the
                // printer that answered is marked connected, the observers are told, the printer
                // is stored for its key (updated in place when one is stored), and the screen
                // closes.
                Activity_Ethernet activity = (Activity_Ethernet) this$0;
                if (activity.printerKey == 1) {
                    activity.mIsPrinterConnected = true;
                } else if (activity.printerKey == 2) {
                    activity.mIsPrinterConnectedKitchen = true;
                } else {
                    break;
                }
                PrinterModel newPrinterModel = new PrinterModel(-1, AppData.user.getId(),
                        activity.edtIP.getText().toString(), Integer.parseInt(activity.edtPort.getText().toString()),
                        "Ethernet Printer", activity.edtCodePage.getText().toString(), "Code Page", 1, activity.printerKey);
                activity.notifyObservers();
                try {
                    PrinterModel printerModel = activity.printerModelList.isEmpty() ? null
                            : activity.printerService.getPrinterWithCode(activity.printerKey);
                    if (printerModel != null) {
                        printerModel.setPrinterIp(activity.edtIP.getText().toString());
                        printerModel.setPrinterPort(Integer.parseInt(activity.edtPort.getText().toString()));
                        printerModel.setSettingType(activity.edtCodePage.getText().toString());
                        activity.printerService.update(printerModel);
                    } else {
                        activity.printerService.insert(newPrinterModel);
                    }
                } catch (Throwable e) {
                    Activity_Ethernet.logger.recordException("onCreate", Util.getErrorAndShowMsg(e, activity), e);
                    if (activity.printerKey == 1) {
                        activity.mIsPrinterConnected = false;
                    } else {
                        activity.mIsPrinterConnectedKitchen = false;
                    }
                    activity.notifyObservers();
                    activity.pro_bar.setVisibility(View.GONE);
                    return;
                }
                activity.pro_bar.setVisibility(View.GONE);
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
