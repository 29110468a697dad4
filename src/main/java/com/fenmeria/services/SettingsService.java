/*
 * Contract for the settings store: string values by key, order counters, and payment types and
 * sale taxes with cloud-synced writes. It also covers a cloud listener for taxes and a dialog that
 * picks how cloud data is fetched.
 */
package com.fenmeria.services;

import android.content.Context;

import com.fenmeria.cashObserver.CloudUserRefreshObserver;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.SaleTax;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

import kotlin.reflect.KClass;

/**
 * The app's settings: values kept by key in the SETTINGS table, the payment types and the sale
 * taxes.
 */
public interface SettingsService {

    String getValue(String key);

    void insertOrUpdate(String key, String value);

    void insert(String key, String value);

    void setValue(String key, String value);

    /**
     * The implementation returns the highest order id across open and archived orders, or -1 when
     * there are none.
     */
    long getOrderCount();

    long getWaiterOrderCount();

    long getPaymentTypeCode(String paymentTypeName);

    ArrayList<Payment_Type> getPaymentTypeList();

    ArrayList<Payment_Type> getPaymentTypeListSelectable();

    ArrayList<Payment_Type> getPaymentTypeListAll();

    ArrayList<Payment_Type> getPaymentTypeListEditable();

    Payment_Type getLendingPaymentType();

    /**
     * The action string is handed to the cloud queue together with the write.
     */
    void insertPaymentType(Payment_Type paymentType, String action);

    void updatePaymentType(Payment_Type paymentType, String action);

    void deleteAllPaymentTypes();

    ArrayList<SaleTax> getSaleTaxList();

    SaleTax getSaleTaxWithName(String taxName);

    SaleTax getDefaultSaletax();

    void insertSaleTax(SaleTax saleTax, String action);

    void updateSaleTax(SaleTax saleTax, String action);

    void deleteSaleTax(long id, String action);

    void deleteAllSaleTax();

    ListenerRegistration getAllSalesTaxFromCloud(String userId);

    /**
     * The observer may be null; the chosen description is stored under getCloudDataType.
     */
    void openSettingsDialog(Context context, KClass<?> observerType, CloudUserRefreshObserver observer);
}
