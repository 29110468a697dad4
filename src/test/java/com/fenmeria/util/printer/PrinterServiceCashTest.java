/*
 * Points the cash printer settings in AppData at a loopback socket, prints a one-meal receipt
 * through PrinterServiceCash on an EthernetPrinter, and collects every byte that reached the
 * socket. A background task accepts connections and appends each one's bytes until no connection
 * arrives for three seconds. Closing the printer's connection after printing therefore lets the
 * collection finish. The tests then look for the meal name, the totals and the drawer kick
 * commands in those bytes.
 */
package com.fenmeria.util.printer;

import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Order;
import com.fenmeria.model.RestaurantData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cash printer is a network printer: a socket on this machine that keeps the bytes it gets. */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceCashTest {

    private ServerSocket printerPort;
    /**
     * Completes with all the bytes received once the socket has been idle for three seconds.
     */
    private CompletableFuture<byte[]> received;

    @Before
    public void printerListens() throws Exception {
        printerPort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Runs on the common pool, so accepting goes on while the test thread prints.
        received = CompletableFuture.supplyAsync(() -> {
            // connectCash is called more than once (on creation and per job); the last connection gets the receipt
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            try {
                // An accept that waits 3000 ms without a connection ends the collection through
                // the timeout below.
                printerPort.setSoTimeout(3000);
                while (true) {
                    try (Socket s = printerPort.accept(); InputStream in = s.getInputStream()) {
                        // Reads until the sender closes its side, so each connection must end
                        // before the next accept.
                        in.transferTo(all);
                    } catch (java.net.SocketTimeoutException done) {
                        return all.toByteArray();
                    }
                }
            } catch (Exception e) {
                // The supplyAsync lambda cannot throw checked exceptions, so failures are rethrown
                // unchecked and surface from get.
                throw new RuntimeException(e);
            }
        });
        // The host and port that the cash EthernetPrinter connects to.
        AppData.EthPrinterIpAddressCash = printerPort.getInetAddress().getHostAddress();
        AppData.EthPrinterIpPortCash = String.valueOf(printerPort.getLocalPort());
        AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.TR.getDescription();
        AppData.printFontSizeCash = "TXT_NORMAL";
        AppData.isDoublePrintCash = false;
        AppData.isTableOrder = false;
    }

    @After
    public void close() throws Exception {
        // Closes the listening socket so the next test gets a fresh one.
        printerPort.close();
    }

    private static Order paidOrder(long paymentType) {
        // as the order service reads it back: the total in hundredths, the payments in units
        Order order = new Order();
        // 4500 hundredths is the 45.00 that the receipt must show after Toplam.
        order.setTotalAmount(4500.0);
        List<Order.Payment> payments = new ArrayList<>();
        // One payment of 45.0 of the type under test.
        payments.add(new Order.Payment(1, 7, paymentType, 45.0, "kasa"));
        order.setPaymentList(payments);
        return order;
    }

    private static LinkedList<Object> items() {
        Meal meal = new Meal();
        meal.setMealName("Mercimek Corbasi");
        OrderProduct product = new OrderProduct();
        product.setType(1);
        product.setObject(meal);
        OrderCartItem item = new OrderCartItem();
        item.setOrderProduct(product);
        item.setQuantity(3);
        // 3 × 15.0 = 45.0, matching the order total.
        item.setUnitPrice(15.0);
        item.setTotalPrice(45.0);
        LinkedList<Object> list = new LinkedList<>();
        list.add(item);
        return list;
    }

    private byte[] printAndCollect(EthernetPrinter printer, Order order) throws Exception {
        PrinterServiceCash service = new PrinterServiceCash(printer);
        service.printOrder(items(), System.currentTimeMillis(), order, new RestaurantData(), null, null, null, null);
        // Closing ends the last connection, which lets the reader's transferTo return.
        printer.closeCash();
        // Waits at most 10 seconds, well above the three-second idle timeout that ends the
        // collection.
        return received.get(10, TimeUnit.SECONDS);
    }

    /**
     * A plain byte search that tries each start where part still fits and returns true at the
     * first full match; an empty part matches at start 0. For example, data {1,2,3} with part
     * {2,3} matches at index 1.
     */
    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    @Test
    public void aCashPaidReceiptReachesThePrinterAndKicksTheDrawerWhenSetForCashOnly() throws Exception {
        // With this option, only a cash payment should open the drawer.
        AppData.cashDrawerOption = "Cash Drawer Enable For Only Cash Payment";
        byte[] bytes = printAndCollect(new EthernetPrinter(), paidOrder(Constants.PaymentTypeCode.CASH.getCode()));

        // IBM857 is the Java name of the PC857 Turkish code page the receipt is read in.
        String text = new String(bytes, "IBM857");
        assertTrue(text.contains("Mercimek Corbasi"));
        // (?s) lets .* cross line breaks, so Toplam 45.00 must come before Nakit 45.00, each label
        // followed by one or more spaces.
        assertTrue(text, text.matches("(?s).*Toplam +45\\.00.*Nakit +45\\.00.*"));
        assertTrue(contains(bytes, Commands.TXT_NORMAL));
        assertTrue(contains(bytes, Commands.CD_KICK_2));
        assertTrue(contains(bytes, Commands.CD_KICK_5));
    }

    @Test
    public void anAzerbaijaniReceiptLineKeepsItsLettersInTheTurkishCodePage() throws Exception {
        AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.AZ.getDescription();
        // Encoding with change2PC857 and decoding as IBM857 must give back the same text.
        assertEquals("Toyuq Şiş, Çay", new String(PrinterServiceCash.change2PC857("Toyuq Şiş, Çay"), "IBM857"));
    }

    @Test
    public void aCardPaymentLeavesTheDrawerShutWhenItOpensForCashOnly() throws Exception {
        AppData.cashDrawerOption = "Cash Drawer Enable For Only Cash Payment";
        byte[] bytes = printAndCollect(new EthernetPrinter(), paidOrder(Constants.PaymentTypeCode.CREDIT_CARD.getCode()));

        // ISO_8859_1 maps every byte to one character, so the ASCII meal name is found whatever
        // code page the rest uses.
        assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("Mercimek Corbasi"));
        // Neither drawer kick appears for a card payment.
        assertFalse(contains(bytes, Commands.CD_KICK_2));
        assertFalse(contains(bytes, Commands.CD_KICK_5));
    }
}
