package com.fenmeria.activity.mealmanagement;

import android.content.Intent;

import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.util.printer.EthernetPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenmeria.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** The meal screen's print button sends the meal's barcode as a CODE128 label to the network cash printer. */
@RunWith(AppTestRunner.class)
public class MealBarcodePrintTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private final String type = AppData.printerTypeCash;
    private final com.fenmeria.util.printer.Printer printer = AppData.printerCash;

    @After
    public void thePrinterAsItWas() {
        AppData.printerTypeCash = type;
        AppData.printerCash = printer;
    }

    @Test
    public void theMealsBarcodeReachesTheCashPrinter() throws Exception {
        ServerSocket printerPort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The login loads the printer settings; the cash printer is then set up as a network printer here.
        new LoginInteractor().initDefaultSettings(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        AppData.EthPrinterIpAddressCash = printerPort.getInetAddress().getHostAddress();
        AppData.EthPrinterIpPortCash = String.valueOf(printerPort.getLocalPort());
        AppData.printerTypeCash = "Ethernet Printer_Cash";
        AppData.printerCash = new EthernetPrinter();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, null, null, "8690001", 0.0, null, "cup",
                1, 0, "", 0, 0.0, 0, 1), LOCAL);
        Intent intent = new Intent(AppData.mainApplication, MealDetailActivity.class);
        intent.putExtra("mealId", meals.getMealId("Tea"));
        intent.putExtra("categoryId", categories.getId("Drinks"));
        MealDetailActivity screen = Robolectric.buildActivity(MealDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The printer answers from here on.
        CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            try {
                printerPort.setSoTimeout(3000);
                while (true) {
                    try (Socket s = printerPort.accept(); InputStream in = s.getInputStream()) {
                        in.transferTo(all);
                    } catch (java.net.SocketTimeoutException done) {
                        return all.toByteArray();
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        screen.imgPrintBarcode.performClick();
        AppData.printerCash.closeCash();

        String sent = new String(received.get(10, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        printerPort.close();
        assertTrue(sent.contains("\u001Dk\u0049\u00078690001"));
    }
}
