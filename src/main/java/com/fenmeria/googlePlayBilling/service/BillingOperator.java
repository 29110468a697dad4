package com.fenmeria.googlePlayBilling.service;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenmeria.adminObservers.ServiceBillingObserver;
import com.fenmeria.googlePlayBilling.model.BillingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for the Google Play billing operator (store connection, subscription products,
 * purchase flow). No store is reached here: the connection never comes up, no product is
 * offered and nothing is bought, so every subscription stays unpaid.
 */
public class BillingOperator {

    private static final String NOT_AVAILABLE = "Billing is not available";

    private static final List<ServiceBillingObserver> observers = new ArrayList<>();

    private final Activity activity;

    /** A billing call's outcome: whether it failed, its result and the store's message. */
    public static class Response<T> {
        public Boolean errorOccured;
        public T result;
        public String message;

        public Response(Boolean errorOccured, T result, String message) {
            this.errorOccured = errorOccured;
            this.result = result;
            this.message = message;
        }
    }

    public BillingOperator(Activity activity) {
        this.activity = activity;
    }

    public static BillingOperator getBillingOperatorInstance(Context context, Activity activity) {
        return new BillingOperator(activity);
    }

    /** Screens told when the billing connection changes; it never comes up here. */
    public static void registerObserver(ServiceBillingObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** An acknowledged purchase; none is made here, so there is nothing to record. */
    public static void onPurchaseAcknowledged(Purchase purchase, Activity activity, Object subscriptionManagementService, BillingResult result) {
    }

    /** Connecting to the store: never connected (result false). */
    public Future<Response<Boolean>> startBillingClientConnection(Context context, Activity plansActivity) {
        return CompletableFuture.completedFuture(new Response<>(false, false, NOT_AVAILABLE));
    }

    /** The admin subscription products: none offered. */
    public Future<Response<List<BillingProduct>>> getBillingProductList() {
        return CompletableFuture.completedFuture(new Response<>(false, Collections.<BillingProduct>emptyList(), NOT_AVAILABLE));
    }

    /** The waiter subscription products: none offered. */
    public Future<Response<List<BillingProduct>>> getBillingWaiterProductList() {
        return CompletableFuture.completedFuture(new Response<>(false, Collections.<BillingProduct>emptyList(), NOT_AVAILABLE));
    }

    /** The subscription products with the given ids: none offered. */
    public List<BillingProduct> querySubscriptionProducts(List<String> productIds) {
        return Collections.emptyList();
    }

    /** Starting a purchase: fails, nothing is bought. */
    public Future<Response<Boolean>> launchFlowParam(Activity activity, BillingProduct product, int offerIndex) {
        return CompletableFuture.completedFuture(new Response<>(true, false, NOT_AVAILABLE));
    }
}
