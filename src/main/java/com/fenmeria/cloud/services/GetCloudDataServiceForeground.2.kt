package com.fenmeria.cloud.services

import android.app.Service
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.dao.OnlineSyncTableDaoImpl
import com.fenmeria.dao.PlayStoreManagerDaoImpl
import com.fenmeria.dao.UserLicenseDaoImp
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.OnlineSyncTableServiceImpl
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Foreground service that empties local tables and downloads the user's cloud data in six steps,
 * each step first recording its sync state for the user.
 */
class GetCloudDataServiceForeground : Service() {

    companion object {
        @JvmStatic
        fun notifyObservers(refreshOutput: String) {
            // Every registered observer receives the same refresh string, one after another, in
            // the order the set iterates.
            for (observer in AppData.mCloudUserRefreshObservers) {
                observer.onDataChangedFromCloudRefresh(refreshOutput)
            }
        }
    }

    val log: Logger = LoggerFactory.getLogger(GetCloudDataServiceForeground::class.java)
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    lateinit var mealCategoryService: MealCategoryServiceImpl
    lateinit var tableCategoryService: TableCategoryServiceImpl
    lateinit var onlineSyncTableService: OnlineSyncTableServiceImpl
    lateinit var unitTypeService: UnitTypeServiceImpl
    lateinit var rezervationService: RezervationServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    lateinit var playStoreManagerService: PlayStoreManagerServiceImpl
    lateinit var userLicenseService: UserLicenseServiceImp
    lateinit var cloudDataSyncRepository: CloudDataSyncRepository
    lateinit var printerSelectionService: PrinterSelectionService

    /**
     * Empties local data before a cloud download. The kitchen flavor keeps meal and table
     * categories, customers, payment types, taxes, unit types, expenses and reservations. Orders
     * are removed only when getCloudDataType is GET_FULL.
     */
    fun clearAllLocalDB(userId: String) {
        mealService.deleteAllMeals()
        mealService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            mealCategoryService.deleteAllMealCategory()
        }

        menuService.deleteAllMenus()
        menuService.deleteAllHistories()
        tableService.deleteAllTable()
        tableService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            tableCategoryService.deleteAllTableCategory()
        }

        userService.deleteAllUsers()
        userService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            customerService.deleteAllCustomers()
            customerService.deleteAllHistories()
        }

        // Clear the local online sync table; a failure is only recorded
        val writableDatabase = AppData.dbHelper.writableDatabase
        // The transaction is separate from the deletes above, so they stay committed even if this
        // one rolls back. A failure is only recorded, and clearing continues.
        writableDatabase.beginTransaction()
        try {
            writableDatabase.execSQL("DELETE FROM ONLINE_SYNC_TABLE")
            writableDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            OnlineSyncTableDaoImpl.logger.recordException("deleteAllSynctables", Util.getErrorMsg(e), e)
        } finally {
            writableDatabase.endTransaction()
        }

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            settingsService.deleteAllPaymentTypes()
            settingsService.deleteAllSaleTax()
            unitTypeService.deleteAllUnitTypes()
        }

        cloudOperationService.deleteAllCloudOps()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            expenseService.deleteAllExpenses()
            expenseService.deleteAllArchieveExpenses()
        }

        printerSelectionService.deleteAll()

        // Any value other than GET_FULL, including a missing one, keeps every kind of local order.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            // delete all orders
            orderService.deleteAllOrders()

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                orderService.deleteAllOrderTable()
                orderService.deleteAllLendingOrders()
                pocketOrderService.deleteAllPocketOrders()
                orderService.deleteAllCourierOrders()
                orderService.deleteAllRecordOrders()
            }

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                orderService.deleteAllArcieveOrders()
            }

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                rezervationService.deleteAllRezervation()
                stockHistoryService.deleteAllStokHistories()
            }
        }

        val auth = FirebaseAuth.getInstance()
        // Get current user
        val currentUser = auth.currentUser
        // Without a signed-in user, local data is still deleted but the SYNC_TABLES check and the
        // transaction below never run.
        if (currentUser != null) {
            var itemCount = 0
            var cancelProc = false

            // tables synctables
            val databaseTables = db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.USERS.description).collection(userId)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
            val documentMaxDatas = databaseTables.collection("SYNC_TABLES")

            // The read is asynchronous, so this method returns with local data already deleted,
            // before any document is checked.
            val task = documentMaxDatas.get()
            task.addOnSuccessListener { querySnapshot ->
                //Retrieve the data of each document
                for (item in querySnapshot) {
                    itemCount++
                    log.info("DEVX -> Get data item:$item")
                    val tableName = item.getString("TABLE_NAME")
                    val maxId = item.getLong("MAX_ID")
                    val dbVersion = item.getLong("DB_VERSION")
                    // A missing TABLE_NAME or MAX_ID, or a DB_VERSION other than the local
                    // constant, stops the process. A document with no DB_VERSION is accepted.
                    if (tableName == null || maxId == null
                        || (dbVersion != null && dbVersion.toInt() != Constants.FireStoreConstants.DB_VERSION)
                    ) {
                        log.info("DEVX -> cancel deleting local db of data item:$item")
                        cancelProc = true
                        // Stops at the first bad document, so itemCount then counts only up to and
                        // including it.
                        break
                    }
                }
                log.info("DEVX -> SYNC_TABLES items read: $itemCount")

                // An empty SYNC_TABLES collection leaves cancelProc false, so the transaction
                // still runs.
                if (!cancelProc) {
                    CloudOperationLocalTransactionProcess.runInTransaction(userId, null, null)
                    log.info("DEVX -> OnLoadedByServiceListener online_sync_table data is not fine. started update of remote database")
                }
            }.addOnFailureListener { e ->
                cancelProc = true
                // A failed read skips the transaction; the local deletions above stay in place.
                log.info("DEVX -> SYNC_TABLES could not be read: ${e.message}")
            }
        }
    }

    // Step 1 of the cloud download: clears meals, menus, tables and users, then records the sync state
    fun downloadFromCloud_1(
        userId: String
    ) {
        // For the kitchen flavor, steps 1 to 5 hand off to startKitchenCloudDownload before
        // deleting anything; step 6 has no such check.
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_1 : Start")

        mealService.deleteAllMeals()
        mealCategoryService.deleteAllMealCategory()
        menuService.deleteAllMenus()
        tableService.deleteAllTable()
        tableCategoryService.deleteAllTableCategory()
        userService.deleteAllUsers()

        // Local rows are deleted before this write. If the write fails, the success listener never
        // runs and these tables stay empty.
        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_1.toString()
        )

        // The !! throws a NullPointerException if addSyncState returned no task, after the deletes
        // have already run.
        task!!.addOnSuccessListener {
            // listOfNotNull drops calls that returned no registration. The rest are kept in
            // AppData so the listeners can be removed later.
            val listenerRegistrations = listOfNotNull(
                menuService.getAllMenusFromCloud(userId),
                tableService.getAllTableFromCloud(userId),
                tableCategoryService.getAllTableCategoryFromCloud(userId),
                userService.getAllUsersFromCloud(userId)
            )
            // Store listeners for later cleanup
            AppData.listenerRegistrations.addAll(listenerRegistrations)
        }
    }

    // Step 2: customers, payment types, sale taxes, unit types and, on a full download, reservations
    fun downloadFromCloud_2(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_2 : Start")

        customerService.deleteAllCustomers()
        settingsService.deleteAllPaymentTypes()
        settingsService.deleteAllSaleTax()
        unitTypeService.deleteAllUnitTypes()
        // Reservations are cleared and fetched only on a GET_FULL download.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            rezervationService.deleteAllRezervation()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_2.toString()
        )

        task!!.addOnSuccessListener {
            val listenerRegistrations = listOfNotNull(
                customerService.getAllCustomersFromCloud(userId),
                settingsService.getAllSalesTaxFromCloud(userId),
                unitTypeService.getAllUnitTypesFromCloud(userId),
                if (settingsService.getValue("getCloudDataType")
                        .equals(Constants.GetCloudDataType.GET_FULL.description)
                ) rezervationService.getAllRezervationFromCloud(userId) else null
            )
            // Store listeners for later cleanup
            AppData.listenerRegistrations.addAll(listenerRegistrations)
        }
    }

    // Step 3: orders (on a full download), expenses and printer selections
    fun downloadFromCloud_3(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_3 : Start")

        // Orders of every kind are removed only on a GET_FULL download. Other modes keep local
        // orders.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            orderService.deleteAllOrders()
            orderService.deleteAllOrderTable()
            orderService.deleteAllLendingOrders()
            pocketOrderService.deleteAllPocketOrders()
            orderService.deleteAllCourierOrders()
            orderService.deleteAllRecordOrders()
            orderService.deleteAllArcieveOrders()
        }

        expenseService.deleteAllExpenses()
        expenseService.deleteAllArchieveExpenses()

        printerSelectionService.deleteAll()

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_3.toString()
        )

        task!!.addOnSuccessListener {
            expenseService.getAllExpensesFromCloud(userId)
            expenseService.getAllArchieveExpensesFromCloud(userId)
        }
    }

    // Step 4: meal, menu, table, user and customer histories, and stock histories on a full download
    fun downloadFromCloud_4(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_4 : Start")

        // delete all histories
        mealService.deleteAllHistories()
        menuService.deleteAllHistories()
        tableService.deleteAllHistories()
        userService.deleteAllHistories()
        customerService.deleteAllHistories()
        // Stock histories are cleared and fetched only on a GET_FULL download.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            stockHistoryService.deleteAllStokHistories()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_4.toString()
        )

        task!!.addOnSuccessListener {
            mealService.getAllMealHistoriesFromCloud(userId)
            menuService.getAllMenuHistoriesFromCloud(userId)
            tableService.getAllTableHistoriesFromCloud(userId)
            userService.getAllUserHistoriesFromCloud(userId)
            customerService.getAllCustomerHistoriesFromCloud(userId)
            if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
                stockHistoryService.getAllWasteStockHistoriesFromCloud(userId)
                stockHistoryService.getAllUserStockHistoriesFromCloud(userId)
                stockHistoryService.getAllConsumeStockHistoriesFromCloud(userId)
                stockHistoryService.getAllSupplierStockHistoriesFromCloud(userId)
                stockHistoryService.getAllShrinkStockHistoriesFromCloud(userId)
                stockHistoryService.getAllAutoAdditionStockHistoriesFromCloud(userId)
                stockHistoryService.getAllAutoDeletionStockHistoriesFromCloud(userId)
            }
        }
    }

    // Step 5: Play Store subscriptions and user licenses
    fun downloadFromCloud_5(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_5 : Start")

        // delete all
        val writableDatabase = AppData.dbHelper.writableDatabase
        writableDatabase.beginTransaction()
        try {
            writableDatabase.execSQL("DELETE FROM PLAY_SUBSCRIPTION_MANAGER")
            writableDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            PlayStoreManagerDaoImpl.logger.recordException(
                "deleteAllPlayStoreManagers db error.",
                Util.getErrorMsg(e), e
            )
            // Unlike the clear in clearAllLocalDB, this rethrows, so USER_LICENSE is not cleared
            // and no sync state is written if this delete fails.
            throw e
        } finally {
            writableDatabase.endTransaction()
        }

        // This is a second, independent transaction. If it fails, the PLAY_SUBSCRIPTION_MANAGER
        // deletion above has already been committed.
        val licenseDatabase = AppData.dbHelper.writableDatabase
        licenseDatabase.beginTransaction()
        try {
            licenseDatabase.execSQL("DELETE FROM USER_LICENSE")
            licenseDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            UserLicenseDaoImp.logger.recordException("db error. delete: ", Util.getErrorMsg(e), e)
            throw e
        } finally {
            licenseDatabase.endTransaction()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_5.toString()
        )

        task!!.addOnSuccessListener {
            playStoreManagerService.getAllPlayStoreManagersFromCloud(userId)
            userLicenseService.getAllUserLicensesFromCloud(userId)
        }
    }

    // Step 6: ONLINE_SYNC_TABLE, also run for the kitchen flavor
    fun downloadFromCloud_6(
        userId: String
    ) {
        log.info("DEVX -> downloadFromCloud_6 : Start")

        // Nothing local is deleted in this step; getAllSyncTablesFromCloudNoCache is left to
        // replace the sync table contents.
        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_6.toString()
        )

        task!!.addOnSuccessListener {
            onlineSyncTableService.getAllSyncTablesFromCloudNoCache(userId)
        }
    }
}
