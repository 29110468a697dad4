package com.fenmeria.activity.kitchen;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.services.SettingsService;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of one order from the cloud copy of the ORDER table
 * (VERSION / USERS / (master mail) / DB_TABLES / ORDER / (order id)), where the cash register
 * writes each order with its item list.
 */
public class KitchenOrderItemFirebaseRepository {
    public static final Logger log = LoggerFactory.getLogger(KitchenOrderItemFirebaseRepository.class);

    /** Gets the items of one order, or the reason they could not be read. */
    public interface OrderItemListListener {
        void onSuccess(List<Order.OrderItem> items);

        void onError(Exception error);
    }

    private final SettingsService settingsService;

    public KitchenOrderItemFirebaseRepository(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    /**
     * Calls the listener once: with the order's items (an empty list when the order has none or
     * its document is missing), or with the error of the read. Without a master mail the read
     * fails at once.
     */
    public void getOrderItemListFB(long orderId, OrderItemListListener listener) {
        String masterMail = settingsService.getValue("mastermail");
        if (masterMail == null || masterMail.isEmpty()) {
            listener.onError(new IllegalStateException("no master mail for the cloud tables"));
            return;
        }
        try {
            FirebaseFirestore.getInstance()
                    .collection(Constants.FireStoreCollections.VERSION.getDescription())
                    .document(Constants.FireStoreCollections.USERS.getDescription())
                    .collection(masterMail)
                    .document(Constants.FireStoreCollections.DB_TABLES.getDescription())
                    .collection(Constants.TableName.ORDER.getDescription())
                    .document(String.valueOf(orderId))
                    .get()
                    .addOnSuccessListener(snapshot -> listener.onSuccess(readItems(snapshot)))
                    .addOnFailureListener(listener::onError);
        } catch (Exception e) {
            log.error("getOrderItemListFB error. " + e.getMessage(), e);
            listener.onError(e);
        }
    }

    private static List<Order.OrderItem> readItems(DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            return new ArrayList<>();
        }
        Order order = snapshot.toObject(Order.class);
        if (order == null || order.getOrderItemList() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(order.getOrderItemList());
    }
}
