package com.fenmeria.util.printer;

import android.content.res.Resources;

import com.bupos.R;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderContentDetail;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ESC/POS command bytes sent to the receipt printers, and the text of the cash receipt and of the
 * kitchen ticket, laid out for a printer line of a given number of characters.
 */
public class Commands {

    /** Line feed. */
    public static final byte[] CTL_LF = {0x0a};

    /** ESC d 4: prints the buffer and feeds four lines, so the last line clears the cutter. */
    public static final byte[] ESC_d = {0x1b, 0x64, 0x04};

    /** ESC J 50: feeds the paper 50 dots. */
    public static final byte[] feed50 = {0x1b, 0x4a, 50};

    /** GS V 0: full cut. */
    public static final byte[] PAPER_FULL_CUT = {0x1d, 0x56, 0x00};

    /** GS V 1: partial cut. */
    public static final byte[] PAPER_PART_CUT = {0x1d, 0x56, 0x01};

    /** ESC p 0: a pulse on the cash drawer's pin 2. */
    public static final byte[] CD_KICK_2 = {0x1b, 0x70, 0x00, 0x19, (byte) 0xfa};

    /** ESC p 1: a pulse on the cash drawer's pin 5. */
    public static final byte[] CD_KICK_5 = {0x1b, 0x70, 0x01, 0x19, (byte) 0xfa};

    /** ESC ! 0: normal text. */
    public static final byte[] TXT_NORMAL = {0x1b, 0x21, 0x00};

    /** ESC ! 1: the small font (font B) through the print mode. */
    public static final byte[] TXT_SMALL = {0x1b, 0x21, 0x01};

    /** ESC ! 16: double height. */
    public static final byte[] TXT_2HEIGHT = {0x1b, 0x21, 0x10};

    /** ESC ! 32: double width. */
    public static final byte[] TXT_2WIDTH = {0x1b, 0x21, 0x20};

    /** ESC ! 48: double width and height. */
    public static final byte[] TXT_4SQUARE = {0x1b, 0x21, 0x30};

    /** ESC M 1: selects font B. */
    public static final byte[] TXT_FONT_BA = {0x1b, 0x4d, 0x01};

    /** ESC t 16: code page WPC1252. */
    public static final byte[] CHARCODE_PC1252 = {0x1b, 0x74, 0x10};

    private static final int MEAL = 1;

    /**
     * The cash receipt: business header (when set), date, order number and table, the delivery
     * customer, each line with its price, the totals and payments, and the printer message.
     */
    public StringBuilder createPrintDataForCashier(int printLength, List<?> orderItemDataList, Order order,
                                                   RestaurantData restaurantData, PocketOrder pocketOrder,
                                                   MealTableHistory mealTableHistory, MenuService menuService,
                                                   PropertyService propertyService) {
        int width = printLength > 0 ? printLength : 32;
        Resources resources = AppData.mainApplication.getResources();
        StringBuilder text = new StringBuilder();
        if (AppData.isPrintBusinessInfoCash) {
            appendBusinessInfo(text, restaurantData, width);
        }
        appendOrderHeader(text, resources, order, mealTableHistory, width);
        appendCustomer(text, resources, pocketOrder, width);
        text.append(separator(width));
        double subtotal = 0;
        for (Object item : orderItemDataList) {
            if (!(item instanceof OrderCartItem)) {
                continue;
            }
            OrderCartItem cartItem = (OrderCartItem) item;
            double lineTotal = cartItem.getTotalPrice();
            subtotal += lineTotal;
            String name = productName(cartItem, false);
            String quantity = Util.FormatDecimalForQuantity(cartItem.getQuantity());
            String total = Util.formatPriceWithCurrencySymbol(lineTotal);
            if ("false".equals(AppData.printerUseSingleLine)) {
                text.append(fit(name, width)).append('\n');
                text.append(leftRight("  " + quantity + " x "
                        + Util.FormatDecimal(cartItem.getUnitPrice() + cartItem.getUnitoptionPrice()), total, width));
            } else {
                text.append(leftRight(quantity + " x " + name, total, width));
            }
            appendContents(text, cartItem, width, true);
        }
        text.append(separator(width));
        if (order != null) {
            // The order is the stored one: its total, discount and tax in hundredths, its payments
            // in units (as the order service reads them).
            if (order.getDiscount() != null && order.getDiscount().getAmount() > 0) {
                text.append(leftRight(resources.getString(R.string.Subtotal),
                        Util.formatPriceWithCurrencySymbol(subtotal), width));
                text.append(leftRight(resources.getString(R.string.Discount),
                        "-" + Util.formatPriceWithCurrencySymbol(order.getDiscount().getAmount() / 100.0), width));
            }
            if (order.getTax() != null && order.getTax().getAmount() > 0) {
                String taxName = order.getTax().getTaxName();
                text.append(leftRight(taxName == null ? "" : taxName,
                        Util.formatPriceWithCurrencySymbol(order.getTax().getAmount() / 100.0), width));
            }
            text.append(leftRight(resources.getString(R.string.Total),
                    Util.formatPriceWithCurrencySymbol(order.getTotalAmount() / 100.0), width));
            if (order.getPaymentList() != null) {
                for (Order.Payment payment : order.getPaymentList()) {
                    String paymentType = payment.getPaymentType();
                    text.append(leftRight(paymentType == null ? "" : paymentType,
                            Util.formatPriceWithCurrencySymbol(payment.getAmount()), width));
                }
            }
            appendNote(text, order.getOrderNote(), width);
        } else {
            text.append(leftRight(resources.getString(R.string.Total), Util.formatPriceWithCurrencySymbol(subtotal), width));
        }
        if (AppData.printerMsg != null && !AppData.printerMsg.isEmpty()) {
            text.append(separator(width));
            for (String line : AppData.printerMsg.split("\n")) {
                text.append(AppData.isPrinterMessageCentered ? center(line, width) : fit(line, width)).append('\n');
            }
        }
        text.append('\n');
        return text;
    }

    /**
     * The kitchen ticket: business header (when set), date, order number and table, and each line
     * with its quantity, chosen options, menu products and note; no prices.
     */
    public StringBuilder createPrintDataForKitchen(int printLength, List<?> orderItemDataList, Order order,
                                                   RestaurantData restaurantData, MealTableHistory mealTableHistory,
                                                   MenuService menuService, PropertyService propertyService) {
        int width = printLength > 0 ? printLength : 32;
        Resources resources = AppData.mainApplication.getResources();
        StringBuilder text = new StringBuilder();
        if (AppData.isPrintBusinessInfoKitchen) {
            appendBusinessInfo(text, restaurantData, width);
        }
        appendOrderHeader(text, resources, order, mealTableHistory, width);
        text.append(separator(width));
        for (Object item : orderItemDataList) {
            if (!(item instanceof OrderCartItem)) {
                continue;
            }
            OrderCartItem cartItem = (OrderCartItem) item;
            text.append(fit(Util.FormatDecimalForQuantity(cartItem.getQuantity()) + " x "
                    + productName(cartItem, true), width)).append('\n');
            appendContents(text, cartItem, width, false);
        }
        text.append(separator(width));
        if (order != null) {
            appendNote(text, order.getOrderNote(), width);
        }
        text.append('\n');
        return text;
    }

    private static void appendBusinessInfo(StringBuilder text, RestaurantData restaurantData, int width) {
        if (restaurantData == null) {
            return;
        }
        for (String line : new String[]{restaurantData.getName(), restaurantData.getAdress(),
                restaurantData.getPhoneNumber()}) {
            if (line != null && !line.isEmpty()) {
                text.append(center(line, width)).append('\n');
            }
        }
        text.append(separator(width));
    }

    private static void appendOrderHeader(StringBuilder text, Resources resources, Order order,
                                          MealTableHistory mealTableHistory, int width) {
        Date date = order != null && order.getCreated() != null ? order.getCreated() : new Date();
        text.append(fit(resources.getString(R.string.Date) + ": "
                + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date), width)).append('\n');
        // A cart printed before it is stored (the pre-bill) has no number yet.
        long number = order == null ? -1 : order.getNewOrderNo() > 0 ? order.getNewOrderNo() : order.getId();
        if (number > 0) {
            text.append(fit("No: " + number, width)).append('\n');
        }
        if (mealTableHistory != null && mealTableHistory.getTableName() != null) {
            text.append(fit(resources.getString(R.string.table) + ": " + mealTableHistory.getTableName(), width)).append('\n');
        }
    }

    private static void appendCustomer(StringBuilder text, Resources resources, PocketOrder pocketOrder, int width) {
        if (pocketOrder == null || pocketOrder.getCustomerHistory() == null) {
            return;
        }
        text.append(separator(width));
        text.append(fit(pocketOrder.getCustomerHistory().getName(), width)).append('\n');
        if (pocketOrder.getCustomerAddressHistory() != null) {
            text.append(fit(pocketOrder.getCustomerAddressHistory().getPhone(), width)).append('\n');
            text.append(fit(pocketOrder.getCustomerAddressHistory().getAddress(), width)).append('\n');
        }
    }

    /**
     * The chosen options (with their price on the receipt) and the menu's products, indented.
     */
    private static void appendContents(StringBuilder text, OrderCartItem cartItem, int width, boolean withPrices) {
        OrderContentDetail detail = cartItem.getOrderContentDetail();
        if (detail != null && detail.getContentItems() != null) {
            for (OrderContentDetail.ContentItem contentItem : detail.getContentItems()) {
                for (OrderContentDetail.ContentItem.ContentOptions option : contentItem.getContentOptions()) {
                    String name = "  + " + option.getPropName();
                    if (withPrices && option.getPropPrice() != 0) {
                        text.append(leftRight(name, Util.FormatDecimal(option.getPropPrice() / 100.0), width));
                    } else {
                        text.append(fit(name, width)).append('\n');
                    }
                }
                for (OrderContentDetail.ContentItem.ContentProducts product : contentItem.getContentProducts()) {
                    if (product.getMeal() == null) {
                        continue;
                    }
                    String name = "  - " + product.getMeal().getMealName();
                    if (withPrices && product.getExtraPrice() != 0) {
                        text.append(leftRight(name, Util.FormatDecimal(product.getExtraPrice() / 100.0), width));
                    } else {
                        text.append(fit(name, width)).append('\n');
                    }
                }
            }
        }
        appendNote(text, cartItem.getProductNote(), width);
    }

    private static void appendNote(StringBuilder text, String note, int width) {
        if (note != null && !note.trim().isEmpty()) {
            text.append(fit("  * " + note.trim(), width)).append('\n');
        }
    }

    /**
     * A meal's name (its kitchen name on the kitchen ticket, when it has one) or a menu's name.
     */
    private static String productName(OrderCartItem cartItem, boolean kitchen) {
        if (cartItem.getOrderProduct() == null) {
            return "";
        }
        Object product = cartItem.getOrderProduct().getObject();
        if (cartItem.getOrderProduct().getType() == MEAL && product instanceof Meal) {
            Meal meal = (Meal) product;
            if (kitchen && meal.getKitchenName() != null && !meal.getKitchenName().trim().isEmpty()) {
                return meal.getKitchenName();
            }
            return meal.getMealName();
        }
        if (product instanceof Menu) {
            return ((Menu) product).getMenuName();
        }
        return String.valueOf(product);
    }

    private static String separator(int width) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < width; i++) {
            line.append('-');
        }
        return line.append('\n').toString();
    }

    private static String fit(String text, int width) {
        String value = text == null ? "" : text;
        return value.length() > width ? value.substring(0, width) : value;
    }

    private static String center(String text, int width) {
        String value = fit(text, width);
        int padding = (width - value.length()) / 2;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < padding; i++) {
            line.append(' ');
        }
        return line.append(value).toString();
    }

    /**
     * The left text and the right text on one line of the width, the left text cut to make room;
     * ends with a line feed.
     */
    static String leftRight(String left, String right, int width) {
        String rightText = right == null ? "" : right;
        int room = Math.max(width - rightText.length() - 1, 0);
        String leftText = fit(left, room);
        StringBuilder line = new StringBuilder(leftText);
        for (int i = leftText.length(); i < width - rightText.length(); i++) {
            line.append(' ');
        }
        return line.append(rightText).append('\n').toString();
    }
}
