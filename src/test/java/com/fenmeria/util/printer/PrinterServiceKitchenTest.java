/*
 * Prints a one-meal kitchen ticket through PrinterServiceKitchen on an EthernetPrinter, aimed
 * through AppData's kitchen settings at a loopback socket, then reads everything the socket
 * received. The tests check that the meal name decodes from IBM857. They also check that the font
 * size command bytes are among the received bytes and that the 1252 code page command bytes are
 * not.
 */
package com.fenmeria.util.printer;

import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Order;
import com.fenmeria.model.RestaurantData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A kitchen ticket goes to the kitchen's network printer (a socket on this machine). */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceKitchenTest {

    @Test
    public void theKitchenTicketReachesTheKitchenPrinterInItsFontSize() throws Exception {
        // Double height font with a quantity of 2.
        byte[] bytes = printTicket("Adana Kebap", "TXT_2HEIGHT", 2);
        assertTrue(new String(bytes, "IBM857").contains("Adana Kebap"));
        // Turning the bytes into hex text lets String.contains find the TXT_2HEIGHT command among
        // them.
        String hex = new java.math.BigInteger(1, bytes).toString(16);
        assertTrue(hex.contains(new java.math.BigInteger(1, Commands.TXT_2HEIGHT).toString(16)));
    }

    @Test
    public void aTurkishTicketWithUAndOtherTurkishLettersPrintsThemAll() throws Exception {
        // printEngCharsKitchen is cleared before printing, and the Turkish letters are then
        // expected back unchanged.
        AppData.printEngCharsKitchen = false;
        assertTrue(new String(printTicket("Tavuk Şiş Dürüm", "TXT_NORMAL", 1), "IBM857").contains("Tavuk Şiş Dürüm"));
    }

    @Test
    public void anAzerbaijaniTicketPrintsItsLettersInTheTurkishCodePage() throws Exception {
        AppData.printEngCharsKitchen = false;
        byte[] bytes = printTicket(Constants.PrinterCharsetOptionCode.AZ, "Toyuq Şiş, Çay, Süd", "TXT_NORMAL", 1);
        assertTrue(new String(bytes, "IBM857").contains("Toyuq Şiş, Çay, Süd"));
        String hex = new java.math.BigInteger(1, bytes).toString(16);
        // The AZ option must not switch the printer to the 1252 code page.
        assertFalse(hex.contains(new java.math.BigInteger(1, Commands.CHARCODE_PC1252).toString(16)));
    }

    /** Prints a kitchen ticket of one meal under the TR option and returns the bytes the kitchen's printer received. */
    private static byte[] printTicket(String mealName, String fontSize, int quantity) throws Exception {
        return printTicket(Constants.PrinterCharsetOptionCode.TR, mealName, fontSize, quantity);
    }

    private static byte[] printTicket(Constants.PrinterCharsetOptionCode charsetOption, String mealName, String fontSize,
            int quantity) throws Exception {
        // Port 0 takes a free loopback port; try-with-resources closes it once the ticket is
        // collected.
        try (ServerSocket kitchen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppData.EthPrinterIpAddressKitchen = kitchen.getInetAddress().getHostAddress();
            AppData.EthPrinterIpPortKitchen = String.valueOf(kitchen.getLocalPort());
            // The option is stored as its description string.
            AppData.charsetOptionKitchen = charsetOption.getDescription();
            AppData.printFontSizeKitchen = fontSize;
            AppData.isDoublePrintKitchen = false;

            Meal meal = new Meal();
            meal.setMealName(mealName);
            OrderProduct product = new OrderProduct();
            product.setType(1);
            product.setObject(meal);
            OrderCartItem item = new OrderCartItem();
            item.setOrderProduct(product);
            item.setQuantity(quantity);
            LinkedList<Object> items = new LinkedList<>();
            items.add(item);
            Order order = new Order();
            // An empty payment list for the ticket's order.
            order.setPaymentList(new ArrayList<>());

            EthernetPrinter printer = new EthernetPrinter();
            new PrinterServiceKitchen(printer).printOrder(items, System.currentTimeMillis(), order, new RestaurantData(),
                    null, null, null);
            // Closing ends the connection, so transferTo below reaches the end of the stream.
            printer.closeKitchen();

            // the service connects on creation; the bytes arrive over the last connection
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Collection stops once no connection arrives for 2000 ms.
            kitchen.setSoTimeout(2000);
            while (true) {
                try (Socket s = kitchen.accept(); InputStream in = s.getInputStream()) {
                    // Appends each connection's bytes in arrival order.
                    in.transferTo(all);
                } catch (SocketTimeoutException done) {
                    break;
                }
            }
            return all.toByteArray();
        }
    }
}
