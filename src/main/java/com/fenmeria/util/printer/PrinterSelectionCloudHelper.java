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
 * Records which printer the logged-in user prints on from this device, once per printer type
 * (cash or kitchen), after a printer is picked in the settings or connected. The row goes to
 * PRINTER_SELECTION and is queued for the cloud, so the user's other devices see the choice.
 */
public class PrinterSelectionCloudHelper {

    private final PrinterSelectionServiceImpl printerSelectionService = new PrinterSelectionServiceImpl();

    /** The cash printer chosen on this device (AppData.printerTypeCash). */
    public void setCash(Context context) {
        save(context, Constants.PrinterType.CASH.getCode(), AppData.printerTypeCash, "", -1L);
    }

    /**
     * The cash receipts go to another device's printer ("Direct Printer_Cash"): that device and
     * the user logged in there.
     */
    public void setCashDirect(Context context, String connectedDeviceId, long connectedUserId) {
        save(context, Constants.PrinterType.CASH.getCode(), AppData.printerTypeCash, connectedDeviceId, connectedUserId);
    }

    /** The kitchen printer chosen on this device (AppData.printerTypeKitchen). */
    public void setKitchen(Context context) {
        save(context, Constants.PrinterType.KITCHEN.getCode(), AppData.printerTypeKitchen, "", -1L);
    }

    /** The kitchen tickets go to another device's printer ("Direct Printer_Kitchen"). */
    public void setKitchenDirect(Context context, String connectedDeviceId, long connectedUserId) {
        save(context, Constants.PrinterType.KITCHEN.getCode(), AppData.printerTypeKitchen, connectedDeviceId, connectedUserId);
    }

    private void save(Context context, int type, String selectedPrinterType, String connectedDeviceId, long connectedUserId) {
        PrinterSelectionModel selection = printerSelectionService.getSelectionByUserIdAndType(type, AppData.user.getId());
        if (selection == null) {
            selection = new PrinterSelectionModel();
        }
        selection.setUserId(AppData.user.getId());
        selection.setType(type);
        selection.setDeviceId(DeviceUtils.getInstance(context.getApplicationContext()).generateUniqueID());
        selection.setDeviceName(Build.MODEL);
        selection.setSelectedPrinterType(selectedPrinterType);
        selection.setConnectedDeviceId(connectedDeviceId);
        selection.setConnectedUserId(connectedUserId);
        selection.setSelectedTime(new Date());
        printerSelectionService.insertOrUpdateSelection(selection, Constants.DataOperationAction.LOCALDB.getAction());
    }
}
