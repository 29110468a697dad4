package com.fenmeria.cloud.repositories;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.PlayStoreManager;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.DeviceUtils;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes this device's changes to the cloud store. Each change is a row of CLOUD_OPERATIONS
 * (queued WAITING by the caller, or here for the settings that queue their own) and a document
 * under VERSION/USERS/&lt;master mail&gt;/DB_TABLES/&lt;table&gt;. Once the document is written, the
 * operation itself goes to DB_TABLES/CLOUD_OPERATION (keyed by its uuid), where the other devices'
 * listeners pick it up and read the document into their tables; the local row is then PUSHED.
 * A failed write leaves the row UNSEND, so the next upload of waiting data sends it again.
 * Without a signed-in user or a master mail nothing is written and the row stays WAITING.
 */
public class CloudDataOperationRepository {

    private final LoggerUtil logger = new LoggerUtil(CloudDataOperationRepository.class);
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private final SettingsService settingsService = new SettingsServiceImpl();
    private final CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    public LoggerUtil getLogger() {
        return logger;
    }

    public FirebaseFirestore getDb() {
        return db;
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    public CloudOperationService getCloudOperationService() {
        return cloudOperationService;
    }

    public void insertUpdateOrder(Order order, long operationId) {
        writeDocument("insertUpdateOrder", Constants.TableName.ORDER.getDescription(),
                String.valueOf(order.getId()), order, operationId);
    }

    public void insertUpdatePlaySubscription(PlayStoreManager manager, long operationId) {
        writeDocument("insertUpdatePlaySubscription", Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(),
                String.valueOf(manager.getId()), manager, operationId);
    }

    public void deletePlaySubscription(PlayStoreManager manager, long operationId) {
        deleteCloudData(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.getDescription(), manager.getId(), operationId);
    }

    public void deleteCloudData(String tableName, long itemId, long operationId) {
        DocumentReference tables = dbTables();
        if (tables == null) {
            return;
        }
        confirm(tables.collection(tableName).document(String.valueOf(itemId)).delete(),
                "deleteCloudData", tableName + " delete -> " + itemId, operationId);
    }

    /**
     * Writes the row's document under its table (or deletes it when the row was deleted, row null);
     * its operation follows once the write is done.
     */
    public void insertUpdateRow(String tableName, long itemId, Object row, long operationId) {
        if (row == null) {
            deleteCloudData(tableName, itemId, operationId);
        } else {
            writeDocument("insertUpdate" + tableName, tableName, String.valueOf(itemId), row, operationId);
        }
    }

    /** Sets one field of the GLOBAL_SETTINGS document. */
    public void insertUpdateGlobalSettings(String key, String value, long operationId) {
        Map<String, Object> field = new HashMap<>();
        field.put(key, value);
        writeGlobalSettings(field, operationId);
    }

    /** The three sale tax options in one write, under one SETTINGS operation. */
    public void updateSalesTaxInfoForCloudTx() {
        Map<String, Object> fields = new HashMap<>();
        fields.put(Constants.GlobalSettingsName.isSaleTaxEnable.getName(), String.valueOf(AppData.isSaleTaxEnable));
        fields.put(Constants.GlobalSettingsName.isSaleTaxAutomatic.getName(), String.valueOf(AppData.isSaleTaxAutomatic));
        fields.put(Constants.GlobalSettingsName.isSaleTaxDeletable.getName(), String.valueOf(AppData.isSaleTaxDeletable));
        writeGlobalSettings(fields, queueOperation(Constants.TableName.SETTINGS.getDescription(),
                Constants.GlobalSettings.isSaleTaxEnable.getCode(), Constants.CloudOperationType.UPDATE.getCode()));
    }

    public void updateSaleTaxReceiptAllowed(SaleTax saleTax) {
        long operationId = queueOperation(Constants.TableName.SALE_TAX.getDescription(), saleTax.getId(),
                Constants.CloudOperationType.UPDATE.getCode());
        writeDocument("updateSaleTaxReceiptAllowed", Constants.TableName.SALE_TAX.getDescription(),
                String.valueOf(saleTax.getId()), saleTax, operationId);
    }

    public void updateSettingsORDER_SUMMARY_INFO(int selection) {
        sendGlobalSetting(0, "orderSummarySelectionVal", String.valueOf(selection));
    }

    public void updateSettingsIsUseOrderContentCourierSMS() {
        sendGlobalSetting(0, "useOrderContentCourierSMS", String.valueOf(AppData.useOrderContentCourierSMS));
    }

    public void updateSettingsIsUseOrderContentCustomerSMS() {
        sendGlobalSetting(0, "useOrderContentCustomerSMS", String.valueOf(AppData.useOrderContentCustomerSMS));
    }

    /** The payment types selected for a list preference, as one comma-separated field. */
    public void updateSettingsParapPaymentSelectedForCloudTx(ArrayList<String> selectedPaymentTypes) {
        sendGlobalSetting(0, "paymentSelected", String.join(",", selectedPaymentTypes));
    }

    /** Sends the operation document after its data is in the cloud, then marks the row PUSHED. */
    public void sendCloudOpAndConfirmSync(CloudOperation operation) {
        if (operation == null) {
            return;
        }
        DocumentReference tables = dbTables();
        if (tables == null) {
            return;
        }
        // The form the upload of waiting data sends too: time in seconds, with the type and the device id.
        CloudOperation sent = new CloudOperation(operation.getUuid(), operation.getTableRowId(), operation.getTableName(),
                operation.getOperationState(), operation.getStateChangeTime() / 1000);
        sent.setOperationType(operation.getOperationType());
        sent.setCloudId(DeviceUtils.getInstance(AppData.mainApplication).generateUniqueID());
        sent.setUuid(sent.getCloudId() + "-" + operation.getUuid());
        tables.collection(Constants.TableName.CLOUD_OPERATION.getDescription())
                .document(sent.getUuid())
                .set(sent)
                .addOnSuccessListener(result -> {
                    setOperationState(operation.getId(), Constants.CloudOperationState.PUSHED.getCode());
                    logger.flowMethodObject("sendCloudOpAndConfirmSync", operation.getTableName() + " pushed -> "
                            + operation.getItemId(), CloudOperation.class, operation.getId(), false);
                })
                .addOnFailureListener(e -> setOperationStateUnSent(operation, Util.getErrorMsg(e)));
    }

    /** Marks the row UNSEND so that the next upload of waiting data sends it again. */
    public void setOperationStateUnSent(CloudOperation operation, String reason) {
        if (operation == null) {
            return;
        }
        setOperationState(operation.getId(), Constants.CloudOperationState.UNSEND.getCode());
        logger.method("setOperationStateUnSent", operation.getTableName() + " " + operation.getItemId() + " -> " + reason, false);
    }

    public CloudOperation getCloudOperationById(long id) {
        SQLiteDatabase database = AppData.dbHelper.getReadableDatabase();
        try (Cursor cursor = database.rawQuery("SELECT ID, TABLE_NAME, ITEM_ID, OPERATION_TYPE, OPERATION_STATE, "
                + "OPERATION_TIME_MILLIS FROM CLOUD_OPERATIONS WHERE ID = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            long millis = cursor.getLong(5);
            return new CloudOperation(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                    cursor.getInt(3), cursor.getInt(4), new Date(millis), millis);
        }
    }

    /** VERSION/USERS/&lt;master mail&gt;/DB_TABLES, or null when no user is signed in or no master mail is set. */
    private DocumentReference dbTables() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return null;
        }
        String masterMail = settingsService.getValue("mastermail");
        if (masterMail == null || masterMail.isEmpty()) {
            return null;
        }
        AppData.masterMail = masterMail;
        return db.collection(Constants.FireStoreCollections.VERSION.getDescription())
                .document(Constants.FireStoreCollections.USERS.getDescription())
                .collection(masterMail)
                .document(Constants.FireStoreCollections.DB_TABLES.getDescription());
    }

    private void writeDocument(String method, String tableName, String documentId, Object item, long operationId) {
        DocumentReference tables = dbTables();
        if (tables == null) {
            return;
        }
        confirm(tables.collection(tableName).document(documentId).set(item), method,
                tableName + " set -> " + documentId, operationId);
    }

    private void confirm(Task<Void> write, String method, String message, long operationId) {
        write.addOnSuccessListener(result -> {
            logger.flowMethodObject(method, message, CloudOperation.class, operationId, false);
            sendCloudOpAndConfirmSync(getCloudOperationById(operationId));
        }).addOnFailureListener(e -> {
            logger.recordException(method, Util.getErrorMsg(e), e);
            setOperationStateUnSent(getCloudOperationById(operationId), "fail");
        });
    }

    private void sendGlobalSetting(long settingCode, String key, String value) {
        long operationId = queueOperation(Constants.TableName.SETTINGS.getDescription(), settingCode,
                Constants.CloudOperationType.UPDATE.getCode());
        insertUpdateGlobalSettings(key, value, operationId);
    }

    /**
     * Updates the given fields of the GLOBAL_SETTINGS document; the document is created when it
     * does not exist yet.
     */
    private void writeGlobalSettings(Map<String, Object> fields, long operationId) {
        DocumentReference tables = dbTables();
        if (tables == null) {
            return;
        }
        DocumentReference settings = tables.collection(Constants.TableName.SETTINGS.getDescription())
                .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.getDescription());
        Task<Void> write = settings.update(fields).continueWithTask(update ->
                update.isSuccessful() ? update : settings.set(fields, SetOptions.merge()));
        confirm(write, "insertUpdateGlobalSettings", fields.toString(), operationId);
    }

    /** Queues a WAITING operation, as the services do before they call this repository. */
    private long queueOperation(String tableName, long itemId, int operationType) {
        long now = System.currentTimeMillis();
        return cloudOperationService.insert(new CloudOperation(-1, tableName, itemId, operationType,
                Constants.CloudOperationState.WAITING.getCode(), new Date(now), now));
    }

    private void setOperationState(long id, int state) {
        ContentValues values = new ContentValues();
        values.put("OPERATION_STATE", state);
        values.put("STATE_CHANGE_TIME", String.valueOf(System.currentTimeMillis()));
        AppData.dbHelper.getWritableDatabase().update("CLOUD_OPERATIONS", values, "ID = ?", new String[]{String.valueOf(id)});
    }
}
