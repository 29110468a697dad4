package com.fenmeria.util.printer;

import android.content.Context;
import android.os.Build;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PrinterSelectionModel;
import com.fenmeria.services.PrinterSelectionServiceImpl;
import com.fenmeria.util.DeviceUtils;

import java.util.Date;

/**
 * Records, for the logged-in user, which printer this device prints on (PRINTER_SELECTION, sent
 * to the cloud so the user's other devices see it): the printer connected to this device, or
 * ("direct") the printer of another device of the business.
 */
public class PrinterSelectionCloudHelper {

    public PrinterSelectionServiceImpl printerSelectionService =
            (PrinterSelectionServiceImpl) AppData.mainApplication.component.getPrinterSelectionService();

    /** The cash printer is the one set up on this device. */
    public void setCash(Context context) {
        save(context, Constants.PrinterType.CASH.getCode(), AppData.printerTypeCash, null, null);
    }

    /** The kitchen printer is the one set up on this device. */
    public void setKitchen(Context context) {
        save(context, Constants.PrinterType.KITCHEN.getCode(), AppData.printerTypeKitchen, null, null);
    }

    /** Cash receipts go to the printer of the given device (and its user). */
    public void setCashDirect(Context context, String connectedDeviceId, long connectedUserId) {
        save(context, Constants.PrinterType.CASH.getCode(), AppData.printerTypeCash, connectedDeviceId, connectedUserId);
    }

    /** Kitchen tickets go to the printer of the given device (and its user). */
    public void setKitchenDirect(Context context, String connectedDeviceId, long connectedUserId) {
        save(context, Constants.PrinterType.KITCHEN.getCode(), AppData.printerTypeKitchen, connectedDeviceId, connectedUserId);
    }

    private void save(Context context, int printerType, String selectedPrinterType, String connectedDeviceId, Long connectedUserId) {
        if (AppData.user == null) {
            return;
        }
        PrinterSelectionModel selection = printerSelectionService.getSelectionByUserIdAndType(printerType, AppData.user.getId());
        if (selection == null) {
            selection = new PrinterSelectionModel();
        }
        selection.setUserId(AppData.user.getId());
        selection.setDeviceId(DeviceUtils.getInstance(context).generateUniqueID());
        selection.setDeviceName(Build.MODEL);
        selection.setConnectedDeviceId(connectedDeviceId);
        selection.setConnectedUserId(connectedUserId);
        selection.setSelectedTime(new Date());
        selection.setType(printerType);
        selection.setSelectedPrinterType(selectedPrinterType);
        printerSelectionService.insertOrUpdateSelection(selection, Constants.DataOperationAction.CLOUD.getAction());
    }
}
