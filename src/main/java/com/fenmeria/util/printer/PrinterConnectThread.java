/*
 * Connects to an Ethernet printer away from the UI thread and, on success, saves that printer's
 * settings. Mode 0 takes the cash path (printerCash, connectCash, the _CASH keys, setCash); any
 * other mode takes the kitchen path. Each path parses the port, puts a new EthernetPrinter into
 * the shared AppData slot and tries to connect. On failure or an exception it hides the spinner
 * and shows an error on the UI thread; on success it messages the activity's handler, then saves
 * the printer type, IP, port and code page and calls the cloud helper. It reads the activity's
 * fields, so that activity's onCreate must already have run.
 */
package com.fenmeria.util.printer;

import android.os.Message;
import android.view.View;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.Util;

class PrinterConnectThread extends Thread {
    /**
     * Holds the constructor's mode: 0 runs the cash path and any other value runs the kitchen
     * path.
     */
    private final int classId;
    private final Activity_Ethernet ethernet;
    private final String port;
    public PrinterConnectThread(Activity_Ethernet ethernet, String ip, String port, int mode) {
        this.classId = mode;
        this.ethernet = ethernet;
        this.port = port;
    }

    @Override
    public final void run() {
        // The cash case ends with return, so it never reaches the kitchen code; for other values,
        // default breaks out of the switch into the kitchen code. For example, mode 1 runs the
        // kitchen path.
        switch (classId) {
            case 0: {
                Activity_Ethernet activity_ethernet = this.ethernet;
                // This thread is created without a Runnable, so Thread.run does nothing here.
                super.run();
                // A port such as "" or "abc" throws at the parse, jumps to the outer catch and
                // shows the error text, and AppData.printerCash is left unchanged.
                try {
                    // throws on an invalid port
                    int EthPrinterPortCash = Integer.parseInt(this.port);
                    AppData.printerCash = new EthernetPrinter();
                    // Views may be changed only on the UI thread, so the failure display is posted
                    // through runOnUiThread.
                    if (!AppData.printerCash.connectCash()) {
                        activity_ethernet.runOnUiThread(() -> {
                            activity_ethernet.pro_bar.setVisibility(View.GONE);
                            activity_ethernet.txtTips.setText(activity_ethernet.thisCon.getString(R.string.activity_main_connecterr));
                        });
                    } else {
                        // The success message goes to the handler before any setting is saved, so
                        // the handler runs even if saving fails afterwards.
                        Message message = new Message();
                        activity_ethernet.handler.sendMessage(message);


                        try {
                            // The type is set in AppData first and then saved, so the in-memory
                            // value and the stored value stay the same.
                            AppData.printerTypeCash = "Ethernet Printer_Cash";
                            ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
                            Activity_Ethernet.log.info("PrinterType stored (" + AppData.printerTypeCash + ")");

                            if (AppData.printerTypeCash.equals("Ethernet Printer_Cash")) {
                                //insert EthPrinterIpAddres
                                ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER_IP_ADDR_CASH", AppData.EthPrinterIpAddressCash);
                                //insert EthPrinterIpPort
                                ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER_IP_PORT_CASH", AppData.EthPrinterIpPortCash);

                                ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER_CODE_PAGE_CASH", AppData.EthPrinterCodePageCash);


                                Activity_Ethernet.log.info("EthPrinterIpAddressCash & EthPrinterIpPortCash stored" +
                                        " (" + AppData.EthPrinterIpAddressCash +
                                        ":" + AppData.EthPrinterIpPortCash + ")");

                            }
                            // Runs only after all the settings writes succeed; an exception in any
                            // write skips the rest of them and this call.
                            activity_ethernet.printerSelectionCloudHelper.setCash(activity_ethernet.thisCon);

                        } catch (Throwable e2) {
                            // A saving error is logged and passed to Util.getErrorAndShowMsg; the
                            // printer object created above stays in AppData.
                            Activity_Ethernet.log.error("ETH_PRINTER_IP_ADDR/ETH_PRINTER_IP_PORT insert ERROR:" + Util.getErrorAndShowMsg(e2, activity_ethernet));
                        }
                    }
                } catch (Exception e) {
                    // Catches any exception from the port parse or from connectCash and shows the
                    // same connect-error text as a failed connection.
                    activity_ethernet.runOnUiThread(() -> {
                        activity_ethernet.pro_bar.setVisibility(View.GONE);
                        activity_ethernet.txtTips.setText(activity_ethernet.thisCon.getString(R.string.activity_main_connecterr));
                    });
                }
            }return;
            default: break;
        }
        // Kitchen path: same steps as the cash path, but it uses printerKitchen, connectKitchen,
        // the _KITCHEN keys and setKitchen.
        Activity_Ethernet activity_ethernet = this.ethernet;
        super.run();
        try {
            // throws on an invalid port
            int EthPrinterPortKitchen = Integer.parseInt(this.port);
            AppData.printerKitchen = new EthernetPrinter();
            if (!AppData.printerKitchen.connectKitchen()) {
                activity_ethernet.runOnUiThread(() -> {
                    activity_ethernet.pro_bar.setVisibility(View.GONE);
                    activity_ethernet.txtTips.setText(activity_ethernet.thisCon.getString(R.string.activity_main_connecterr));
                });
            } else {
                Message message = new Message();
                // As in the cash path, the handler is told of success before the settings writes
                // begin.
                activity_ethernet.handler.sendMessage(message);


                try {
                    AppData.printerTypeKitchen = "Ethernet Printer_Kitchen";
                    ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                    Activity_Ethernet.log.info("PrinterType stored (" + AppData.printerTypeKitchen + ")");

                    if (AppData.printerTypeKitchen.equals("Ethernet Printer_Kitchen")) {
                        //insert EthPrinterIpAddres
                        ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER_IP_ADDR_KITCHEN", AppData.EthPrinterIpAddressKitchen);
                        //insert EthPrinterIpPort
                        ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER_IP_PORT_KITCHEN", AppData.EthPrinterIpPortKitchen);

                        ((SettingsServiceImpl) activity_ethernet.settingsService).insertOrUpdate("ETH_PRINTER__CODE_PAGE_KITCHEN", AppData.EthPrinterCodePageKitchen);


                        Activity_Ethernet.log.info("EthPrinterIpAddressKitchen & EthPrinterIpPortKitchen stored" +
                                " (" + AppData.EthPrinterIpAddressKitchen +
                                ":" + AppData.EthPrinterIpPortKitchen + ")");

                    }
                    // Skipped when any kitchen settings write throws, because the catch below
                    // handles the error.
                    activity_ethernet.printerSelectionCloudHelper.setKitchen(activity_ethernet.thisCon);

                } catch (Throwable e2) {
                    Activity_Ethernet.log.error("ETH_PRINTER_IP_ADDR/ETH_PRINTER_IP_PORT insert ERROR:" + Util.getErrorAndShowMsg(e2, activity_ethernet));
                }
            }
        } catch (Exception e) {
            // Parse errors and exceptions from connectKitchen both end here, so the user sees the
            // connect-error text.
            activity_ethernet.runOnUiThread(() -> {
                activity_ethernet.pro_bar.setVisibility(View.GONE);
                activity_ethernet.txtTips.setText(activity_ethernet.thisCon.getString(R.string.activity_main_connecterr));
            });
        }
    }
}
