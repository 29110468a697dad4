/*
 * Lets the user enter an Ethernet printer's IP address, port and code page for either the cash
 * printer (printerKey 1) or the kitchen printer (printerKey 2). onCreate takes the services from
 * the application's component and reads printerKey from the intent extras. It then fills the
 * fields from the shared static state in AppData. onClickConnect copies the typed values back into
 * AppData and starts a PrinterConnectThread, which reports its result through this activity's
 * pro_bar, txtTips, handler and settingsService fields. notifyObservers sends one connection flag
 * to every observer registered in AppData.M_PRINTER_CON_OBSERVERS.
 */
package com.fenmeria.util.printer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.WaiterUserActivity$6;
import com.fenmeria.cashObserver.PrinterConObservable;
import com.fenmeria.cashObserver.PrinterConObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.services.PrinterServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.math.MathKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activity_Ethernet extends FragmentActivity implements PrinterConObservable {
    /**
     * Static so PrinterConnectThread can log through Activity_Ethernet.log when it stores
     * settings.
     */
    public static final Logger log = LoggerFactory.getLogger(Activity_Ethernet.class);
    /**
     * Set in onCreate; PrinterConnectThread casts it to SettingsServiceImpl to save the printer
     * settings after a successful connection.
     */
    public SettingsService settingsService;
    public PrinterServiceImpl printerService;
    public PrinterSelectionCloudHelper printerSelectionCloudHelper;
    /**
     * Application context, set in onCreate; both this class and PrinterConnectThread use it for
     * toasts and string lookups.
     */
    public Context thisCon = null;
    public ProgressBar pro_bar;

    public EditText edtIP = null;
    public EditText edtPort = null;
    public EditText edtCodePage = null;
    public TextView txtTips = null;
    /**
     * Raw list that onCreate replaces with printerService.getPrinterList(); it stays empty if that
     * call throws.
     */
    public ArrayList printerModelList = new ArrayList();
    /**
     * 1 selects the cash printer and 2 the kitchen printer; it stays 0 when the intent has no
     * extras, and then both click handlers and the field prefill in onCreate do nothing.
     */
    public int printerKey;

    /**
     * Reported by notifyObservers: this flag goes with channel 1 and mIsPrinterConnectedKitchen
     * goes with channel 2.
     */
    public boolean mIsPrinterConnected;
    public boolean mIsPrinterConnectedKitchen;

    public static final LoggerUtil logger = new LoggerUtil(Activity_Ethernet.class);
    public static Activity_Ethernet INSTANCE = null;

    /**
     * Each observer gets the cash flag with channel 1 when printerKey is 1; for any other key,
     * including 0, it gets the kitchen flag with channel 2.
     */
    public final void notifyObservers() {
        for (final PrinterConObserver observer : AppData.M_PRINTER_CON_OBSERVERS) {
            if(printerKey == 1)
            observer.onUserDataChanged(mIsPrinterConnected, 1);
            else
            observer.onUserDataChanged(mIsPrinterConnectedKitchen, 2);

        }
    }

    /**
     * Both printer keys behave the same: the screen closes only when MathKt.isClickEvent() returns
     * false, and any other key leaves it open.
     */
    public void onClickCancel(View v) {
        if (printerKey == 1) {
            if (!MathKt.isClickEvent()) {

                try {
                    finish();
                } catch (Exception e) {
                    Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickCancel " + e.getMessage());
                }
            } else return;
        } else if (printerKey == 2) {
            if (!MathKt.isClickEvent()) {

                try {
                    finish();
                } catch (Exception e) {
                    Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickCancel " + e.getMessage());
                }
            } else return;
        }
    }

    /**
     * The connection itself happens off the UI thread; this handler only saves the input, shows
     * the spinner and starts PrinterConnectThread.
     */
    public void onClickConnect(View v) {
        if (printerKey == 1) {
            if (!MathKt.isClickEvent()) {

                try {
                    // When a cash port was stored before, AppData.printerCash is replaced by a new
                    // EthernetPrinter and closeCash is called on it before the new input is taken.
                    if (!AppData.EthPrinterIpPortCash.isEmpty()) {
                        try {
                            // throws on an invalid stored port
                            int EthPrinterPortCash = Integer.parseInt(AppData.EthPrinterIpPortCash);
                            // If the stored port does not parse, the old printer is not closed,
                            // but the new input below is still saved.
                            AppData.printerCash = new EthernetPrinter();
                            AppData.printerCash.closeCash();
                        } catch (NumberFormatException nfe) {
                            Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickConnect " + nfe.getMessage());
                        }

                    }
                    String ip = edtIP.getText().toString().trim();
                    String port = edtPort.getText().toString().trim();
                    if (!ip.isEmpty()) {
                        AppData.EthPrinterIpAddressCash = ip;
                    }
                    if (!port.isEmpty()) {
                        AppData.EthPrinterIpPortCash = port;
                    }
                    AppData.EthPrinterCodePageCash = edtCodePage.getText().toString();
                    // An empty IP stops here with a toast, after the code page has been saved but
                    // before the spinner appears.
                    if (ip.isEmpty()) {
                        Toast.makeText(thisCon, R.string.activity_wifi_noIP, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pro_bar.setVisibility(View.VISIBLE);
                    // Mode 0 sends the thread down its cash path.
                    PrinterConnectThread printerConnectThread = new PrinterConnectThread(Activity_Ethernet.this, ip, port, 0);
                    printerConnectThread.start();
                } catch (Exception e) {
                    Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickConnect " + e.getMessage());
                    // Errors raised before the thread starts hide the spinner and show the
                    // connect-error text.
                    runOnUiThread(() -> {
                        pro_bar.setVisibility(View.GONE);
                        txtTips.setText(thisCon.getString(R.string.activity_main_connecterr));
                    });
                }
            } else return;
        } else if (printerKey == 2) {
            if (!MathKt.isClickEvent()) {

                try {
                    // The kitchen branch mirrors the cash branch, using the kitchen fields in
                    // AppData and mode 1.
                    if (!AppData.EthPrinterIpPortKitchen.isEmpty()) {
                        try {
                            // throws on an invalid stored port
                            int EthPrinterPortKitchen = Integer.parseInt(AppData.EthPrinterIpPortKitchen);
                            AppData.printerKitchen = new EthernetPrinter();
                            AppData.printerKitchen.closeKitchen();
                        } catch (NumberFormatException nfe) {
                            Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickConnect " + nfe.getMessage());
                        }

                    }
                    String ip = edtIP.getText().toString().trim();
                    String port = edtPort.getText().toString().trim();
                    if (!ip.isEmpty()) {
                        AppData.EthPrinterIpAddressKitchen = ip;
                    }
                    if (!port.isEmpty()) {
                        AppData.EthPrinterIpPortKitchen = port;
                    }
                    AppData.EthPrinterCodePageKitchen = edtCodePage.getText().toString();
                    if (ip.isEmpty()) {
                        Toast.makeText(thisCon, R.string.activity_wifi_noIP, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pro_bar.setVisibility(View.VISIBLE);
                    PrinterConnectThread printerConnectThread = new PrinterConnectThread(Activity_Ethernet.this, ip, port, 1);
                    printerConnectThread.start();
                } catch (Exception e) {
                    Log.d("HPRTSDKSample", "Activity_Ethernet --> onClickConnect " + e.getMessage());
                    runOnUiThread(() -> {
                        pro_bar.setVisibility(View.GONE);
                        txtTips.setText(thisCon.getString(R.string.activity_main_connecterr));
                    });
                }
            } else return;
        }
    }

    /**
     * Must run before any click handler, because it sets every field that onClickConnect and
     * PrinterConnectThread read.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = AppData.mainApplication.component;
        // Fails fast if the application's component is not yet built, because both services come
        // from it.
        Objects.requireNonNull(component);
        settingsService = ((DaggerAppComponent) component).getSettingsService();
        AppComponent component1 = AppData.mainApplication.component;
        Objects.requireNonNull(component1);
        printerService = (PrinterServiceImpl) ((DaggerAppComponent) component1).providegetPrinterServiceProvider.get();
        printerSelectionCloudHelper = new PrinterSelectionCloudHelper();
        // Picks the tablet layout when ScreenOrientationManager reports a tablet setup.
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            setContentView(R.layout.activity_wifi);
        } else {
            setContentView(R.layout.activity_wifi_tablet);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the "printerKey" extra is absent.
            printerKey = extras.getInt("printerKey");
        }

        // Both printer keys load the same printer list.
        if (printerKey == 1) {
            try {
                printerModelList = printerService.getPrinterList();
            } catch (Throwable e) {
                logger.recordException("onCreate", Util.getErrorMsg(e), e);
            }
        } else if (printerKey == 2) {
            try {
                printerModelList = printerService.getPrinterList();
            } catch (Throwable e) {
                logger.recordException("onCreate", Util.getErrorMsg(e), e);
            }
        }


        thisCon = getApplicationContext();
        edtIP = (EditText) findViewById(R.id.txtIPAddress);
        edtPort = (EditText) findViewById(R.id.wifiPort);
        edtCodePage = (EditText) findViewById(R.id.codePage);
        txtTips = (TextView) findViewById(R.id.txtTips);
        pro_bar = (ProgressBar) findViewById(R.id.pro_bar);
        TextView txtSystemIp = (TextView) findViewById(R.id.txtSystemIp);
        // Shows the device's own IP address from AppData next to the printer fields.
        txtSystemIp.setText(AppData.localIPAddress);
        String localIPAddress = txtSystemIp.getText().toString();

        // Prefills the fields with the values last kept in AppData for the chosen printer.
        if (printerKey == 1) {
            edtIP.setText(AppData.EthPrinterIpAddressCash);
            edtPort.setText(AppData.EthPrinterIpPortCash);
            edtCodePage.setText(AppData.EthPrinterCodePageCash);
        } else if (printerKey == 2) {
            edtIP.setText(AppData.EthPrinterIpAddressKitchen);
            edtPort.setText(AppData.EthPrinterIpPortKitchen);
            edtCodePage.setText(AppData.EthPrinterCodePageKitchen);
        }


        // PrinterConnectThread sends an empty Message to this handler when a connection succeeds,
        // so the handler has to exist before Connect can be used.
        handler = new WaiterUserActivity$6(this, 19);


    }

    public WaiterUserActivity$6 handler;

}
