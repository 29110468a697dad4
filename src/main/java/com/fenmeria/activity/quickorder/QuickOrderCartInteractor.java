package com.fenmeria.activity.quickorder;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;

import java.util.List;

/**
 * Changes the quick-order cart (AppData.ORDER_CART_ITEM_LIST): adds products, merges a product
 * with an equal line, applies quantities and ikram/zayi, and keeps AppData.price up to date.
 * A line's quantity holds everything ordered; mainquantity is what is paid for, that is the
 * quantity without ikram (free) and zayi (waste).
 */
public final class QuickOrderCartInteractor {

    /**
     * Adds the item's quantity to an equal line (same product, same content) or puts the item at
     * the top of the cart and renumbers the positions. Returns the line that now holds it.
     */
    public static OrderCartItem mergeSameItems(OrderCartItem cartItem) {
        for (OrderCartItem item : AppData.ORDER_CART_ITEM_LIST) {
            if (item != cartItem && isSameProduct(item, cartItem)) {
                double quantity = item.getQuantity() + cartItem.getQuantity();
                setQuantity(item, quantity);
                return item;
            }
        }
        if (!AppData.ORDER_CART_ITEM_LIST.contains(cartItem)) {
            AppData.ORDER_CART_ITEM_LIST.add(0, cartItem);
        }
        for (int i = 0; i < AppData.ORDER_CART_ITEM_LIST.size(); i++) {
            AppData.ORDER_CART_ITEM_LIST.get(i).setPosition(i);
        }
        return cartItem;
    }

    /** AppData.price: the sum of the lines that are paid for. */
    public static void getTotalPrice() {
        QuickOrderInteractor.Companion.getTotalPrice();
    }

    private static boolean isSameProduct(OrderCartItem a, OrderCartItem b) {
        if (a.getOrderProduct().getType() != b.getOrderProduct().getType()) {
            return false;
        }
        if (a.getOrderProduct().getType() == 1) {
            if (((Meal) a.getOrderProduct().getObject()).getId() != ((Meal) b.getOrderProduct().getObject()).getId()) {
                return false;
            }
        } else if (((Menu) a.getOrderProduct().getObject()).getMenuId() != ((Menu) b.getOrderProduct().getObject()).getMenuId()) {
            return false;
        }
        if (a.getIkramquantity() > 0 || a.getZayiquantity() > 0) {
            return false;
        }
        return sameContent(a.getOrderContentDetail(), b.getOrderContentDetail());
    }

    private static boolean sameContent(OrderContentDetail a, OrderContentDetail b) {
        List<OrderContentDetail.ContentItem> itemsA = a == null ? null : a.getContentItems();
        List<OrderContentDetail.ContentItem> itemsB = b == null ? null : b.getContentItems();
        int sizeA = itemsA == null ? 0 : itemsA.size();
        int sizeB = itemsB == null ? 0 : itemsB.size();
        if (sizeA != sizeB) {
            return false;
        }
        for (int i = 0; i < sizeA; i++) {
            OrderContentDetail.ContentItem ca = itemsA.get(i);
            OrderContentDetail.ContentItem cb = itemsB.get(i);
            if (ca.getItemId() != cb.getItemId()) {
                return false;
            }
            boolean noOptions = (ca.getContentOptions() == null || ca.getContentOptions().isEmpty())
                    && (cb.getContentOptions() == null || cb.getContentOptions().isEmpty());
            if (!noOptions && !QuickOrderInteractor.Companion.isOptionsSame(ca.getContentOptions(), cb.getContentOptions())) {
                return false;
            }
            int productsA = ca.getContentProducts() == null ? 0 : ca.getContentProducts().size();
            int productsB = cb.getContentProducts() == null ? 0 : cb.getContentProducts().size();
            if (productsA != productsB) {
                return false;
            }
            for (int j = 0; j < productsA; j++) {
                if (ca.getContentProducts().get(j).getMeal().getId() != cb.getContentProducts().get(j).getMeal().getId()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The quantity and the totals of a line; ikram and zayi stay. */
    static void setQuantity(OrderCartItem item, double quantity) {
        item.setQuantity(quantity);
        item.setTotalquantity(quantity);
        item.setMainquantity(quantity - item.getIkramquantity() - item.getZayiquantity());
        item.setTotalPrice(item.getUnitPrice() * quantity);
        item.setTotaldiscountPrice(item.getUnitdiscountPrice() * quantity);
    }

    /** A picked product goes into the cart and becomes the picked line. */
    public OrderCartItem addItem(OrderCartItem orderCartItem) {
        if (AppData.selectedNumCount > 0) {
            setQuantity(orderCartItem, AppData.selectedNumCount);
            AppData.selectedNumCount = -1.0;
        }
        OrderCartItem merged = mergeSameItems(orderCartItem);
        AppData.selectedItemToAddCart = merged;
        AppData.selectedItemFromCart = null;
        getTotalPrice();
        return merged;
    }

    /**
     * The keypad quantity replaces the line's quantity. Ikram and zayi are reset, as the cashier
     * is warned before.
     */
    public OrderCartItem numeratorProcess(OrderCartItem orderCartItem, double quantity) {
        orderCartItem.setIkramquantity(0.0);
        orderCartItem.setZayiquantity(0.0);
        setQuantity(orderCartItem, quantity);
        OrderCartItem line = orderCartItem;
        if (!AppData.ORDER_CART_ITEM_LIST.contains(orderCartItem)) {
            line = mergeSameItems(orderCartItem);
        }
        getTotalPrice();
        return line;
    }

    /** One more or one less; a line that reaches zero leaves the cart. */
    public OrderCartItem changeQuantity(OrderCartItem orderCartItem, double delta) {
        double quantity = orderCartItem.getQuantity() + delta;
        if (quantity <= 0 || quantity - orderCartItem.getIkramquantity() - orderCartItem.getZayiquantity() < 0) {
            AppData.ORDER_CART_ITEM_LIST.remove(orderCartItem);
            if (AppData.selectedItemFromCart == orderCartItem) {
                AppData.selectedItemFromCart = null;
            }
            if (AppData.selectedItemToAddCart == orderCartItem) {
                AppData.selectedItemToAddCart = null;
            }
            for (int i = 0; i < AppData.ORDER_CART_ITEM_LIST.size(); i++) {
                AppData.ORDER_CART_ITEM_LIST.get(i).setPosition(i);
            }
            getTotalPrice();
            return null;
        }
        setQuantity(orderCartItem, quantity);
        getTotalPrice();
        return orderCartItem;
    }

    /** The line's ikram and zayi quantities; what is left is paid for. */
    public void setIkramZayi(OrderCartItem orderCartItem, double ikram, double zayi) {
        orderCartItem.setIkramquantity(ikram);
        orderCartItem.setZayiquantity(zayi);
        orderCartItem.setMainquantity(orderCartItem.getQuantity() - ikram - zayi);
        getTotalPrice();
    }
}
