/*
 * Copies Firestore sync results into the app's local tables and, for meal tables, raises in-app
 * and system alerts. CloudDataSyncHandler is a function object that is called with one snapshot.
 * invoke picks a branch or private helper by classId; that code casts the snapshot, turns each
 * document's field map into a model object and hands it to one of the repository's services,
 * mostly with the CLOUD action. Many insert paths first ask isDataExists whether the handler's id
 * is already in the target table and write nothing if it is. After each document, or once for a
 * skipped batch, refreshSyncDatenew receives the shared syncRef and countRef values, and some
 * tables also notify sync observers. The play subscription paths set
 * AppData.isPlayStoreServiceRuning to true around their writes, and the table path reads several
 * settings to choose between activity messages, notifications, beeps and vibration.
 */
package com.fenmeria.cloud.repositories

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build

import androidx.core.app.NotificationCompat

import com.bupos.R
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.CustomerDaoImpl
import com.fenmeria.dao.PlayStoreManagerDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.CloudRequestType
import com.fenmeria.model.Constants.DataOperationAction
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.MealTableActionCode
import com.fenmeria.model.Constants.MealTableStatusCode
import com.fenmeria.model.Constants.TableName
import com.fenmeria.model.Constants.TableOrderType
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Customer
import com.fenmeria.model.Customer.CustomerAddress
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.getSmallIconForNotification

import java.util.ArrayList
import java.util.Date
import java.util.Random
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref

/**
 * Success handlers for the cloud data sync of [CloudDataSyncRepository];
 * [classId] selects which table the received snapshot is written to.
 */
class CloudDataSyncHandler(
    private val repository: CloudDataSyncRepository,
    private val classId: Int,
    private val id: Long,
    private val dateRef: Ref.ObjectRef<Date>,
    private val syncRef: Ref.ObjectRef<AtomicLong>,
    private val syncIndex: Int,
    private val countRef: Ref.IntRef
) : (Any) -> Unit {
    /**
     * Called once for each snapshot given to this handler. The argument is typed Any and cast
     * inside each branch, so classId must match the kind of snapshot: branch 1 expects a
     * DocumentSnapshot and every other branch and helper expects a QuerySnapshot, so a mismatch
     * throws ClassCastException out of invoke. syncRef.element and countRef.element are read at
     * each refresh call, so the holders' values at that moment are passed on, not the values they
     * had when the handler was built.
     */
    override fun invoke(it: Any) {
        // with(repository) brings the repository's log, context, channelId, services and helpers
        // such as isDataExists, refreshSyncDatenew and notifySyncObservers into scope. Each
        // private helper below opens the same scope for itself.
        with(repository) {
        // Values 0 to 27 each choose a table or an action. Any other value, including a negative
        // one, reaches the sale tax branch at the end.
        when (classId) {
                    // Reservations. The guard checks only the handler's id, not the ids of the
                    // documents. When the row is missing, every document is inserted and
                    // refreshSyncDatenew runs once per document, so an empty snapshot leads to no
                    // refresh at all. When the row exists, one refresh is made and nothing is
                    // written.
                    0-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.REZERVATION.description, id)) {
                        for (list in querySnapshot) {
                            val myDate = list.data
                            log.info("rezervationData ->" + list.data)
                            // The date field must hold a Timestamp. If it is missing, the cast
                            // fails on null and the rest of the batch is dropped.
                            val date = (myDate["date"] as Timestamp).toDate()
                            // The constructor takes id, customerHistoryId, tableHistoryId, note
                            // and date by position. Numeric fields go through toString(), so a
                            // missing one becomes the text null and toLong throws
                            // NumberFormatException. note must be a String that is present.
                            Rezervation(myDate["id"].toString().toLong(),myDate["customerHistoryId"].toString().toLong(), myDate["tableHistoryId"].toString().toLong(),myDate["note"] as String, date ).also { rezervationService.insert(it, DataOperationAction.CLOUD.action)
                            }; refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    // System status arrives as a single document, not as a query. If the document
                    // has no data, the let block is skipped, and the refresh, the observer notice
                    // and endOfDay all stay uncalled.
                    1-> { val documentSnapshot = it as DocumentSnapshot
                    val map = documentSnapshot.data
                    map?.let {
                        val sis = SystemStatus()
                        log.info("systemStatusData ->" + documentSnapshot.data)
                        // startOfDay and endOfDay stay null when they are absent.
                        // pocketOrderSnapshots reads these same systemStatus dates to decide
                        // between the active and the archive pocket order tables.
                        sis.startOfDay = if ((map!!["startOfDay"] != null)) (map!!["startOfDay"] as Timestamp).toDate() else null
                        sis.endOfDay = if ((map!!["endOfDay"] != null)) (map!!["endOfDay"] as Timestamp).toDate() else null
                        // userId is required. A missing value becomes the text null and fails in
                        // toLong.
                        sis.userId = (map!!["userId"].toString().toLong())
                        // The whole status object is replaced. The steps then run in this order:
                        // refresh the sync counters, tell observers that SYSTEM_STATUS changed,
                        // and last call endOfDay with -1 and the CLOUD action.
                        systemStatusService.systemStatus = sis
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        notifySyncObservers(id,TableName.SYSTEM_STATUS.description);
                        systemStatusService.endOfDay(-1,DataOperationAction.CLOUD.action);
                    }
                    // This ends the branch with Unit whether or not the map was null, so the when
                    // stays a Unit expression like the other branches.
                    Unit
                    }
                    // Stock history. stockUpdateDate may be absent and is then stored as null. id,
                    // mealId and stockQuantity must parse as numbers, or the batch stops with
                    // NumberFormatException.
                    2-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.STOCK_HISTORY.description, id)) {
                        for (list in querySnapshot) {
                            val stockHistoryModel = StockHistoryModel()
                            val myDate = list.data
                            log.info("stockHistoryData ->" + list.data)
                            stockHistoryModel.id = myDate["id"].toString().toLong()
                            stockHistoryModel.mealId = (myDate["mealId"].toString().toLong())
                            stockHistoryModel.stockQuantity = (myDate["stockQuantity"].toString().toInt())
                            stockHistoryModel.stockUpdateDate = if ((myDate["stockUpdateDate"] != null)) (myDate["stockUpdateDate"] as Timestamp).toDate() else null
                            stockHistoryService.insert(stockHistoryModel, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // Adding a play subscription. Inside the guard, only the document whose id
                    // equals the handler's id is written. Other documents are passed over without
                    // a refresh call, so a snapshot that lacks this id produces no refresh.
                    3-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.PLAY_SUBSCRIPTION_MANAGER.description, id)) {
                        for (list in querySnapshot) {
                            val maps = list.data
                            // Example: with handler id 7, documents with ids 3 and 7 arrive. The
                            // document with id 3 is skipped, and the one with id 7 is mapped and
                            // stored.
                            if (maps["id"].toString().toLong()  == id ){
                                // The flag stays true while the subscription rows are changed and
                                // is set back to false only after the refresh below.
                                AppData.isPlayStoreServiceRuning.set(true)
                                val psm = PlayStoreManager()
                                log.info("playStoreData ->" + list.data)
                                psm.id  = maps["id"].toString().toLong()
                                psm.subscriptionType =  (maps["subscriptionType"].toString().toInt())
                                // purchasedEmail, masterMail, subscriptionSku and gbaNumber must
                                // be present Strings. The three dates are optional and become null
                                // when absent.
                                psm.purchasedEmail =  maps["purchasedEmail"] as String
                                psm.masterMail =  maps["masterMail"] as String
                                psm.purchasedDate =  if ((maps["purchasedDate"] != null)) (maps["purchasedDate"] as Timestamp).toDate() else null
                                psm.purchaseUpdateDate =  if ((maps["purchaseUpdateDate"] != null)) (maps["purchaseUpdateDate"] as Timestamp).toDate() else null
                                psm.purchaseEndDate =  if ((maps["purchaseEndDate"] != null)) (maps["purchaseEndDate"] as Timestamp).toDate() else null
                                psm.subscriptionSku =  maps["subscriptionSku"] as String
                                psm.gbaNumber =  maps["gbaNumber"] as String

                                // If no subscription with this SKU is known, the record is
                                // inserted as it is. Otherwise the keep-the-smaller-id rule below
                                // decides.
                                if (!subscriptionManagementService.isSubscriptionExist(psm.subscriptionSku )) {
                                    playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                } else {
                                    // for the same subscription only the entry with the smaller id is kept
                                    val pStoreMng = playStoreManagerService.getPlayStoreManager(psm.subscriptionSku)
                                    // A known SKU with no stored play store manager row is treated
                                    // like a new one and inserted.
                                    if( pStoreMng == null){
                                        playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                    }else if( pStoreMng.id > psm.id ){
                                        playStoreManagerService.deleteById(pStoreMng.id, DataOperationAction.LOCALDB.action);
                                        playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                    }else{
                                        playStoreManagerService.deleteById(psm.id , DataOperationAction.LOCALDB.action);
                                    }
                                }
                                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                                AppData.isPlayStoreServiceRuning.set(false)
                            }
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // Updating a play subscription. Unlike branch 3 there is no isDataExists
                    // guard, and a row that already has the same id is updated in place before the
                    // SKU tie-break is looked at. As in branch 3, only the document matching the
                    // handler's id is handled.
                    4-> { val querySnapshot = it as QuerySnapshot
                    for (list in querySnapshot) {
                        val maps = list.data
                            if (maps["id"].toString().toLong()  == id ){
                                AppData.isPlayStoreServiceRuning.set(true)
                                val psm = PlayStoreManager()
                                log.info("playStoreData ->" + list.data)
                                psm.id  = maps["id"].toString().toLong()
                                psm.subscriptionType =  (maps["subscriptionType"].toString().toInt())
                                psm.purchasedEmail =  maps["purchasedEmail"] as String
                                psm.masterMail =  maps["masterMail"] as String
                                psm.purchasedDate =  if ((maps["purchasedDate"] != null)) (maps["purchasedDate"] as Timestamp).toDate() else null
                                psm.purchaseUpdateDate =  if ((maps["purchaseUpdateDate"] != null)) (maps["purchaseUpdateDate"] as Timestamp).toDate() else null
                                psm.purchaseEndDate =  if ((maps["purchaseEndDate"] != null)) (maps["purchaseEndDate"] as Timestamp).toDate() else null
                                psm.subscriptionSku =  maps["subscriptionSku"] as String
                                psm.gbaNumber =  maps["gbaNumber"] as String

                                if (!subscriptionManagementService.isSubscriptionExist(psm.subscriptionSku )) {
                                    playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                } else {
                                    // update when the id is already stored locally
                                    if ((playStoreManagerService.playStoreManagerDao as PlayStoreManagerDaoImpl).getPlayStoreManagerById(psm.id)  != null) {
                                        playStoreManagerService.update(psm, DataOperationAction.CLOUD.action);
                                    } else {
                                        // for the same subscription only the entry with the smaller id is kept
                                        val pStoreMng = playStoreManagerService.getPlayStoreManager(psm.subscriptionSku)
                                        if( pStoreMng == null){
                                            playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                        }else if( pStoreMng.id > psm.id ){
                                            playStoreManagerService.deleteById(pStoreMng.id, DataOperationAction.LOCALDB.action);
                                            playStoreManagerService.insert(psm, DataOperationAction.CLOUD.action);
                                        }else{
                                            playStoreManagerService.deleteById(psm.id , DataOperationAction.LOCALDB.action);
                                        }

                                    }
                                }
                                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                                AppData.isPlayStoreServiceRuning.set(false)
                            }
                        }

                    }

                    // Removing a subscription. The documents are not read. The handler's id is
                    // deleted with the CLOUD action between the two flag changes, and exactly one
                    // refresh is made.
                    5-> { val querySnapshot = it as QuerySnapshot
                    AppData.isPlayStoreServiceRuning.set(true)
                    playStoreManagerService.deleteById(id , DataOperationAction.CLOUD.action);
                    refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    AppData.isPlayStoreServiceRuning.set(false)
                    }
                    // User licences. userName must be a String that is present.
                    // subscriptionManagerSku goes through toString, so an absent one is stored as
                    // the text null. The four numeric fields must parse.
                    6-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.USER_LICENSE.description, id)) {
                        for (list in querySnapshot) {
                            val license:UserLicense = UserLicense()
                            val myDate = list.data
                            log.info("userLicenseData ->" + list.data)
                            license.id = myDate["id"].toString().toLong()
                            license.userId = (myDate["userId"].toString().toLong())
                            license.userName = myDate["userName"] as String
                            license.userRoleCode = (myDate["userRoleCode"].toString().toInt())
                            license.subscriptionManagerSku = myDate["subscriptionManagerSku"].toString()
                            license.licenseActive = (myDate["licenseActive"].toString().toInt())
                            userLicenseService.insert(license, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // Menu history. Rows go straight to the DAO of MenuServiceImpl, so menuService
                    // must be that class, and no DataOperationAction is passed. menuName and
                    // unitTypeName use toString, so absent values become the text null. price and
                    // discountPrice must parse as Double.
                    7-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.MENU_HISTORY.description, id)) {
                        for (list in querySnapshot) {
                            val menuHistory = MenuHistory()
                            val myDate = list.data
                            menuHistory.menuId = myDate["menuId"].toString().toLong()
                            menuHistory.menuName = myDate["menuName"].toString()
                            menuHistory.price = myDate["price"].toString().toDouble()
                            menuHistory.historyId = myDate["historyId"].toString().toLong()
                            menuHistory.discountPrice = myDate["discountPrice"].toString().toDouble()
                            menuHistory.unitTypeName = myDate["unitTypeName"].toString()
                            (menuService as MenuServiceImpl).menuDao.insertMenuHistory(menuHistory)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // Meal tables. prevStatus is optional, and actionState falls back to 0 when
                    // absent. Every other field is required and parsed from its string form. Each
                    // inserted table is followed by a refresh and a MEALTABLE observer notice.
                    8-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.MEALTABLE.description, id)) {
                        for (list in querySnapshot) {
                            val myDate = list.data
                            val table = TableModel()
                            log.info("tableData ->" + list.data)
                            table.tableId = myDate["tableId"].toString().toLong()
                            table.tableName = myDate["tableName"] as String
                            table.tableDetail = myDate["tableDetail"] as String
                            table.statusCode = (myDate["statusCode"].toString().toInt())
                            if( (myDate["prevStatus"]  != null )) {
                            table.prevStatus = myDate["prevStatus"] as String
                             } else{
                                table.prevStatus = null
                             }
                            table.isEnabled = (myDate["isEnabled"].toString().toInt())
                            table.masterTableId = myDate["masterTableId"].toString().toLong()
                            table.orderId = (myDate["orderId"].toString().toLong())
                            table.prevStatusCode = (myDate["prevStatusCode"].toString().toInt())
                            table.rezervationStatus = (myDate["rezervationStatus"].toString().toInt())
                            table.tableCategoryId = (myDate["tableCategoryId"].toString().toLong())
                            table.tableordertype = (myDate["tableordertype"].toString().toInt())
                            if(myDate["actionState"]  != null){
                                table.actionState = (myDate["actionState"].toString().toInt())
                            } else{
                                table.actionState = 0;
                            }
                            tableService.insert(table, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                            notifySyncObservers(id,TableName.MEALTABLE.description)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    // Table updates are applied, and their alerts raised, in tableSnapshots.
                    9-> tableSnapshots(it)
                    // Table categories. tableCategoryName must be a present String and
                    // tableCategoryPosition must parse as Int. Observers are told that MEALTABLE
                    // changed, since this branch uses no separate category table name for its
                    // notice.
                    10-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.TABLECATEGORY.description, id)) {
                        for (list in querySnapshot) {
                            val tableCategory = TableCategory()
                            val myDate = list.data
                            log.info("tableCatData ->" + list.data)
                            tableCategory.tableCategoryId = myDate["tableCategoryId"].toString().toLong()
                            tableCategory.tableCategoryName = myDate["tableCategoryName"] as String
                            tableCategory.tableCategoryPosition = (myDate["tableCategoryPosition"].toString().toInt())
                            tableCategoryService.insert(tableCategory, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                            notifySyncObservers(id,TableName.MEALTABLE.description)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    // Renaming a table category, with no existence guard. For each document, the
                    // current name is looked up by the handler's id and passed to update together
                    // with the incoming name, so the stored row is picked by its old name. Only
                    // the incoming name reaches the update.
                    11-> { val querySnapshot = it as QuerySnapshot
                    for (list in querySnapshot) {
                        val tableCategory = TableCategory()
                        val myDate = list.data
                            log.info("tableCatData ->" + list.data)
                            tableCategory.tableCategoryId = myDate["tableCategoryId"].toString().toLong()
                            tableCategory.tableCategoryName = myDate["tableCategoryName"] as String
                            tableCategory.tableCategoryPosition = (myDate["tableCategoryPosition"].toString().toInt())
                        // Example: handler id 3 whose stored name is Terrace, and a document named
                        // Garden, make update receive Terrace, Garden and the CLOUD action.
                        val oldValue = tableCategoryService.getTableCategoryName(id)
                        tableCategoryService.update(oldValue,tableCategory.tableCategoryName,DataOperationAction.CLOUD.action)
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        notifySyncObservers(id,TableName.MEALTABLE.description)
                    }
                    }
                    // Meal table history is written through TableServiceImpl.insertTableHistory
                    // with no action argument. historyId, tableId and tableOrderType must parse,
                    // while tableName uses toString.
                    12-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.MEAL_TABLE_HISTORY.description, id)) {
                        for (list in querySnapshot) {
                            val myDate = list.data
                            val mealTableHistory = MealTableHistory(myDate["historyId"].toString().toLong(),myDate["tableId"].toString().toLong(),myDate["tableName"].toString(),myDate["tableOrderType"].toString().toInt())
                            (tableService as TableServiceImpl).insertTableHistory(mealTableHistory)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    // Users. password and username must be present Strings. role may be null.
                    // phone, country_code and mail fall back to an empty string when absent.
                    // userService must be UserServiceImpl, and each insert notifies USER
                    // observers.
                    13-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.USER.description, id)) {
                        for (list in querySnapshot) {
                            val user = User()
                            val myDate = list.data
                            log.info("userData ->" + list.data)
                            user.enabled = (myDate["enabled"].toString().toInt())
                            user.password = myDate["password"] as String
                            user.id = (myDate["id"].toString().toLong())
                            user.role = if ((myDate["role"] != null)) myDate["role"] as String else null
                            user.roleCode = (myDate["roleCode"].toString().toInt())
                            user.username = myDate["username"] as String
                            user.phone = if ((myDate["phone"] != null)) myDate["phone"] as String else ""
                            user.country_code = if ((myDate["country_code"] != null)) myDate["country_code"] as String else ""
                            user.mail = if ((myDate["mail"] != null)) myDate["mail"] as String else ""
                            (userService as UserServiceImpl).insert(user, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                            notifySyncObservers(id,TableName.USER.description)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    // User authorizations. Each document gives one auth row whose id, enabled,
                    // authCode and userId must all parse as numbers. The row is written through
                    // UserServiceImpl.insertAuth with the CLOUD action.
                    14-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.USER_AUTHORIZATIONS.description, id)) {
                        for (list in querySnapshot) {
                            val auth = User_Auth()
                            val myDate = list.data
                            log.info("userAuthData ->" + list.data)
                            auth.id = myDate["id"].toString().toLong()
                            auth.enabled = (myDate["enabled"].toString().toInt())
                            auth.authCode = (myDate["authCode"].toString().toInt())
                            auth.userId = (myDate["userId"].toString().toLong())
                            (userService as UserServiceImpl).insertAuth(auth, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // User history. A missing mail field is passed as null, and otherwise its
                    // string form is used. historyId, userId and roleCode must parse, and userName
                    // uses toString. Rows go through insertUserHistory with no action argument.
                    15-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.USER_HISTORY.description, id)) {
                        for (list in querySnapshot) {
                            val  myData = list.data
                            if(myData["mail"] == null ){
                                val userHistory = UserHistory( myData["historyId"].toString().toLong(), myData["userId"].toString().toLong(),myData["userName"].toString(),myData["roleCode"].toString().toInt(),null)
                                (userService as UserServiceImpl).insertUserHistory(userHistory)
                            } else{
                                val userHistory = UserHistory( myData["historyId"].toString().toLong(), myData["userId"].toString().toLong(),myData["userName"].toString(),myData["roleCode"].toString().toInt(),myData["mail"].toString())
                                (userService as UserServiceImpl).insertUserHistory(userHistory)
                            }
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }

                    }
                    // Customers, customer phone updates, customer history and pocket orders are
                    // each handled by a private helper below.
                    16-> customerSnapshots(it)
                    17-> customerPhoneSnapshots(it)
                    18-> customerHistorySnapshots(it)
                    19-> pocketOrderSnapshots(it)
                    // Meal categories. Here the observer notice comes before the refresh, the
                    // reverse of most other branches. categoryName must be a present String.
                    20-> { val querySnapshot = it as QuerySnapshot
                    if (!isDataExists(TableName.MEAL_CATEGORY.description, id)) {
                        for (list in querySnapshot) {
                            val mealCategory = MealCategory()
                            val myDate = list.data
                            log.info("mealcatData ->" + list.data)
                            mealCategory.categoryName = myDate["categoryName"] as String
                            mealCategory.categoryPosition =  (myDate["categoryPosition"].toString().toInt())
                            mealCategory.id = (myDate["id"].toString().toLong())
                            mealCategoryService.insert(mealCategory,DataOperationAction.CLOUD.action)
                            notifySyncObservers(id,TableName.MEAL_CATEGORY.description)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                    21-> lendingOrderSnapshots(it)
                    22-> recordOrderSnapshots(it)
                    23-> courierOrderSnapshots(it)
                    24-> expenseSnapshots(it)
                    25-> expenseUpdateSnapshots(it)
                    26-> mealCategoryUpdateSnapshots(it)
                    27-> paymentTypeSnapshots(it)
                    else-> { val querySnapshot = it as QuerySnapshot
                    // Sale taxes, reached for every classId not matched above. percent must parse
                    // as Double, and type and enable must parse as Int. name uses toString, so an
                    // absent one becomes the text null.
                    if (!isDataExists(TableName.SALE_TAX.description, id)) {
                        for (list in querySnapshot) {
                            val mySaleTax = SaleTax()
                            val myDate = list.data
                            log.info("saleTaxData ->" + list.data)
                            mySaleTax.id = myDate["id"].toString().toLong()
                            mySaleTax.name = myDate["name"].toString()
                            mySaleTax.percent = (myDate["percent"].toString().toDouble())
                            mySaleTax.type = (myDate["type"].toString().toInt())
                            mySaleTax.enable = (myDate["enable"].toString().toInt())
                            settingsService.insertSaleTax(mySaleTax, DataOperationAction.CLOUD.action)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    } else {
                        refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    }
                    }
                }
        }
    }

    /**
     * Applies cloud table state to tables that are already stored locally and raises alerts about
     * them. Each document is mapped as in branch 8 and then looked up by tableId. A table that is
     * not found gets only a refresh and is skipped, with no observer notice or alert. There is no
     * isDataExists guard, so every document in the snapshot is handled.
     */
    private fun tableSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        // Loop through the all documents
        for (list in querySnapshot) {
            val myData  = list.data
            val table = TableModel()
            log.info("tableData ->" + list.data)
            table.tableId = myData["tableId"].toString().toLong()
            table.tableName = myData["tableName"] as String
            table.tableDetail = myData["tableDetail"] as String
            table.statusCode = (myData["statusCode"].toString().toInt())
            if( (myData["prevStatus"]  != null )) {
                table.prevStatus = myData["prevStatus"] as String
            } else{
                table.prevStatus = null
            }
            table.isEnabled = (myData["isEnabled"].toString().toInt())
            table.masterTableId = myData["masterTableId"].toString().toLong()
            table.orderId = (myData["orderId"].toString().toLong())
            table.prevStatusCode = (myData["prevStatusCode"].toString().toInt())
            table.rezervationStatus = (myData["rezervationStatus"].toString().toInt())
            table.tableCategoryId = (myData["tableCategoryId"].toString().toLong())
            table.tableordertype = (myData["tableordertype"].toString().toInt())
            if(myData["actionState"] != null){
                table.actionState = (myData["actionState"].toString().toInt())
            } else{
                table.actionState = 0;
            }
            // As the branches stand, every table found locally is updated whatever order ids it
            // holds. The fourth condition is reached only when the incoming id is neither -1 nor
            // 0, so it always holds there.
            val storedTable = tableService.getTable(table.tableId)
            if (storedTable != null) {
                // Example: stored orderId 0 with incoming 42 matches the first branch, and stored
                // 17 with incoming 42 falls through to the last. Both lead to the same update
                // call.
                if(storedTable.orderId == -1L || storedTable.orderId == 0L) { //local -1 and 0

                    tableService.update(table, DataOperationAction.CLOUD.action)
                } else if(storedTable.orderId == table.orderId) {
                    tableService.update(table, DataOperationAction.CLOUD.action)
                } else if(table.orderId == -1L || table.orderId == 0L) {
                    tableService.update(table,DataOperationAction.CLOUD.action)
                }  else if(table.orderId != -1L ) {
                    tableService.update(table,DataOperationAction.CLOUD.action)
                }
            }else{
                // A table that is not found still counts toward sync progress before continue
                // skips the alerts.
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                continue
            }
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            notifySyncObservers(id,TableName.MEALTABLE.description)
            // The alert block runs only when the literal buposPlay equals the description of one
            // of these four FlavorType values. Otherwise no alert, beep or notification is raised
            // for any table.
            if("buposPlay".equals(FlavorType.REPOS.description) || "buposPlay".equals(FlavorType.REPOS_PLAY_STORE.description) || "buposPlay".equals(FlavorType.BUPOS.description) || "buposPlay".equals(FlavorType.BUPOS_PLAY_STORE.description)) {
                // Both alert groups run only while isNotificationTimeout returns false for the
                // current sync value with a window of 900000 ms, that is 15 minutes.
                if (!isNotificationTimeout(syncRef.element.get(), 900000L)) {
                    // Online orders: a received order, a payment request in actionState and a
                    // waiter alert in actionState are checked in that order, and at most one of
                    // them fires. Each sends an activity message, with the table name appended
                    // after XX for the latter two. It also posts a system notification when
                    // AppData.isActivityActive is false; that value must not be null here because
                    // of the !! unwrap.
                    if (table.tableordertype == TableOrderType.ONLINE.code && table.statusCode == MealTableStatusCode.ORDER_RECIEVE.code) {
                        CloudDataSyncRepository.notifySyncActivityObservers("newonlinetableorder")
                        if (!AppData.isActivityActive!!) {
                            createnNotification("Table_Order", table.tableName)
                        }
                    } else if ((table.tableordertype == TableOrderType.ONLINE.code && table.actionState == MealTableActionCode.REQUESTEDPAYMENT.code)) {
                        CloudDataSyncRepository.notifySyncActivityObservers("Bill_AlertXX" + table.tableName)
                        if (!AppData.isActivityActive!!) {
                            createnNotification("Bill_Alert", table.tableName)
                        }
                    } else if (table.tableordertype == TableOrderType.ONLINE.code && table.actionState == MealTableActionCode.WAITER_ALERT.code) {
                        CloudDataSyncRepository.notifySyncActivityObservers("Waiter_AlertXX" + table.tableName)
                        if (!AppData.isActivityActive!!) {
                            createnNotification("Waiter_Alert", table.tableName)
                        }
                    }
                }
                // This second group is independent of the first, so a table can set off both. It
                // applies to any order type whose statusCode is REQUESTEDPAYMENT, and only when
                // notificationOnRequestWaiter is the text true.
                if (!isNotificationTimeout(syncRef.element.get(), 900000L)) {
                    // Settings are compared as strings. Only the exact text true turns a feature
                    // on, and a null value counts as off.
                    if (settingsService.getValue("notificationOnRequestWaiter") != null && settingsService.getValue("notificationOnRequestWaiter") == "true") {
                        if (table.statusCode == MealTableStatusCode.REQUESTEDPAYMENT.code) {
                            // With notificationWithDetail set to true, a full notification is
                            // built. The title and the text come from string resources, with the
                            // table name appended to the table name label.
                            if (settingsService.getValue("notificationWithDetail") != null && settingsService.getValue("notificationWithDetail") == "true") {
                                createnNotificationFromWaiterKitchen(CloudRequestType.REQUESTEDPAYMENT.code,context.getString(R.string.notification_orderrequested), context.getString(R.string.tableName) + table.tableName)
                            } else {
                                // Without detail, there is no notification. Only a beep, a
                                // vibration, both or neither follow, as the two settings say.
                                if (settingsService!!.getValue("notificationWithSound") != null && settingsService!!.getValue("notificationWithSound") == "true") {
                                    playBeep()
                                }
                                if (settingsService!!.getValue("notificationWithVibration") != null && settingsService!!.getValue("notificationWithVibration") == "true") {
                                    vibrate()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and posts a high priority system notification about a waiter or kitchen request. code
     * also serves as the PendingIntent request code. Any exception is caught and logged, so a
     * failure posts nothing and skips notifyObserverNotificationWarn.
     */
    private fun createnNotificationFromWaiterKitchen(code: Int, title: String, info: String) = with(repository) {
        log.info("createnNotificationFromWaiterKitchen -> title: " + title + " info: " + info)
        try {
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP brings an existing LoginActivity to the front
            // instead of stacking a new copy above it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Quick order and kitchen codes mark the intent as an online cash order, and table
            // order and payment request codes mark it as a table order. Any other code adds no
            // Message extra.
            if (code == CloudRequestType.QUICKORDER_INSERT.code || code == CloudRequestType.QUICKORDER_UPDATE.code
                || code == CloudRequestType.KITCHEN_UPDATE_ALL.code || code == CloudRequestType.KITCHEN_UPDATE_SINGLE.code) {
                intent.putExtra("Message", "Notification_OnlineCashOrder")
            } else if (code == CloudRequestType.INSERT_TABLE_ORDER.code || code == CloudRequestType.UPDATE_TABLE_ORDER.code
                || code == CloudRequestType.REQUESTEDPAYMENT.code) {
                intent.putExtra("Message", "Notification_TableOrder")
                log.info("alexxx")
            }
            // the notification opens the app only when it is not running
            val pendingIntent = if (!Util.isAppRunning(context)) PendingIntent.getActivity(context, code, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) else null
            // When the app is running, pendingIntent is null and the notification carries no
            // content intent.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On Android 8 and later, the channel is deleted and created again on every call,
            // because the sound and vibration of an existing channel cannot be changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(channelId)
                val notificationChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.enableLights(true)
                notificationChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
                // Each of the four sound and vibration combinations sets the same channel values:
                // a zero vibration pattern, no channel sound and a badge. If either setting is
                // neither true nor false, for example null, no branch runs and the channel keeps
                // only lights, public visibility and high importance.
                if (settingsService.getValue("notificationWithSound") == "true" && settingsService.getValue("notificationWithVibration") == "true") {
                    notificationChannel.vibrationPattern = longArrayOf(0L)
                    notificationChannel.enableVibration(true)
                    notificationChannel.setSound(null, null)
                    notificationChannel.setShowBadge(true)
                } else if (settingsService.getValue("notificationWithSound") == "true" && settingsService.getValue("notificationWithVibration") == "false") {
                    notificationChannel.vibrationPattern = longArrayOf(0L)
                    notificationChannel.enableVibration(true)
                    notificationChannel.setSound(null, null)
                    notificationChannel.setShowBadge(true)
                } else if (settingsService.getValue("notificationWithSound") == "false" && settingsService.getValue("notificationWithVibration") == "true") {
                    notificationChannel.vibrationPattern = longArrayOf(0L)
                    notificationChannel.enableVibration(true)
                    notificationChannel.setSound(null, null)
                    notificationChannel.setShowBadge(true)
                } else if (settingsService.getValue("notificationWithSound") == "false" && settingsService.getValue("notificationWithVibration") == "false") {
                    notificationChannel.vibrationPattern = longArrayOf(0L)
                    notificationChannel.enableVibration(true)
                    notificationChannel.setSound(null, null)
                    notificationChannel.setShowBadge(true)
                }
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // Maximum priority matters on devices older than Android 8, where channels do not
            // exist. BigTextStyle shows the full info text when the notification is expanded.
            val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(getSmallIconForNotification())
                .setColor(861702074)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(info)
                .setStyle(NotificationCompat.BigTextStyle().bigText(info))
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setChannelId(channelId)
            // sound and vibration are played by the app, not by the notification
            if (settingsService.getValue("notificationWithSound") == "true" && settingsService.getValue("notificationWithVibration") == "true") {
                // Each combination silences the notification itself. The settings that are true
                // decide which of playBeep and vibrate run, and with both false neither runs.
                notificationBuilder.setVibrate(longArrayOf(0L))
                notificationBuilder.setSound(null)
                playBeep()
                vibrate()
            } else if (settingsService.getValue("notificationWithSound") == "true" && settingsService.getValue("notificationWithVibration") == "false") {
                notificationBuilder.setVibrate(longArrayOf(0L))
                notificationBuilder.setSound(null)
                playBeep()
            } else if (settingsService.getValue("notificationWithSound") == "false" && settingsService.getValue("notificationWithVibration") == "true") {
                notificationBuilder.setVibrate(longArrayOf(0L))
                notificationBuilder.setSound(null)
                vibrate()
            } else if (settingsService.getValue("notificationWithSound") == "false" && settingsService.getValue("notificationWithVibration") == "false") {
                notificationBuilder.setVibrate(longArrayOf(0L))
                notificationBuilder.setSound(null)
            }
            // The notification id is drawn from 0 to 999 by a Random seeded with the time, so a
            // later notification that draws the same id replaces an earlier one that is still
            // shown.
            notificationManager.notify(Random(System.currentTimeMillis()).nextInt(1000), notificationBuilder.build())
            // Observers are warned only after a notification was posted.
            notifyObserverNotificationWarn()
        } catch (e: Exception) {
            log.error("CloudDataSyncRepository -> createnNotificationFromWaiterKitchen -> " + e.message)
        }
    }

    /**
     * Inserts cloud customers that are not yet known. After the guard on the handler's id, each
     * document is checked again by its own id with a raw query on CUSTOMERS, and then by phone
     * through checkIsCustomerPhoneAlreadyExist. It is inserted with its addresses only when both
     * checks find nothing. A refresh follows every document, inserted or not, while the CUSTOMERS
     * notice follows only an insert.
     */
    private fun customerSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.CUSTOMERS.description, id)) {
            for (list in querySnapshot) {
                val customer = Customer()
                val myData = list.data
                log.info("customerData ->" + list.data)
                customer.id = myData["id"].toString().toLong()
                customer.name = myData["name"] as String
                // name, countryCode and phone must be present Strings. email, index and note
                // become null when absent, and uid becomes an empty string.
                customer.countryCode = myData["countryCode"] as String
                customer.phone = myData["phone"] as String
                customer.email = if ((myData["email"] != null)) myData["email"] as String else null
                customer.index = if ((myData["index"] != null)) myData["index"] as String else null
                customer.note = if ((myData["note"] != null)) myData["note"] as String else null
                customer.uid = if ((myData["uid"] != null)) myData["uid"] as String else ""

                // customerAddressList must be a list of maps. In each entry, id, customerId and
                // addressType must parse, addressDescription falls back to an empty string, and
                // the other text fields use toString, so absent ones become the text null. Without
                // the field, the customer keeps its default address list.
                if(myData["customerAddressList"]  != null){
                    val addresAllList: ArrayList<CustomerAddress> = ArrayList<CustomerAddress>();
                    val customerAdresssArrayList: ArrayList<*> = (myData.get("customerAddressList") as ArrayList<*>)
                    for ( customerAddress in customerAdresssArrayList){
                        val customerAdress: Map<*, *>  = customerAddress as Map<*, *>
                        val addres = CustomerAddress()
                        addres.id = customerAdress["id"].toString().toLong()
                        addres.customerId = customerAdress["customerId"].toString().toLong()
                        addres.addressType = customerAdress["addressType"].toString().toInt()
                        addres.addressTitle = customerAdress["addressTitle"] .toString()
                        addres.address = customerAdress["address"] .toString()
                        addres.addressDescription = if ((customerAdress["addressDescription"]  != null)) customerAdress["addressDescription"].toString()else ""
                        addres.phone = customerAdress["phone"].toString()
                        addres.countryCode = customerAdress["countryCode"].toString()
                        addresAllList.add(addres)
                    }
                    customer.customerAddressList = addresAllList
                }
                // insert only when neither the id nor the phone is stored locally
                CustomerDaoImpl.logger.method("checkIsCustomerAlreadyExist", "start", false)
                // The query bypasses customerService and uses the database helper in AppData
                // directly. The cursor is closed on both branches before any further database
                // work.
                val writableDatabase: SQLiteDatabase = AppData.dbHelper.writableDatabase
                val cursor: Cursor = writableDatabase.rawQuery("SELECT * FROM CUSTOMERS WHERE ID=?", arrayOf(customer.id.toString()))
                if(cursor.count <= 0){
                    cursor.close()
                    if(!customerService.checkIsCustomerPhoneAlreadyExist(customer.phone)){
                        customerService.insertCustomer(
                            customer,
                            DataOperationAction.CLOUD.action
                        )
                        notifySyncObservers(id,TableName.CUSTOMERS.description)
                    }
                } else {
                    cursor.close()
                }

                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Updates local customers that share a phone number with a cloud document. Each document is
     * mapped as in customerSnapshots, and then CUSTOMERS is searched by phone. When a row exists,
     * the cloud customer, not the stored one, goes to updateCustomer and observers are told. A
     * document whose phone is unknown is not inserted, and every document ends with a refresh.
     */
    private fun customerPhoneSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        for (list in querySnapshot) {
            val customer = Customer()
            val myData = list.data
            log.info("customerData ->" + list.data)
            customer.id = myData["id"].toString().toLong()
            customer.name = myData["name"] as String
            customer.countryCode = myData["countryCode"] as String
            customer.phone = myData["phone"] as String
            customer.email = if ((myData["email"] != null)) myData["email"] as String else null
            customer.index = if ((myData["index"] != null)) myData["index"] as String else null
            customer.note = if ((myData["note"] != null)) myData["note"] as String else null
            customer.uid = if ((myData["uid"] != null)) myData["uid"] as String else ""

            if(myData["customerAddressList"]  != null){
                val addresAllList: ArrayList<CustomerAddress> = ArrayList<CustomerAddress>();
                val customerAdresssArrayList: ArrayList<*> = (myData.get("customerAddressList") as ArrayList<*>)
                for ( customerAddress in customerAdresssArrayList){
                    val customerAdress: Map<*, *>  = customerAddress as Map<*, *>
                    val addres = CustomerAddress()
                    addres.id = customerAdress["id"].toString().toLong()
                    addres.customerId = customerAdress["customerId"].toString().toLong()
                    addres.addressType = customerAdress["addressType"].toString().toInt()
                    addres.addressTitle = customerAdress["addressTitle"] .toString()
                    addres.address = customerAdress["address"] .toString()
                    addres.addressDescription = if ((customerAdress["addressDescription"]  != null)) customerAdress["addressDescription"].toString()else ""
                    addres.phone = customerAdress["phone"].toString()
                    addres.countryCode = customerAdress["countryCode"].toString()
                    addresAllList.add(addres)
                }
                customer.customerAddressList = addresAllList
            }

            // look up the local customer with the same phone
            val phone = customer.phone
            val logger: LoggerUtil = CustomerDaoImpl.logger
            logger.method("getCustomerByPhone", "start", false)
            val writableDatabase: SQLiteDatabase = AppData.dbHelper.writableDatabase
            var storedCustomer: Customer? = null
            // A query error is logged through the customer DAO logger and thrown again, which ends
            // the loop and leaves the remaining documents unhandled.
            try {
                // use closes the cursor on every path. Only the first matching row is read when
                // several customers share a phone.
                writableDatabase.rawQuery(
                    "SELECT ID, NAME, PHONE, E_MAIL, NOTE ,COUNTRY_CODE , UID FROM CUSTOMERS WHERE PHONE=?",
                    arrayOf(phone)
                ).use { cursor: Cursor ->
                    if (cursor.moveToNext()) {
                        val customerId = cursor.getLong(cursor.getColumnIndex("ID"))
                        val name = cursor.getString(cursor.getColumnIndex("NAME"))
                        val email = cursor.getString(cursor.getColumnIndex("E_MAIL"))
                        val note = cursor.getString(cursor.getColumnIndex("NOTE"))
                        val countryCode = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"))
                        val uid = cursor.getString(cursor.getColumnIndex("UID"))
                        // The stored customer is built with the searched phone and gets its stored
                        // address list. Below, it only decides whether the update happens.
                        val found = Customer(customerId, name, phone, email, note, countryCode, uid)
                        found.customerAddressList = CustomerDaoImpl.getCustomerAddressList(customerId)
                        storedCustomer = found
                    }
                }
            } catch (e: Throwable) {
                logger.recordException("getCustomerByPhone", Util.getErrorMsg(e), e)
                throw e
            }
            storedCustomer?.let {
                customerService.updateCustomer(
                    customer,
                    DataOperationAction.CLOUD.action
                )
                notifySyncObservers(id, TableName.CUSTOMERS.description)
            }

            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)

        }
    }

    /**
     * Inserts customer history rows with their address history when the handler's id is not in
     * CUSTOMER_HISTORY. Unlike customerSnapshots, uid stays null when absent. name, phone and
     * countryCode use toString, so absent ones become the text null. Rows go through
     * CustomerServiceImpl.insertCustomerHistory with no action argument.
     */
    private fun customerHistorySnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.CUSTOMER_HISTORY.description, id)) {
            for (list in querySnapshot) {
                val myData = list.data
                val customerHistory = CustomerHistory()
                customerHistory.historyId = (myData["historyId"].toString().toLong())
                customerHistory.customerId = myData["customerId"].toString().toLong()
                customerHistory.name = myData["name"].toString()
                customerHistory.phone = myData["phone"].toString()
                customerHistory.countryCode = myData["countryCode"].toString()
                customerHistory.email =
                    if ((myData["email"] != null)) myData["email"] as String else null
                customerHistory.note =
                    if ((myData["note"] != null)) myData["note"] as String else null
                customerHistory.uid =
                    if ((myData["uid"] != null)) myData["uid"] as String else null

                // In each address history entry, hid, customerAddressId, customerHistoryId,
                // customerId and addressType must parse as numbers, and addressDescription falls
                // back to an empty string.
                if(myData["customerAddressHistoryList"]  != null){
                    val addresHistoryAllList: ArrayList<CustomerHistory.CustomerAddressHistory> = ArrayList<CustomerHistory.CustomerAddressHistory>();
                    val customerAdresssHistoryArrayList: ArrayList<*> = (myData.get("customerAddressHistoryList") as ArrayList<*>)
                    for ( customerAddressHistory in customerAdresssHistoryArrayList){
                        val customerAdressHistory: Map<*, *>  = customerAddressHistory as Map<*, *>
                        val addressHistory = CustomerHistory.CustomerAddressHistory()
                        addressHistory.hid = customerAdressHistory["hid"].toString().toLong()
                        addressHistory.customerAddressId = customerAdressHistory["customerAddressId"].toString().toLong()
                        addressHistory.customerHistoryId = customerAdressHistory["customerHistoryId"].toString().toLong()
                        addressHistory.customerId = customerAdressHistory["customerId"].toString().toLong()
                        addressHistory.addressType = customerAdressHistory["addressType"].toString().toInt()
                        addressHistory.addressTitle = customerAdressHistory["addressTitle"] .toString()
                        addressHistory.address = customerAdressHistory["address"] .toString()
                        addressHistory.addressDescription = if ((customerAdressHistory["addressDescription"]  != null)) customerAdressHistory["addressDescription"].toString()else ""
                        addressHistory.phone = customerAdressHistory["phone"].toString()
                        addressHistory.countryCode = customerAdressHistory["countryCode"].toString()
                        addresHistoryAllList.add(addressHistory)
                    }
                    customerHistory.customerAddressHistoryList = addresHistoryAllList
                }

                (customerService as CustomerServiceImpl).insertCustomerHistory(customerHistory)
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Inserts pocket orders whose handler id is in neither the active nor the archive table, and
     * sorts them by creation time against the day boundary kept in system status. If the id is
     * found in either table, one refresh is made and nothing is written.
     */
    private fun pocketOrderSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.POCKET_ORDERS.description, id)) {
            if (!isDataExists(TableName.ARCHIVE_POCKET_ORDERS.description, id)) {
                for (list in querySnapshot) {
                    val pocketOrder = PocketOrder()
                    val myData = list.data
                    log.info("pocketOrderData ->" + list.data)
                    pocketOrder.id = myData["id"].toString().toLong()
                    pocketOrder.customerHistoryId = myData["customerHistoryId"].toString().toLong()
                    pocketOrder.orderId = myData["orderId"].toString().toLong()
                    // messenger and status must be present Strings. selectedAddress is parsed as
                    // Long, while selectedPhone is parsed as Int.
                    pocketOrder.messenger = myData["messenger"]  as String
                    pocketOrder.status = myData["status"]  as String
                    pocketOrder.selectedAddress = myData["selectedAddress"].toString().toLong()
                    pocketOrder.selectedPhone = myData["selectedPhone"].toString().toInt()
                    // The nested order map must hold a created Timestamp. If order or created is
                    // missing, the cast of null to Timestamp throws and stops the batch.
                    val orderd = myData["order"] as Map<*, *>?
                    // orders created after the current day boundary go to the active table, older ones to the archive
                    val orderCreatedDate = (orderd?.get("created") as Timestamp).toDate()
                    // The boundary is endOfDay when one is set, otherwise startOfDay; with no day
                    // started yet the order goes to the active table. The comparison is strict.
                    // Example: with endOfDay at
                    // 10:00, an order created at 10:00 is archived, and one created at 10:01 goes
                    // to the active table.
                    if (systemStatusService.systemStatus.endOfDay != null) {
                        val dateOfEndOfDay: Date = systemStatusService.systemStatus.endOfDay
                        if (orderCreatedDate.time > dateOfEndOfDay.time) {
                            // Neither insertOnlyPocketOrder nor insertOnlyArchivePocketOrder takes
                            // an action argument, and all four paths refresh once per document.
                            pocketOrderService.insertOnlyPocketOrder(pocketOrder)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        } else {
                            pocketOrderService.insertOnlyArchivePocketOrder(pocketOrder)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }

                    } else {
                        val dateOfStartOfDay: Date? = systemStatusService.systemStatus.startOfDay
                        if (dateOfStartOfDay == null || orderCreatedDate.time > dateOfStartOfDay.time) {
                            pocketOrderService.insertOnlyPocketOrder(pocketOrder)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        } else {
                            pocketOrderService.insertOnlyArchivePocketOrder(pocketOrder)
                            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                        }
                    }

                }
            } else {
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }

        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Lending orders follow the usual guard, insert and refresh pattern through orderService. id,
     * orderId, customerHistoryId and state must parse, and debt must parse as Double.
     */
    private fun lendingOrderSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.LENDING_ORDERS.description, id)) {
            for (list in querySnapshot) {
                val lendingOrder = LendingOrder()
                val myData = list.data
                log.info("lendingOrderData ->" + list.data)
                lendingOrder.id = myData["id"].toString().toLong()
                lendingOrder.orderId = myData["orderId"].toString().toLong()
                lendingOrder.customerHistoryId = myData["customerHistoryId"].toString().toLong()
                lendingOrder.state = myData["state"].toString().toInt()
                lendingOrder.debt = myData["debt"].toString().toDouble()
                orderService.insertLendingOrder(lendingOrder, DataOperationAction.CLOUD.action)
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Record orders: id, orderId and state must parse, and each one is written through
     * orderService.insertRecordOrder with the CLOUD action.
     */
    private fun recordOrderSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.RECORD_ORDERS.description, id)) {
            for (list in querySnapshot) {
                val recordOrder = RecordOrder()
                val myData = list.data
                log.info("recordOrderData ->" + list.data)
                recordOrder.id = myData["id"].toString().toLong()
                recordOrder.orderId = myData["orderId"].toString().toLong()
                recordOrder.state = myData["state"].toString().toInt()
                orderService.insertRecordOrder(recordOrder, DataOperationAction.CLOUD.action)
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Courier orders: id, orderId and userHistoryId must all parse as Long. Otherwise they follow
     * the same guarded insert as lending and record orders.
     */
    private fun courierOrderSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.COURIER_ORDERS.description, id)) {
            for (list in querySnapshot) {
                val courierOrder = CourierOrder()
                val myData = list.data
                log.info("courierOrderData ->" + list.data)
                courierOrder.id = myData["id"].toString().toLong()
                courierOrder.orderId = myData["orderId"].toString().toLong()
                courierOrder.userHistoryId = myData["userHistoryId"].toString().toLong()
                orderService.insertCourierOrder(courierOrder, DataOperationAction.CLOUD.action)
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Expenses are inserted only when the handler's id is in neither EXPENSES nor
     * ARCHIVE_EXPENSES. date is optional, name, note and type must be present Strings, and the
     * three codes must parse as Int. Each insert is followed by a refresh and then an EXPENSES
     * notice.
     */
    private fun expenseSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.EXPENSES.description, id)) {
            if (!isDataExists(TableName.ARCHIVE_EXPENSES.description, id)) {
                for (list in querySnapshot) {
                    val ex = Expense()
                    val myData = list.data
                    log.info("expenseData ->" + list.data)
                    ex.id = myData["id"].toString().toLong()
                    ex.name = myData["name"] as String
                    ex.date = if (myData["date"] != null) (myData["date"] as com.google.firebase.Timestamp).toDate() else null
                    ex.amount = myData["amount"].toString().toDouble()
                    ex.note = myData["note"] as String
                    ex.type = myData["type"] as String
                    ex.typecode = (myData["typecode"].toString().toInt())
                    ex.paymentStatus = (myData["paymentStatus"].toString().toInt())
                    ex.notificationStatus = (myData["notificationStatus"].toString().toInt())
                    expenseService.insert(ex, DataOperationAction.CLOUD.action)
                    refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
                    notifySyncObservers(id, TableName.EXPENSES.description)
                }
            } else {
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }

        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }

    /**
     * Expense updates have no existence guard. Every document is built with its own id and passed
     * to expenseService.update, and each one is followed by a refresh and an EXPENSES notice.
     */
    private fun expenseUpdateSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        for (list in querySnapshot) {
            val ex = Expense()
            val myData = list.data
            log.info("expenseData ->" + list.data)
            ex.id = myData["id"].toString().toLong()
            ex.name = myData["name"] as String
            ex.date = if (myData["date"] != null) (myData["date"] as Timestamp).toDate() else null
            ex.amount = myData["amount"].toString().toDouble()
            ex.note = myData["note"] as String
            ex.type = myData["type"] as String
            ex.typecode = (myData["typecode"].toString().toInt())
            ex.paymentStatus = (myData["paymentStatus"].toString().toInt())
            ex.notificationStatus = (myData["notificationStatus"].toString().toInt())

            expenseService.update(ex, DataOperationAction.CLOUD.action)

            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            notifySyncObservers(id, TableName.EXPENSES.description)
        }
    }

    /**
     * Meal category updates pick the row by the handler's id, not by the document's id:
     * updateWithID gets the document's name and position together with the handler id. Example:
     * handler id 4 and a document with id 9 pass 4 to updateWithID.
     */
    private fun mealCategoryUpdateSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        for (list in querySnapshot) {
            val category = MealCategory()
            val myData = list.data
            log.info("mealcatData ->" + list.data)
            category.categoryName = myData["categoryName"] as String
            category.categoryPosition =  (myData["categoryPosition"].toString().toInt())
            category.id = (myData["id"].toString().toLong())

            mealCategoryService.getName(id)
            mealCategoryService.updateWithID(category.categoryName,DataOperationAction.CLOUD.action,category.categoryPosition,id)

            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            notifySyncObservers(id, TableName.MEAL_CATEGORY.description)
        }
    }

    /**
     * Payment types. enabled must parse as Int and name must be a present String. Each insert goes
     * through settingsService with the CLOUD action, and a refresh follows every document.
     */
    private fun paymentTypeSnapshots(it: Any) = with(repository) {
        val querySnapshot = it as QuerySnapshot
        if (!isDataExists(TableName.PAYMENT_TYPE.description, id)) {
            for (list in querySnapshot) {
                val pt = Payment_Type()
                val myData = list.data
                log.info("paymentTypeData ->" + list.data)
                pt.id = myData["id"].toString().toLong()
                pt.enabled = (myData["enabled"].toString().toInt())
                pt.name = (myData["name"] as String)
                settingsService.insertPaymentType(pt, DataOperationAction.CLOUD.action)
                refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
            }
        } else {
            refreshSyncDatenew(syncRef.element, syncIndex, countRef.element)
        }
    }
}
