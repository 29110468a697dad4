/*
 * Builds a courier notification for one order and hands it to the configured sending channel.
 * sendSMSCourier first calls inject to get the order, pocket order, meal, menu, restaurant data
 * and settings services from the application's Dagger component. It then reads the order, its item
 * rows, its payments and the pocket order's customer and address history, and formats them into
 * text pieces. Next it builds the courier page address from the restaurant domain and the user id,
 * asks DynamicLinkUtil to shorten it, and registers a listener that assembles and delivers the
 * final message once the short link arrives. SMSOption.NETGSM goes to SmsUtilResultListener, which
 * reaches back into this object for settingsService; SMSOption.WHATSAPP and SMSOption.DEVICE go to
 * SmsUtilShareListener.
 */
package com.fenmeria.util.courierutil;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.google.firebase.auth.FirebaseAuth;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.repositories.OnlineMarketRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.model.User;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.DynamicLinkUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service fields are null until inject runs. SmsUtilResultListener variant 0 reads
 * settingsService from the instance passed to it as owner, so that instance must already be
 * injected.
 */
public final class SmsUtil {
    public static final Logger log = LoggerFactory.getLogger(SmsUtil.class);
    /**
     * Static so that SmsUtilShareListener can record its encoding failures through the same logger
     * under the "sendSMSCourier" tag.
     */
    public static final LoggerUtil logger = new LoggerUtil(SmsUtil.class);
    public OrderService orderService;
    public PocketOrderServiceImpl pocketOrderService;
    public SettingsService settingsService;
    public RestaurantDataService restaurantDataService;
    public MealService mealService;
    public MenuService menuService;

    /**
     * Each lookup reads AppData.mainApplication.component again, and requireNonNull throws
     * NullPointerException if the component is not set yet. Calling inject again overwrites every
     * field with whatever the component returns at that moment.
     */
    public final void inject() {
        AppComponent component = AppData.mainApplication.component;
        orderService = Objects.requireNonNull(component).getOrderService();

        component = AppData.mainApplication.component;
        pocketOrderService = Objects.requireNonNull(component).getPocketOrderService();

        component = AppData.mainApplication.component;
        mealService = Objects.requireNonNull(component).getMealService();

        component = AppData.mainApplication.component;
        menuService = Objects.requireNonNull(component).getMenuService();

        component = AppData.mainApplication.component;
        restaurantDataService = Objects.requireNonNull(component).getRestaurantDataService();

        component = AppData.mainApplication.component;
        settingsService = Objects.requireNonNull(component).getSettingsService();
    }

    /**
     * Returns without sending in these cases: the courier user's phone is null or empty, no
     * Firebase user is signed in, or the order, its pocket order, or that pocket order's customer
     * or address history is missing. A ReposException from the service calls is logged and ends
     * the call; other exceptions propagate. The message is actually delivered later, in the
     * listener, after the link has been shortened.
     */
    public final void sendSMSCourier(FragmentActivity activity, User user, long orderId) {
        // Must come first, because every service used below is set here. The settingsService that
        // SmsUtilResultListener reads through this object is set here too.
        inject();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (user.getPhone() != null && !user.getPhone().equals("") && mAuth.getCurrentUser() != null) {
            try {
                Order order = orderService.getOrder(orderId);
                // The pocket order is looked up by the same order id. It is the only source used
                // here for the customer name, delivery address and customer phone.
                PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(orderId);
                if (order == null || pocketOrder == null) return;
                if (pocketOrder.getCustomerHistory() == null) return;
                if (pocketOrder.getCustomerAddressHistory() == null) return;
                String orderTotalstr = "";
                // Item rows are read even when the content section is off, because their count
                // still appears in the total line.
                ArrayList<Order.OrderItem> orderItemList = orderService.getOrderItemListByOrderId(orderId);
                StringBuilder msgOrderStr = new StringBuilder();
                // With useOrderContentCourierSMS off, msgOrderStr stays empty. The listeners check
                // the same flag and append it only when the flag is on.
                if (AppData.useOrderContentCourierSMS) {
                    msgOrderStr.append(LoginActivity.getStringResources().getString(R.string.pocketOrderdetail));
                    msgOrderStr.append(":").append("\n");
                    for (Order.OrderItem orderItem : orderItemList) {
                        String menuName = "";
                        String priceStr = "0.00";
                        double qty = 0.0;
                        // Items of type 1 are resolved as meals from meal history, and only their
                        // options are listed. Every other type is resolved as a menu from menu
                        // history, with both product choices and options listed.
                        if (orderItem.getType() != 1) {
                            MenuHistory menu = menuService.getMenuFromHistory(orderItem.getItemId(),
                                    orderItem.getItemHistoryId());
                            menuName = menu.getMenuName();
                            // The discount price is used whenever it is positive. The price is
                            // kept as text so it can be parsed for the line total and later shown
                            // with the currency code.
                            priceStr = menu.getDiscountPrice() > 0 ? String.valueOf(menu.getDiscountPrice()) : String.valueOf(menu.getPrice());
                            // Quantities are stored in thousandths, so 1500 becomes 1.5 and 1000
                            // becomes 1.0.
                            qty = orderItem.getQuantity() / 1000d;
                            StringBuilder extrasStr = new StringBuilder();
                            int iter = 0;
                            double extraPrice = 0.0;
                            // Remembers the group names already written for this item. It is
                            // shared by the product loop and the option loop, so each group header
                            // line starting with "  *" is printed only once per item, even when
                            // several choices belong to that group.
                            ArrayList<String> extraIdList = new ArrayList<>();
                            if (orderItem.getOrderItemOptionList() != null || orderItem.getOrderItemProductList() != null)
                                if ((orderItem.getOrderItemOptionList() != null && orderItem.getOrderItemOptionList().size() > 0) || (orderItem.getOrderItemProductList() != null && orderItem.getOrderItemProductList().size() > 0)) {
                                    // product extra prices are listed but not added to the item total
                                    if (orderItem.getOrderItemProductList() != null)
                                    for (Order.OrderItem.OrderItemProduct orderItemProduct : orderItem.getOrderItemProductList()) {
                                        String optionName = orderItemProduct.getPropItemName();
                                        if (!extraIdList.contains(optionName)) {
                                            extraIdList.add(optionName);
                                            extrasStr.append("  *").append(optionName).append("\n");
                                        }
                                        Meal meal = mealService.getMeal(orderItemProduct.getMealId());
                                        // The last product choice ends with a blank line that
                                        // separates the block from what follows; earlier choices
                                        // end with a single newline.
                                        if (iter == orderItem.getOrderItemProductList().size() - 1) {
                                            if (orderItemProduct.getExtraPrice() > 0.0) {
                                                // Product extra prices are stored in hundredths and
                                                // passed divided by 100, so 250 reaches
                                                // formatPriceWithCurrencySymbol as 2.5.
                                                extrasStr.append("     ->").append(meal.getMealName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemProduct.getExtraPrice() / 100d)).append(" )").append("\n\n");
                                            } else {
                                                extrasStr.append("     ->").append(meal.getMealName()).append("\n\n");
                                            }
                                        } else {
                                            if (orderItemProduct.getExtraPrice() > 0.0) {
                                                extrasStr.append("     ->").append(meal.getMealName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemProduct.getExtraPrice() / 100d)).append(" )").append("\n");
                                            } else {
                                                extrasStr.append("     ->").append(meal.getMealName()).append("\n");
                                            }
                                        }
                                        iter++;
                                    }
                                    // Reset so that the last-choice test in the option loop counts
                                    // from the start of the option list.
                                    iter = 0;
                                    if (orderItem.getOrderItemOptionList() != null)
                                    for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
                                        String optionName = orderItemOption.getPropItemName();
                                        if (!extraIdList.contains(optionName)) {
                                            extraIdList.add(optionName);
                                            extrasStr.append("  *").append(optionName).append("\n");
                                        }
                                        if (iter == orderItem.getOrderItemOptionList().size() - 1) {
                                            if (orderItemOption.getPropPrice() > 0.0) {
                                                // Option surcharges are in hundredths and scale with
                                                // quantity. A surcharge of 200 on a quantity of 1.5
                                                // adds 2.0 x 1.5 = 3.0 to the item total.
                                                extraPrice += orderItemOption.getPropPrice() / 100d * qty;
                                                extrasStr.append("     ->").append(orderItemOption.getPropName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemOption.getPropPrice() / 100d)).append(" )").append("\n\n");
                                            } else {
                                                extrasStr.append("     ->").append(orderItemOption.getPropName()).append("\n\n");
                                            }
                                        } else {
                                            if (orderItemOption.getPropPrice() > 0.0) {
                                                extraPrice += orderItemOption.getPropPrice() / 100d * qty;
                                                extrasStr.append("     ->").append(orderItemOption.getPropName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemOption.getPropPrice() / 100d)).append(" )").append("\n");
                                            } else {
                                                extrasStr.append("     ->").append(orderItemOption.getPropName()).append("\n");
                                            }
                                        }
                                        iter++;
                                    }
                                }
                            // Worked case: a price of 12.5 and a quantity of 1.5 give 18.75, and
                            // adding the 3.0 option surcharge above gives 21.75.
                            double totalPriceWOextra = Double.parseDouble(priceStr) * qty;
                            double totalPrice = totalPriceWOextra + extraPrice;
                            String priceWithCurrency = Util.FormatDecimal(totalPrice);
                            // The local symbol goes on the side set by isSymbolOnLeft. The
                            // currency code is then added on that same side, so a left-side layout
                            // reads code, symbol, amount.
                            if (AppData.isSymbolOnLeft) {
                                priceWithCurrency = AppData.symbollocale + " " + priceWithCurrency;
                            } else {
                                priceWithCurrency = priceWithCurrency + " " + AppData.symbollocale;
                            }
                            // Both branches prefix the unit price and the line total with the
                            // currency code in the same way. They differ only in whether the
                            // extras block follows the item line.
                            if (!extrasStr.toString().equals("")) {
                                priceStr = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceStr : priceStr + " " + AppData.currencyCode;
                                priceWithCurrency = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceWithCurrency : priceWithCurrency + " " + AppData.currencyCode;
                                // The item line reads: name, unit price in brackets, " x ",
                                // quantity, unit type name, colon, line total, then CRLF followed
                                // by the extras.
                                String menuDet = menuName +
                                        "(" + priceStr + ")" + " x " +
                                        Util.FormatDecimalForQuantity(qty) +
                                        " " + menu.getUnitTypeName() +
                                        " : " + priceWithCurrency + "\r\n" +
                                        extrasStr.toString();
                                msgOrderStr.append(menuDet);
                            } else {
                                priceStr = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceStr : priceStr + " " + AppData.currencyCode;
                                priceWithCurrency = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceWithCurrency : priceWithCurrency + " " + AppData.currencyCode;
                                String menuDet = menuName +
                                        "(" + priceStr + ")" + " x " +
                                        Util.FormatDecimalForQuantity(qty) +
                                        " " + menu.getUnitTypeName() +
                                        " : " + priceWithCurrency + "\r\n";
                                msgOrderStr.append(menuDet);
                            }
                        } else {
                            // Same layout as the menu branch, except that a meal item lists only
                            // its options and indents each choice with three spaces instead of
                            // five.
                            String mealInfo = "";
                            MealHistory meal = mealService.getMealFromHistory(orderItem.getItemId(),
                                    orderItem.getItemHistoryId());
                            mealInfo = meal.getMealName();
                            priceStr = meal.getDiscountPrice() > 0 ? String.valueOf(meal.getDiscountPrice()) : String.valueOf(meal.getPrice());
                            qty = orderItem.getQuantity() / 1000d;

                            StringBuilder extrasStr = new StringBuilder();
                            ArrayList<String> extraIdList = new ArrayList<>();
                            double extraPrice = 0.0;
                            int iter = 0;
                            if (orderItem.getOrderItemOptionList() != null)
                                if (orderItem.getOrderItemOptionList().size() > 0) {
                                    for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
                                        String optionName = orderItemOption.getPropItemName();
                                        if (!extraIdList.contains(optionName)) {
                                            extraIdList.add(optionName);
                                            extrasStr.append("  *").append(optionName).append("\n");
                                        }
                                        if (iter == orderItem.getOrderItemOptionList().size() - 1) {
                                            if (orderItemOption.getPropPrice() > 0.0) {
                                                extraPrice += orderItemOption.getPropPrice() / 100d * qty;
                                                extrasStr.append("   ->").append(orderItemOption.getPropName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemOption.getPropPrice() / 100d)).append(" )").append("\n\n");
                                            } else {
                                                extrasStr.append("   ->").append(orderItemOption.getPropName()).append("\n\n");
                                            }
                                        } else {
                                            if (orderItemOption.getPropPrice() > 0.0) {
                                                extraPrice += orderItemOption.getPropPrice() / 100d * qty;
                                                extrasStr.append("   ->").append(orderItemOption.getPropName()).append("( ").append(Util.formatPriceWithCurrencySymbol(orderItemOption.getPropPrice() / 100d)).append(" )").append("\n");
                                            } else {
                                                extrasStr.append("   ->").append(orderItemOption.getPropName()).append("\n");
                                            }
                                        }
                                        iter++;
                                    }
                                }
                            double totalPriceWOextra = qty * Double.parseDouble(priceStr);
                            double totalPrice = totalPriceWOextra + extraPrice;
                            String priceWithCurrency = Util.FormatDecimal(totalPrice);
                            if (AppData.isSymbolOnLeft) {
                                priceWithCurrency = AppData.symbollocale + " " + priceWithCurrency;
                            } else {
                                priceWithCurrency = priceWithCurrency + " " + AppData.symbollocale;
                            }
                            String mealDet = "";
                            if (!extrasStr.toString().equals("")) {
                                priceStr = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceStr : priceStr + " " + AppData.currencyCode;
                                priceWithCurrency = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceWithCurrency : priceWithCurrency + " " + AppData.currencyCode;
                                mealDet = mealInfo +
                                        "(" + priceStr + ")" + " x " +
                                        Util.FormatDecimalForQuantity(qty) +
                                        " " + meal.getUnitTypeName() +
                                        " : " + priceWithCurrency + "\r\n" +
                                        extrasStr.toString();
                                msgOrderStr.append(mealDet);
                            } else {
                                priceStr = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceStr : priceStr + " " + AppData.currencyCode;
                                priceWithCurrency = AppData.isSymbolOnLeft ? AppData.currencyCode + " " + priceWithCurrency : priceWithCurrency + " " + AppData.currencyCode;
                                mealDet = mealInfo +
                                        "(" + priceStr + ")" + " x " +
                                        Util.FormatDecimalForQuantity(qty) +
                                        " " + meal.getUnitTypeName() +
                                        " : " + priceWithCurrency + "\r\n";
                                msgOrderStr.append(mealDet);
                            }
                        }
                    }
                } else {
                    msgOrderStr.append("");
                }
                // Counts order item rows, not summed quantities. Three rows give "(3)" in the
                // total line, even if one row has a quantity of 2.
                String orderItemCount = String.valueOf(orderItemList.size());
                List<Order.Payment> orderPayment = null;
                // A payment lookup failure of any kind is logged, and the message still goes out,
                // just without the payment line.
                try {
                    orderPayment = orderService.getOrderPaymentList(orderId);
                } catch (Throwable t) {
                    String errorMessage = Util.getErrorMsg(t);
                    logger.recordException("sendSMSCourier", errorMessage, t);
                }
                StringBuilder orderPaymentBuff = new StringBuilder();
                if (orderPayment != null) {
                    orderPaymentBuff.append(LoginActivity.getStringResources().getString(R.string.paymentTypeSelected)).append(": ");
                    int iter = 0;
                    // Payment types are joined with commas and no trailing comma, so two payments
                    // A and B give "A,B" after the label.
                    for (Order.Payment payment : orderPayment) {
                        iter++;
                        if (iter == orderPayment.size()) {
                            orderPaymentBuff.append(payment.getPaymentType());
                        } else {
                            orderPaymentBuff.append(payment.getPaymentType()).append(",");
                        }
                    }
                }
                // The order total is stored in hundredths, so 4550 becomes 45.5 before
                // Util.FormatDecimal. The total line then puts the local symbol before or after
                // the amount according to isSymbolOnLeft.
                orderTotalstr = Util.FormatDecimal(order.getTotalAmount() / 100d);
                orderTotalstr = AppData.isSymbolOnLeft ? LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "(" + orderItemCount + ") :" + AppData.symbollocale + " " + orderTotalstr + "\r\n" : LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "(" + orderItemCount + ") :" + orderTotalstr + " " + AppData.symbollocale + "\r\n";
                Objects.requireNonNull(mAuth.getCurrentUser()).getEmail();
                String onlineSpecificUrl;
                if (AppData.isDevUser) {
                    if (Objects.equals("buposPlay", Constants.FlavorType.BUPOS.getDescription()) || Objects.equals("buposPlay", Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        onlineSpecificUrl = "https://" + AppData.onlinerestaurantDomain.replace(OnlineMarketRepository.shopDomainSuffix(), "").replace("www.", "") + ".dev" + OnlineMarketRepository.shopDomainSuffix() + "/courier/" + user.getId();
                    } else {
                        onlineSpecificUrl = "https://" + AppData.onlinerestaurantDomain.replace(".storefront.example", "").replace("www.", "") + ".dev.storefront.example/courier/" + user.getId();
                    }
                } else {
                    onlineSpecificUrl = "https://" + AppData.onlinerestaurantDomain.replace("www.", "") + "/courier/" + user.getId();
                }
                // A missing address or phone on the address history becomes an empty string, so
                // the message can still be built.
                String orderCustomerAddress = "";
                if (pocketOrder.getCustomerAddressHistory().getAddress() != null) {
                    orderCustomerAddress = pocketOrder.getCustomerAddressHistory().getAddress();
                }
                String orderCustomerPhone = "";
                if (pocketOrder.getCustomerAddressHistory().getPhone() != null) {
                    orderCustomerPhone = pocketOrder.getCustomerAddressHistory().getPhone();
                }
                // Only the restaurant name is taken from this data, and it becomes the closing
                // line of the message.
                RestaurantData restaurantData = restaurantDataService.getData();

                String customerNameStr = "";
                if (pocketOrder.getCustomerHistory() != null) {
                    customerNameStr = pocketOrder.getCustomerHistory().getName();
                }
                String storeNameStr = restaurantData.getName();
                // Any option other than these three sends nothing. In each case the short link is
                // requested and a listener is attached to receive it. The StringBuilders are
                // handed over by reference and are read when onResult runs.
                if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.getCode()) {
                    DynamicLinkUtil dynamicLinkUtil = new DynamicLinkUtil();
                    dynamicLinkUtil.createShortLink(onlineSpecificUrl);
                    DynamicLinkUtil finalDynamicLinkUtil2 = dynamicLinkUtil;
                    // Variant 0 of SmsUtilResultListener casts its owner back to SmsUtil, so this
                    // instance must be the one passed.
                    finalDynamicLinkUtil2.setOnResultListener(new SmsUtilResultListener(this, user, customerNameStr, orderCustomerPhone, orderCustomerAddress, msgOrderStr, orderTotalstr, orderPaymentBuff, storeNameStr, activity, 0));
                } else if (AppData.selectedSmsOption == Constants.SMSOption.WHATSAPP.getCode()) {
                    DynamicLinkUtil dynamicLinkUtil = new DynamicLinkUtil();
                    dynamicLinkUtil.createShortLink(onlineSpecificUrl);
                    DynamicLinkUtil finalDynamicLinkUtil1 = dynamicLinkUtil;
                    // Variant 0 of the share listener opens a WhatsApp chat with the message.
                    finalDynamicLinkUtil1.setOnResultListener(new SmsUtilShareListener(user, customerNameStr, orderCustomerPhone, orderCustomerAddress, msgOrderStr, orderTotalstr, orderPaymentBuff, storeNameStr, activity, 0));
                } else if (AppData.selectedSmsOption == Constants.SMSOption.DEVICE.getCode()) {
                    DynamicLinkUtil dynamicLinkUtil = new DynamicLinkUtil();
                    dynamicLinkUtil.createShortLink(onlineSpecificUrl);
                    DynamicLinkUtil finalDynamicLinkUtil = dynamicLinkUtil;
                    // Variant 1 takes the share listener's default branch, which opens the device
                    // SMS app.
                    finalDynamicLinkUtil.setOnResultListener(new SmsUtilShareListener(user, customerNameStr, orderCustomerPhone, orderCustomerAddress, msgOrderStr, orderTotalstr, orderPaymentBuff, storeNameStr, activity, 1));
                }
            } catch (ReposException e) {
                // Only repository errors are caught here. They are recorded under the
                // "sendSMSCourier" tag, and no message is sent.
                String errorMessage = Util.getErrorMsg(e);
                logger.recordException("sendSMSCourier", errorMessage, e);
            }
        }
    }
}
