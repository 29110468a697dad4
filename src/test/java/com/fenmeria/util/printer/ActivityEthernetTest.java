/*
 * Drives the network printer setup screen for printer code 1, using listening sockets on the
 * loopback address as printers. The screen connects on a background thread and shows pro_bar while
 * it does. It then either reports a connection error in txtTips, or stores the printer, writes the
 * cash printer settings and finishes. Each test fills the fields, clicks connect and polls until
 * the bar hides.
 */
package com.fenmeria.util.printer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PrinterModel;
import com.fenmeria.model.PrinterSelectionModel;
import com.fenmeria.model.User;
import com.fenmeria.services.PrinterSelectionServiceImpl;
import com.fenmeria.services.PrinterServiceImpl;
import com.fenmeria.services.SettingsServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting up the cash printer as a network printer: the address is tried, then kept and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEthernetTest {

    /**
     * Clears the cash printer values in AppData and signs in a cashier with id 3, whose printer
     * selection the first test looks up.
     */
    private static Activity_Ethernet open() throws InterruptedException {
        // a click within 600 ms of the one before is dropped as a double click
        Thread.sleep(700);
        AppData.EthPrinterIpAddressCash = "";
        AppData.EthPrinterIpPortCash = "";
        AppData.EthPrinterCodePageCash = "";
        User cashier = new User();
        cashier.setId(3);
        AppData.user = cashier;
        // printerKey 1 is the code under which the stored printer is later read with
        // getPrinterWithCode(1).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Ethernet.class).putExtra("printerKey", 1);
        return Robolectric.buildActivity(Activity_Ethernet.class, intent).setup().get();
    }

    private static void waitFor(Activity_Ethernet screen) throws InterruptedException {
        // Polls at most 100 times, 50 ms each (about five seconds), and stops once the bar is no
        // longer visible; the real sleep gives the connect thread time, and idling the looper runs
        // what it posted.
        for (int i = 0; i < 100 && screen.pro_bar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void aPrinterThatAnswersIsStoredAsTheCashPrinterOfThisDevice() throws Exception {
        // Port 0 takes any free loopback port; the socket only has to listen, since the screen
        // just opens a connection to it.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Activity_Ethernet screen = open();
            screen.edtIP.setText(printer.getInetAddress().getHostAddress());
            screen.edtPort.setText(String.valueOf(printer.getLocalPort()));
            // Kept as given and checked back as the stored setting type.
            screen.edtCodePage.setText("39");
            screen.findViewById(R.id.btnEthernetConnect).performClick();
            waitFor(screen);

            assertTrue(screen.mIsPrinterConnected);
            assertTrue(screen.isFinishing());
            PrinterModel stored = new PrinterServiceImpl().getPrinterWithCode(1);
            assertEquals(printer.getInetAddress().getHostAddress(), stored.getPrinterIp());
            assertEquals(printer.getLocalPort(), stored.getPrinterPort());
            assertEquals("39", stored.getSettingType());
            // the connect thread stores the settings after it has reported the connection
            PrinterSelectionServiceImpl selections = new PrinterSelectionServiceImpl();
            // Polls for at most about five seconds until user 3's cash selection appears.
            for (int i = 0; i < 100 && selections.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), 3) == null; i++) {
                Thread.sleep(50);
            }
            SettingsServiceImpl settings = new SettingsServiceImpl();
            assertEquals("Ethernet Printer_Cash", settings.getValue("PRINTER_TYPE_CASH"));
            assertEquals(printer.getInetAddress().getHostAddress(), settings.getValue("ETH_PRINTER_IP_ADDR_CASH"));
            assertEquals(String.valueOf(printer.getLocalPort()), settings.getValue("ETH_PRINTER_IP_PORT_CASH"));
            assertEquals("39", settings.getValue("ETH_PRINTER_CODE_PAGE_CASH"));
            PrinterSelectionModel selection = selections.getSelectionByUserIdAndType(Constants.PrinterType.CASH.getCode(), 3);
            assertEquals("Ethernet Printer_Cash", selection.getSelectedPrinterType());
            // A network printer records no connected device id.
            assertEquals("", selection.getConnectedDeviceId());
        }
    }

    @Test
    public void aMistypedPortCanBeCorrectedAndThePrinterThenConnects() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Activity_Ethernet screen = open();
            screen.edtIP.setText(printer.getInetAddress().getHostAddress());
            // The port text contains letters, so it is not a valid number and the first attempt
            // reports the connection error.
            screen.edtPort.setText("91OO");
            screen.findViewById(R.id.btnEthernetConnect).performClick();
            waitFor(screen);
            assertEquals(screen.getString(R.string.activity_main_connecterr), screen.txtTips.getText().toString());

            // Waits past the double-click window so the second click is not dropped.
            Thread.sleep(700);
            screen.edtPort.setText(String.valueOf(printer.getLocalPort()));
            screen.findViewById(R.id.btnEthernetConnect).performClick();
            waitFor(screen);

            assertTrue(screen.mIsPrinterConnected);
            // The corrected port is also copied into AppData.
            assertEquals(String.valueOf(printer.getLocalPort()), AppData.EthPrinterIpPortCash);
        }
    }

    @Test
    public void aPrinterThatDoesNotAnswerShowsTheConnectionErrorAndNothingIsStored() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a port that was free a moment ago, so nothing
        // listens on it when the screen connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Activity_Ethernet screen = open();
        screen.edtIP.setText("127.0.0.1");
        screen.edtPort.setText(String.valueOf(closedPort));
        screen.findViewById(R.id.btnEthernetConnect).performClick();
        waitFor(screen);

        assertEquals(screen.getString(R.string.activity_main_connecterr), screen.txtTips.getText().toString());
        // The printer type setting was never written.
        assertNull(new SettingsServiceImpl().getValue("PRINTER_TYPE_CASH"));
    }
}
