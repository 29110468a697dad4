package com.fenmeria.model;

import java.util.Date;

/**
 * A change waiting to be sent to the cloud: one row of CLOUD_OPERATIONS. tableName is a
 * Constants.TableName description and itemId the id of the changed row in that table;
 * operationType and operationState are Constants.CloudOperationType and
 * Constants.CloudOperationState codes. An id of -1 marks an operation that has no stored row yet.
 * <p>
 * The form sent to the cloud keys an operation by uuid and names the changed row by tableRowId,
 * with stateChangeTime as its time. For an operation built from a row these are the id, the
 * itemId (both as text) and operationTimeMillis; the form sent prefixes the uuid with the sending
 * device's id (cloudId), as each device numbers its operations from 1.
 */
public class CloudOperation {

    private long id;
    private String tableName;
    private long itemId;
    private int operationType;
    private int operationState;
    private Date operationTime;
    private long operationTimeMillis;
    private String uuid;
    private String tableRowId;
    private Long stateChangeTime;
    /** The id of the device that made the change (DeviceUtils.generateUniqueID), sent with it to the cloud. */
    private String cloudId;

    public CloudOperation(long id, String tableName, long itemId, int operationType, int operationState,
                          Date operationTime, long operationTimeMillis) {
        this.id = id;
        this.tableName = tableName;
        this.itemId = itemId;
        this.operationType = operationType;
        this.operationState = operationState;
        this.operationTime = operationTime;
        this.operationTimeMillis = operationTimeMillis;
        this.uuid = String.valueOf(id);
        this.tableRowId = String.valueOf(itemId);
        this.stateChangeTime = operationTimeMillis;
    }

    /**
     * An operation on a setting: settingCode is the Constants.GlobalSettings code, which is the
     * operation's item id.
     */
    public CloudOperation(long id, String tableName, int settingCode, int operationType, int operationState,
                          Date operationTime, long operationTimeMillis) {
        this(id, tableName, (long) settingCode, operationType, operationState, operationTime, operationTimeMillis);
    }

    /**
     * The form sent to the cloud. The row fields it does not name keep their defaults.
     */
    public CloudOperation(String uuid, String tableRowId, String tableName, int operationState, Long stateChangeTime) {
        this.uuid = uuid;
        this.tableRowId = tableRowId;
        this.tableName = tableName;
        this.operationState = operationState;
        this.stateChangeTime = stateChangeTime;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public int getOperationState() {
        return operationState;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public long getOperationTimeMillis() {
        return operationTimeMillis;
    }

    public int getOperationType() {
        return operationType;
    }

    public Long getStateChangeTime() {
        return stateChangeTime;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableRowId() {
        return tableRowId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
