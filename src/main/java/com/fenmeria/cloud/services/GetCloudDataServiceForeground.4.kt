package com.fenmeria.cloud.services

import android.app.Service
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.fenmeria.model.Constants
import com.fenmeria.model.CourierOrder
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Pulls each table from Firestore under VERSION/{firebaseId}/USERS/DB_TABLES/<table name> and
 * writes the rows into the local database. The lateinit services must be assigned before any fetch
 * or insert runs, or access throws UninitializedPropertyAccessException.
 */
class GetCloudDataServiceForeground : Service() {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(GetCloudDataServiceForeground::class.java)
    @JvmField
    val db: FirebaseFirestore = Firebase.firestore

    lateinit var settingsService: SettingsService

    lateinit var stockHistoryService: StockHistoryServiceImpl

    lateinit var systemStatusService: SystemStatusServiceImpl

    lateinit var tableService: TableService

    lateinit var userService: UserService

    // Function to get PocketOrders from Cloud
    fun getPocketOrdersFromCloud(firebaseId: String) {
        var totalPocketOrders = 0
        var isPocketOrdersAlreadyInProgress = false
        // The subcollection name is the enum constant's name, so renaming a TableName constant
        // changes which cloud collection is read.
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.POCKET_ORDERS.name)
                .get()
                .addOnSuccessListener { result ->
                    isPocketOrdersAlreadyInProgress = true
                    // Documents are inserted one at a time. If one insert throws, the rest of this
                    // result is skipped and the step count below is not advanced.
                    for (document in result) {
                        insertPocketOrderFromCloudToLocalDb(document)
                        totalPocketOrders++
                    }
                    isPocketOrdersAlreadyInProgress = false
                    // The step count advances on success and on failure alike, so anything
                    // counting steps sees this table as finished either way. It must already be
                    // non-null, or the !! throws inside the listener.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isPocketOrdersAlreadyInProgress = false
                    // A failed fetch still counts as a finished step. The error is only logged and
                    // no rows are inserted.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get PrinterSelection from Cloud
    fun getPrinterSelectionFromCloud(firebaseId: String) {
        var totalPrinterSelections = 0
        var isPrinterSelectionsAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.PRINTER_SELECTION.name)
                .get()
                .addOnSuccessListener { result ->
                    isPrinterSelectionsAlreadyInProgress = true
                    for (document in result) {
                        insertPrinterSelectionFromCloudToLocalDb(document)
                        totalPrinterSelections++
                    }
                    isPrinterSelectionsAlreadyInProgress = false
                    // Same step count as every other per-table fetch. Each of these methods adds
                    // exactly one step per call, whatever the result.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isPrinterSelectionsAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get RecordOrders from Cloud
    fun getRecordOrdersFromCloud(firebaseId: String) {
        var totalRecordOrders = 0
        var isRecordOrdersAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.RECORD_ORDERS.name)
                .get()
                .addOnSuccessListener { result ->
                    isRecordOrdersAlreadyInProgress = true
                    for (document in result) {
                        insertRecordOrderFromCloudToLocalDb(document)
                        totalRecordOrders++
                    }
                    isRecordOrdersAlreadyInProgress = false
                    // One step per call, success or failure, like the other table fetches.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isRecordOrdersAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all Rest data from Cloud
    fun getRestDataFromCloud(firebaseId: String) {
        // Unlike the other fetches, this one reports completion through
        // nextCallCheckCondition(true) and does not touch dataImportStepCount.
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.RESTAURANT_DATA.name)
                .get()
                .addOnSuccessListener { result ->
                    for (document in result) {
                        insertRestDataFromCloudToLocalDb(document)
                    }
                    // Called once after all documents are inserted, also when the collection is
                    // empty.
                    nextCallCheckCondition(true)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    // Failure takes the same path as success, so the next step runs even when no
                    // restaurant data arrived.
                    nextCallCheckCondition(true)
                }
    }

    // Function to get all Rezervations data from Cloud
    fun getRezervationsFromCloud(firebaseId: String) {
        var totalRezervations = 0
        var isRezervationAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.REZERVATION.name)
                .get()
                .addOnSuccessListener { result ->
                    isRezervationAlreadyInProgress = true
                    for (document in result) {
                        insertRezervationFromCloudToLocalDb(document)
                        totalRezervations++
                    }
                    isRezervationAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isRezervationAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all sale Tax data from Cloud
    fun getSaleTaxFromCloud(firebaseId: String) {
        var totalAddedSaleTax = 0
        var isSaleTaxAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.SALE_TAX.name)
                .get()
                .addOnSuccessListener { result ->
                    isSaleTaxAlreadyInProgress = true
                    for (document in result) {
                        insertSaleTaxFromCloudToLocalDb(document)
                        totalAddedSaleTax++
                    }
                    isSaleTaxAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isSaleTaxAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all Stock histories data from Cloud
    fun getStockHistoriesFromCloud(firebaseId: String) {
        var effectedStockHistoryRows = 0
        var isStockHistoryAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.STOCK_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isStockHistoryAlreadyInProgress = true
                    for (document in result) {
                        insertStockHistoryFromCloudToLocalDb(document)
                        effectedStockHistoryRows++
                    }
                    isStockHistoryAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isStockHistoryAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all systemStatus data from Cloud
    fun getSystemStatusFromCloud(firebaseId: String) {
        var totalInsertedRecordStatus = 0
        var isSystemStatusesAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.SYSTEM_STATUS.name)
                .get()
                .addOnSuccessListener { result ->
                    isSystemStatusesAlreadyInProgress = true
                    for (document in result) {
                        insertSystemStatusFromCloudToLocalDb(document)
                        totalInsertedRecordStatus++
                    }
                    isSystemStatusesAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isSystemStatusesAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Replaces local table histories with the cloud copy. The local delete runs synchronously
     * before the query is sent, so it happens even if the fetch later fails. In that case the
     * local table stays empty.
     */
    fun getTableHistoriesFromCloud(firebaseId: String) {
        // delete MealTableHistories permanently.
        (tableService as TableServiceImpl).deleteAllHistories()
        var insertedTableHistoryInProgress = 0
        var isTableHistoryInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.MEAL_TABLE_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isTableHistoryInProgress = true
                    // Rows are inserted into a table that was just cleared, so a cloud row cannot
                    // meet an older local history row.
                    for (document in result) {
                        insertTableHistoryFromCloudToLocalDb(document)
                        insertedTableHistoryInProgress++
                    }
                    isTableHistoryInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isTableHistoryInProgress = false
                    // On failure the histories deleted above are not restored. Only the step count
                    // moves on.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    fun getUnitTypesFromCloud(firebaseId: String) {
        var insertedUnitTypesInProgress = 0
        var isUnitTypesInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.UNIT_TYPE.name)
                .get()
                .addOnSuccessListener { result ->
                    isUnitTypesInProgress = true
                    for (document in result) {
                        insertUnitTypeFromCloudToLocalDb(document)
                        insertedUnitTypesInProgress++
                    }
                    isUnitTypesInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUnitTypesInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all UserAuths from Cloud
    fun getUserAuthsFromCloud(firebaseId: String) {
        var insertedUserAuthCounter = 0
        var isUserAuthAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER_AUTHORIZATIONS.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserAuthAlreadyInProgress = true
                    for (document in result) {
                        insertUserAuthFromCloudToLocalDb(document)
                        insertedUserAuthCounter++
                    }
                    isUserAuthAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserAuthAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Same replace pattern as table histories: local user histories are cleared before the query.
     * A failed fetch leaves them empty.
     */
    fun getUserHistoriesFromCloud(firebaseId: String) {
        // delete UserHistories permanently.
        (userService as UserServiceImpl).deleteAllHistories()
        var insertedUserHistoryCounter = 0
        var isUserHistoryAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserHistoryAlreadyInProgress = true
                    for (document in result) {
                        insertUserHistoryFromCloudToLocalDb(document)
                        insertedUserHistoryCounter++
                    }
                    isUserHistoryAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserHistoryAlreadyInProgress = false
                    // On failure the cleared user histories are not restored.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get Users from Cloud
    fun getUsersFromCloud(firebaseId: String) {
        var insertedUserCounter = 0
        var isUserAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserAlreadyInProgress = true
                    for (document in result) {
                        insertUserFromCloudToLocalDb(document)
                        insertedUserCounter++
                    }
                    isUserAlreadyInProgress = false
                    // One step per call, success or failure.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Stores the cloud interface version and sets localUpgradeRequired from it. If the document
     * has no interface_version field, neither setting is written.
     */
    fun insertCloudInterfaceFromCloudToLacalDb(document: DocumentSnapshot) {
        if (document["interface_version"] != null) {
            // The raw value is stored as text under cloudappversion before parsing. A non-numeric
            // value is therefore saved before toInt() throws NumberFormatException.
            val cloudInterfaceVersionInCloud = document["interface_version"].toString()
            (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "cloudappversion",
                    cloudInterfaceVersionInCloud
            )
            // Cloud interface versions below 216 require a local upgrade
            val cloudInterfaceVersion = cloudInterfaceVersionInCloud.toInt()
            // Strictly below: "215" sets localUpgradeRequired to "true", while "216" or higher
            // sets it to "false".
            if (cloudInterfaceVersion < "216".toInt()) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("localUpgradeRequired", "true")
            } else {
                (settingsService as SettingsServiceImpl).insertOrUpdate("localUpgradeRequired", "false")
            }
        }
        // Logged whether or not the field was present.
        log.info("SuccessFull -> getCloudInterface")
    }

    /**
     * Builds a fresh CourierOrder with only id, orderId and userHistoryId copied. Every other
     * field keeps the CourierOrder() default. The insert is tagged with the CLOUD data action.
     */
    fun insertCourierOrderFromCloudToLocalDb(courierOrderFromCloud: CourierOrder) {
        val courierOrder = CourierOrder()
        // Converted through text to Long. A null here becomes "null" and toLong() throws
        // NumberFormatException, so all three ids must be present and numeric.
        courierOrder.id = courierOrderFromCloud.id.toString().toLong()
        courierOrder.orderId = courierOrderFromCloud.orderId.toString().toLong()
        courierOrder.userHistoryId = courierOrderFromCloud.userHistoryId.toString().toLong()
        (orderService as OrderServiceImpl).insertCourierOrder(courierOrder, Constants.DataOperationAction.CLOUD.action);
    }
}
