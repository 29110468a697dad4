/*
 * Downloads a user's cloud data into local storage in stages. Each instance is a function object,
 * and its classId decides what invoke does with the value it receives. Ids 9, 7, 11 and 10 start
 * batches of Firestore reads. They register new instances (ids 1, 2, 3 and 12) or an
 * OrderArchiveCallback as success listeners, so each batch comes back through invoke with its
 * results in the order the tasks were added. The result handlers convert every document to a
 * model, insert it through the foreground service, add the documents handled to its shared read
 * counter, and end by calling the next downloadFromCloud_N step. Id 0 reads the stored
 * synchronisation state to pick the step to resume at, id 5 applies global settings and stops the
 * service, and id 13 stores version values.
 */
package com.fenmeria.cloud.services

import android.content.Context
import com.bupos.R
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.OrderArchiveCallback
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.SynchronsationActionState
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.VoteSuccessListener
import kotlin.jvm.internal.Ref

/**
 * The primary constructor takes the service whose members every branch calls, the user id that
 * every query and download step is keyed by, the branch selector classId and the sub-selector
 * callbackId. Because the class implements (Any?) -> Any?, an instance can be passed straight to
 * SyncSuccessListener or VoteSuccessListener, and each of those later calls invoke with the result
 * of a batch. The instances created inside this class always get callbackId 0, the default.
 */
class GetCloudDataServiceForegroundCallback(
    @JvmField val foreground: GetCloudDataServiceForeground,
    val userId: String,
    val classId: Int,
    @JvmField val callbackId: Int = 0
) : (Any?) -> Any? {

    /**
     * Callback shared by several cloud operations; [callbackId] selects the one (classId 13):
     * 0 stores the cloud version, 1 logs the end of a download, any other value stores the interface version.
     */
    constructor(
        foreground: GetCloudDataServiceForeground,
        callbackId: Int
    ) : this(foreground, "", 13, callbackId)

    /**
     * Every path returns Unit. The type of o depends on classId: 0 and 5 take a DocumentSnapshot,
     * 4 a single QuerySnapshot, and 1, 2, 3 and the default branch a list of QuerySnapshots. The
     * other ids ignore o, except 13, which takes a DocumentSnapshot unless callbackId is 1.
     */
    override fun invoke(o: Any?): Any? {
        // The user id is copied once. Each download step, query and clearAllLocalDB call below
        // gets this same value, so one instance only ever works on one user's data.
        val s = userId
        // Only the ids listed here have their own branch. Any other id, including the 12 that
        // startLicenseQueries passes, falls to the final else branch, which handles license and
        // settings results.
        when (classId) {
            // Id 0 receives the cloud's synchronisation-state document and decides what to do:
            // resume a download step, do nothing, or clear local data. The whole decision runs
            // inside one try block.
            0 -> run {
                // The cast allows null, but the !! that follows throws on a null snapshot. That
                // exception lands in the catch at the end of this branch, so a null value is only
                // logged and no step is started.
                val snapshot = o as DocumentSnapshot?
                try {
                    // A document that exists but has no data, or does not exist at all, is taken
                    // to mean there is nothing in the cloud, so all local data is cleared.
                    if (snapshot!!.data != null) {
                        // If the local setting synchorizedActionState is missing, local data is
                        // cleared whatever state the cloud reports. Only when both sides have a
                        // state is the cloud state used to choose a step.
                        if ((foreground.settingsService as SettingsServiceImpl).getValue("synchorizedActionState") != null) {
                            // The document is mapped onto SynchronsationActionState. If the
                            // mapping returns null, the !! throws and the catch logs the error.
                            val synchorizedActionState = snapshot.toObject(SynchronsationActionState::class.java)!!
                            foreground.log.info("OKAN(getCloudDataServiceForeground) : checkSynchronsationState -> ${synchorizedActionState.synchorizedActionState}")
                            // The cloud value is a string compared with each enum constant's
                            // toString. DOWNLOAD_FROM_CLOUD_1 through _6 resume at the matching
                            // download step. A string that matches none of the seven values leads
                            // to no action at all.
                            if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_1.toString()) {
                                foreground.downloadFromCloud_1(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_2.toString()) {
                                foreground.downloadFromCloud_2(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_3.toString()) {
                                foreground.downloadFromCloud_3(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_4.toString()) {
                                foreground.downloadFromCloud_4(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_5.toString()) {
                                foreground.downloadFromCloud_5(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_6.toString()) {
                                foreground.downloadFromCloud_6(s)
                            } else if (synchorizedActionState.synchorizedActionState == Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD.toString()) {
                                if ((foreground.settingsService as SettingsServiceImpl).getValue("synchorizedActionState") != null) {
                                    foreground.log.info("OKAN(getCloudDataServiceForeground) : > CLOUD LOCAL SENKRON")
                                } else {
                                    foreground.log.info("OKAN(getCloudDataServiceForeground) : > Local sıfırlanmış olabilir")
                                    foreground.clearAllLocalDB(s)
                                }
                            }
                        } else {
                            foreground.log.info("OKAN(getCloudDataServiceForeground) : > Local sıfırlanmış olabilir")
                            foreground.clearAllLocalDB(s)
                        }
                    } else {
                        // This message goes to LoginActivity's logger, not the service's own log.
                        LoginActivity.log.info("OKAN(getCloudDataServiceForeground) : Bilgi Yok Tüm Veriler Sıfırlanır")
                        foreground.clearAllLocalDB(s)
                    }
                } catch (e : Exception) {
                    // Any failure in this branch, such as a bad cast, a null snapshot or a failing
                    // download call, is only logged. The sync chain then stops here.
                    foreground.log.error("checkSynchronsationState ->" + Util.getErrorMsg(e))
                }
            }
            // Id 1 handles the results of the seven whole-table reads started by id 9. The list
            // holds one QuerySnapshot per query, in the order the tasks were added there.
            1 -> run {
                try {
                    // The cast to a list of QuerySnapshot is unchecked. A value of the wrong type
                    // throws here or when the elements are used, and the outer catch logs it.
                    val it = (o as List<QuerySnapshot>).iterator()
                    // testRound is the position of the current snapshot in the list. It maps
                    // positions to tables: 0 meals, 1 meal categories, 2 menus, 3 tables, 4 table
                    // categories, 5 users, 6 user authorizations. That is the same order in which
                    // id 9 adds its tasks.
                    var testRound = 0
                    while (it.hasNext()) {
                        val qs = it.next()
                        when (testRound) {
                            0 -> {
                                // Each position first updates the progress display and notifies
                                // observers of the table name, and only then inserts rows.
                                // Observers therefore see a table announced before its rows are
                                // written.
                                val resources = LoginActivity.getStringResources()
                                val syncMeals = resources.getString(R.string.syncMeals)
                                foreground.showProgress(1,syncMeals)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL.description)
                                // getMealImageState is set to OnWaiting exactly once per meal
                                // snapshot: here when it is empty, otherwise after the last meal.
                                // A meal that fails only gets recorded, so it does not stop the
                                // flag from being set.
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMealsFromCloud - > NO DATA")
                                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("getMealImageState", "OnWaiting")
                                }
                                // count ends as the number of documents visited, failures
                                // included. For example, five documents with one failing insert
                                // still give a count of 5, which is then added to the read
                                // counter.
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        // toObject can return null. The !! turns that into an
                                        // exception, which the catch records before the loop moves
                                        // on to the next document.
                                        val meal = document.toObject(Meal::class.java)!!
                                        foreground.insertMealFromCloudToLocalDb(meal)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    // Because count is set to the index plus one, it equals
                                    // documents.size after the last pass. It stays 0 when the
                                    // snapshot is empty.
                                    count = i + 1
                                    // This is true only on the last pass, when the index plus one
                                    // reaches the snapshot size. So the success message and the
                                    // image flag are written once per snapshot.
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMealsFromCloud($count)")
                                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("getMealImageState", "OnWaiting")
                                    }
                                }
                                // threadSafeFBReadCounter belongs to the foreground service and is
                                // shared across all stages. getAndAdd adds to it atomically, and
                                // the end-of-stage log lines print its running total.
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 1 covers meal categories. It follows the same convert,
                            // insert and count pattern as meals but sets no image-state flag.
                            1 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncMealCateg = resources.getString(R.string.syncMealCateg)
                                foreground.showProgress(2,syncMealCateg)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_CATEGORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMealCatFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val mealCat = document.toObject(MealCategory::class.java)!!
                                        foreground.insertMealCatFromCloudToDb(mealCat)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealCatFromCloudToDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMealCatFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 2 covers menus. Besides inserting each menu, it flags menu
                            // images as waiting, once per snapshot.
                            2 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncMenus = resources.getString(R.string.syncMenus)
                                foreground.showProgress(3, syncMenus)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU.description)
                                // The same once-per-snapshot rule applies to getMenuImageState:
                                // here when empty, otherwise after the last menu. A failing menu
                                // is only recorded, so it is still set.
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMenusFromCloud - > NO DATA")
                                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("getMenuImageState", "OnWaiting")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    // A menu that fails to convert or insert is recorded and the
                                    // loop continues with the next document.
                                    try {
                                        val menu = document.toObject(Menu::class.java)!!
                                        foreground.insertMenuFromCloudToDb(menu)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMenuFromCloudToDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMenusFromCloud($count)")
                                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("getMenuImageState", "OnWaiting")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 3 covers tables. They are converted to TableModel and
                            // inserted through the meal-table insert method.
                            3 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncTables = resources.getString(R.string.syncTables)
                                foreground.showProgress(4, syncTables)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEALTABLE.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMealTablesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val table = document.toObject(TableModel::class.java)!!
                                        foreground.insertMealTableFromCloudToLocalDb(table)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealTableFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMealTablesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 4 covers table categories, converted to TableCategory.
                            4 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncTableCat = resources.getString(R.string.syncTableCat)
                                foreground.showProgress(5, syncTableCat)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.TABLECATEGORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMealTableCatsFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val tableCategory = document.toObject(TableCategory::class.java)!!
                                        foreground.insertMealTableCatFromCloudToLocalDb(tableCategory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealTableFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMealTableCatsFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 5 covers users, converted to User and inserted into the
                            // local database.
                            5 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncUsers = resources.getString(R.string.syncUsers)
                                foreground.showProgress(6, syncUsers)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getUsersFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val user = document.toObject(User::class.java)!!
                                        foreground.insertUserFromCloudToLocalDb(user)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertUserFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getUsersFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 6 covers user authorizations. It is the last table of this
                            // stage, so the hand-off check below fires right after it.
                            6 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncUserAuth = resources.getString(R.string.syncUserAuth)
                                foreground.showProgress(7, syncUserAuth)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_AUTHORIZATIONS.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getUserAuthsFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val serverUserAuth = document.toObject(User_Auth::class.java)!!
                                        foreground.insertUserAuthFromCloudToLocalDb(serverUserAuth)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertUserAuthFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getUserAuthsFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            else -> {
                            }
                        }
                        // The next stage starts only after the snapshot at position 6 has been
                        // handled. If the list has fewer than seven entries, downloadFromCloud_2
                        // is never called. Extra entries reach the empty else branch and change
                        // nothing.
                        if (testRound == 6) {
                            foreground.log.info("OKAN Successfull -> downloadFromCloud_1(${foreground.threadSafeFBReadCounter.get()}) : End")
                            foreground.downloadFromCloud_2(s)
                        }
                        // testRound is incremented after the check, so the check always refers to
                        // the snapshot just processed.
                        testRound++
                    }
                } catch (e: Exception) {
                    // Only errors outside the per-document try blocks reach this catch, such as
                    // the list cast or a failing progress update. They abandon the remaining
                    // snapshots and the next stage.
                    foreground.log.error("downloadFromCloud_1 ->" + Util.getErrorMsg(e))
                }
            }
            // Id 2 handles the results of startHistoryQueries. The order is meal histories, stock
            // histories, menu histories, table histories, user histories and customer histories,
            // which is positions 0 to 5.
            2 -> run {
                try {
                    val it = (o as List<QuerySnapshot>).iterator()
                    var testRound = 0
                    while (it.hasNext()) {
                        val qs = it.next()
                        when (testRound) {
                            // Position 0 covers meal histories, converted to MealHistory and
                            // inserted one by one.
                            0 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncHistories = resources.getString(R.string.syncHistories)
                                foreground.showProgress(21, syncHistories)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMealHistoriesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    // A meal history that fails to convert or insert is recorded
                                    // and the loop continues with the next document.
                                    try {
                                        val mealHistory = document.toObject(MealHistory::class.java)!!
                                        foreground.insertMealHistoryFromCloudToDb(mealHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealHistoryFromCloudToDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMealHistoriesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 1 always holds the stock history result, because
                            // startHistoryQueries adds exactly one stock history task in every
                            // branch. Which time range it covers depends on the branch chosen
                            // there.
                            1 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncSettings = resources.getString(R.string.syncSettings)
                                foreground.showProgress(22, syncSettings)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.STOCK_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getStockHistoriesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val stockHistory = document.toObject(StockHistoryModel::class.java)!!
                                        foreground.insertStockHistoryFromCloudToLocalDb(stockHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertStockHistoryFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getStockHistoriesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 2 covers menu histories.
                            2 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncHistories = resources.getString(R.string.syncHistories)
                                foreground.showProgress(23, syncHistories)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getMenuHistoryFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val menuHistory = document.toObject(MenuHistory::class.java)!!
                                        foreground.insertMenuHistoryFromCloudToLocalDb(menuHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMenuHistoryFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getMenuHistoryFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 3 covers table histories, converted to MealTableHistory.
                            3 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncHistories = resources.getString(R.string.syncHistories)
                                foreground.showProgress(24, syncHistories)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_TABLE_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getTableHistoriesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val mealTableHistory = document.toObject(MealTableHistory::class.java)!!
                                        foreground.insertMealTableHistoryFromCloudToLocalDb(mealTableHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertMealTableHistoryFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getTableHistoriesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 4 covers user histories.
                            4 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncHistories = resources.getString(R.string.syncHistories)
                                foreground.showProgress(
                                    25,
                                    syncHistories,
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getUserHistoriesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val userHistory = document.toObject(UserHistory::class.java)!!
                                        foreground.insertUserHistoryFromCloudToLocalDb(userHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertUserHistoryFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getUserHistoriesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 5 covers customer histories, the last snapshot that this
                            // stage expects.
                            5 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncHistories = resources.getString(R.string.syncHistories)
                                foreground.showProgress(
                                    26,
                                    syncHistories,
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMER_HISTORY.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getCustomerHistoriesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val customerHistory = document.toObject(CustomerHistory::class.java)!!
                                        foreground.insertCustomerHistoryFromCloudToLocalDb(customerHistory)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertCustomerHistoryFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getCustomerHistoriesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            else -> {
                            }
                        }
                        // After the sixth snapshot, the one at position 5, the chain continues
                        // with downloadFromCloud_5. With fewer snapshots the chain stops without
                        // any error being logged.
                        if (testRound == 5) {
                            foreground.log.info("OKAN Successfull -> downloadFromCloud_4(${foreground.threadSafeFBReadCounter.get()}) : End")
                            foreground.downloadFromCloud_5(s)
                        }
                        testRound++
                    }
                } catch (e: Exception) {
                    // The catch covers the list cast and any step outside the per-document try
                    // blocks, and it ends this stage without starting the next.
                    foreground.log.error("downloadFromCloud_4 ->" + Util.getErrorMsg(e))
                }
            }
            // Id 3 handles the results of startCustomerQueries, in the order customers, restaurant
            // data, unit types, reservations, payment types, system status and sale tax. That is
            // positions 0 to 6.
            3 -> run {
                try {
                    val it = (o as List<QuerySnapshot>).iterator()
                    var testRound = 0
                    while (it.hasNext()) {
                        val qs = it.next()
                        when (testRound) {
                            0 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncCustomers = resources.getString(R.string.syncCustomers)
                                foreground.showProgress(8, syncCustomers)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMERS.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getCustomersFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val customer = document.toObject(Customer::class.java)!!
                                        foreground.insertCustomerFromCloudToLocalDb(customer)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertCustomerFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getCustomersFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 1 covers restaurant data. It uses the same insert method as
                            // the stand-alone restaurant-data branch for id 4.
                            1 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncRestData = resources.getString(R.string.syncRestData)
                                foreground.showProgress(9, syncRestData)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RESTAURANT_DATA.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getRestDataFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val restData = document.toObject(RestaurantData::class.java)!!
                                        foreground.insertRestDataFromCloudToLocalDb(restData)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertRestDataFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getRestDataFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 2 covers unit types.
                            2 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncSettings = resources.getString(R.string.syncSettings)
                                foreground.showProgress(10, syncSettings)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.UNIT_TYPE.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getUnitTypesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val unittyp = document.toObject(UnitType::class.java)!!
                                        foreground.insertUnitTypeFromCloudToLocalDb(unittyp)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertUnitTypeFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getUnitTypesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 3 covers reservations. The snapshot holds either all
                            // reservations or only those after the last local ID, depending on the
                            // query chosen in startCustomerQueries.
                            3 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncRezervation = resources.getString(R.string.syncRezervation)
                                foreground.showProgress(11,syncRezervation)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.REZERVATION.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getRezervationsFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val rezervation = document.toObject(Rezervation::class.java)!!
                                        foreground.insertRezervationFromCloudToLocalDb(rezervation)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertRezervationFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getRezervationsFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 4 covers payment types.
                            4 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncpaymenttypes = resources.getString(R.string.syncpaymenttypes)
                                foreground.showProgress(
                                    12,
                                    syncpaymenttypes,
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.PAYMENT_TYPE.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getPaymentTypesFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val payment_Type = document.toObject(Payment_Type::class.java)!!
                                        foreground.insertPaymentTypeFromCloudToLocalDb(payment_Type)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertPaymentTypeFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getPaymentTypesFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 5 covers system status. Unlike the other tables, it is not
                            // inserted as read: only three fields are copied into a new
                            // SystemStatus, which is handed to systemStatusService.
                            5 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncSettings = resources.getString(R.string.syncSettings)
                                foreground.showProgress(
                                    13,
                                    syncSettings,
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SYSTEM_STATUS.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getSystemStatusFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val systemStatus = document.toObject(SystemStatus::class.java)!!
                                        val systemStatusClone = SystemStatus()
                                        // The elvis operator with null leaves each value as it is,
                                        // so a missing start or end of day stays null in the copy.
                                        systemStatusClone.startOfDay = systemStatus.startOfDay?: null
                                        systemStatusClone.endOfDay = systemStatus.endOfDay?: null
                                        // userId is converted to Long through its string form. For
                                        // example, "42" becomes 42, while a form that is not a
                                        // whole number makes toLong throw. The document is then
                                        // recorded as failed and the status is not set.
                                        systemStatusClone.userId = systemStatus.userId.toString().toLong()
                                        foreground.systemStatusService.setSystemStatus(systemStatusClone)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertSystemStatusFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getSystemStatusFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 6 covers sale tax, the last table of this stage.
                            6 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncSettings = resources.getString(R.string.syncSettings)
                                foreground.showProgress(
                                    14,
                                    syncSettings,
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SALE_TAX.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getSaleTaxFromCloud - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val saleTax = document.toObject(SaleTax::class.java)!!
                                        foreground.insertSaleTaxFromCloudToLocalDb(saleTax)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertSaleTaxFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getSaleTaxFromCloud($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            else -> {
                            }
                        }
                        // After the seventh snapshot the chain continues with downloadFromCloud_3.
                        if (testRound == 6) {
                            foreground.log.info("OKAN Successfull -> downloadFromCloud_2(${foreground.threadSafeFBReadCounter.get()}) : End")
                            foreground.downloadFromCloud_3(s)
                        }
                        testRound++
                    }
                } catch (e: Exception) {
                    foreground.log.error("downloadFromCloud_2 ->" + Util.getErrorMsg(e))
                }
            }
            // Id 4 receives a single QuerySnapshot of restaurant data. This branch has no outer
            // try, so a value of the wrong type makes the cast throw out of invoke.
            4 -> run {
                val snapshot = o as QuerySnapshot
                if (snapshot.size() == 0) {
                    foreground.log.info("SuccessFull -> getRestDataFromCloud - > NO DATA")
                }
                // The QuerySnapshot is iterated directly. Each document is converted and inserted,
                // and a failure is recorded without stopping the loop.
                for (document in snapshot) {
                    try {
                        val restData = document.toObject(RestaurantData::class.java)!!
                        foreground.insertRestDataFromCloudToLocalDb(restData)
                    } catch (e: Exception) {
                        foreground.logger.recordException(
                            "Error -> insertRestDataFromCloudToLocalDb",
                            Util.getErrorMsg(e),
                            e
                        )
                    }
                }
                // The success message is logged even when some or all documents failed to insert.
                foreground.log.info("SuccessFull -> getRestDataFromCloud")
                // In the kitchen flavor the next step is the global settings read. Otherwise the
                // payment types are read next, with their own listeners.
                if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                    val resources = LoginActivity.getStringResources()
                    val syncSettings = resources.getString(R.string.syncSettings)
                    foreground.showProgress(27, syncSettings,)
                    GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SETTINGS.description)
                    foreground.getGlobalSettings(s)
                } else {
                    val resources = LoginActivity.getStringResources()
                    val syncpaymenttypes = resources.getString(R.string.syncpaymenttypes)
                    foreground.showProgress(22, syncpaymenttypes,)
                    GetCloudDataServiceForeground.notifyObservers(Constants.TableName.PAYMENT_TYPE.description)
                    // Shared between the success and failure listeners
                    val testRound = Ref.IntRef()
                    // The Ref holders give the success listener and the failure listener the same
                    // mutable counter and flag. Each starts at its default, 0 and false.
                    val downloadCompletedListener = Ref.BooleanRef()
                    // This read goes through foreground.db, the default argument of userDoc, not
                    // through the repository's database.
                    val query1 = tableQuery(Constants.TableName.PAYMENT_TYPE, userDoc(s))
                    query1.addOnSuccessListener(PaymentTypesCallback(foreground, s, testRound, downloadCompletedListener,17))
                        .addOnFailureListener(PaymentTypesFailureListener(foreground, downloadCompletedListener,18))
                }
            }
            // Id 5 applies the global settings document. Every key is read only when it is
            // present, copied into AppData and saved through settingsService, in several cases
            // under a different key name.
            5 -> run {
                val qs = o as DocumentSnapshot
                val map = qs.data
                if (map != null) {
                    if (map["symbollocale"] != null) {
                        // Values are cast with as String. A value stored with another type, such
                        // as a Firestore boolean, throws here. This branch has no try, so the
                        // exception leaves invoke before the completion steps at the end are
                        // reached.
                        AppData.symbollocale = map["symbollocale"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("symbollocale", map["symbollocale"] as String)
                    }
                    if (map["currencyCode"] != null) {
                        AppData.currencyCode = map["currencyCode"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("currencyCode", map["currencyCode"] as String)
                    }
                    if (map["isCashEnable"] != null) {
                        // toBoolean gives true only for "true", in any letter case. Any other
                        // string, "1" or "yes" for example, gives false.
                        AppData.isCashEnable = (map["isCashEnable"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CONFIG_PARAM_CASH_PAYMENT_ENABLE", map["isCashEnable"] as String)
                    }
                    if (map["isCreditCardEnable"] != null) {
                        AppData.isCreditCardEnable = (map["isCreditCardEnable"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE", map["isCreditCardEnable"] as String)
                    }
                    if (map["isTicketEnable"] != null) {
                        AppData.isTicketEnable = (map["isTicketEnable"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CONFIG_PARAM_TICKET_PAYMENT_ENABLE",  map["isTicketEnable"] as String)
                    }
                    if (map["maxDiscountLevel"] != null) {
                        // toString().toInt() accepts a string or a whole number. "15" and a Long
                        // 15 both give 15, while a Double 15.0 gives "15.0" and throws
                        // NumberFormatException.
                        AppData.cashRegisterDiscountLevel = map["maxDiscountLevel"].toString().toInt()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CASH_REGISTER_MAX_DISCOUNT_LEVEL", AppData.cashRegisterDiscountLevel.toString())
                    }
                    if (map["printerMsg"] != null) {
                        AppData.printerMsg = map["printerMsg"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("PRINTER_MESSAGE", map["printerMsg"] as String)
                    }
                    if (map["isPrinterMessageCentered"] != null) {
                        AppData.isPrinterMessageCentered = (map["isPrinterMessageCentered"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("IS_PRINTER_MSG_CENTERED", map["isPrinterMessageCentered"] as String)
                    }
                    if (map["decimal_preference"] != null) {
                        val decimalPreference = map["decimal_preference"] as String
                        // "true" becomes 2 digits and "false" becomes 0. Any other value is parsed
                        // as the digit count, so "3" gives 3, and a string that is not a number
                        // throws.
                        AppData.decimalDigits =
                            if (decimalPreference == "true") 2
                            else if (decimalPreference == "false") 0
                            else decimalPreference.toInt()
                        // If appContext is null, the safe calls skip the SharedPreferences write,
                        // but settingsService still stores the raw value. apply writes the
                        // preference in the background.
                        val sharedPreferences = MainApplication.appContext?.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putInt("decimal_preference", AppData.decimalDigits)
                        editor?.apply()

                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("decimal_preference", map["decimal_preference"] as String)
                    }
                    // The three sale-tax flags are also kept in the settings SharedPreferences
                    // under switch_ keys, next to AppData and settingsService.
                    if (map["isSaleTaxEnable"] != null) {
                        AppData.isSaleTaxEnable = (map["isSaleTaxEnable"] as String).toBoolean()
                        val sharedPreferences = MainApplication.appContext?.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putBoolean("switch_saletax", AppData.isSaleTaxEnable)
                        editor?.apply()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxEnable", map["isSaleTaxEnable"] as String)
                    }
                    if (map["isSaleTaxAutomatic"] != null) {
                        AppData.isSaleTaxAutomatic = (map["isSaleTaxAutomatic"] as String).toBoolean()
                        val sharedPreferences = MainApplication.appContext?.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putBoolean("switch_saletax_autoadded", AppData.isSaleTaxAutomatic)
                        editor?.apply()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxAutomatic", map["isSaleTaxAutomatic"] as String)
                    }
                    if (map["isSaleTaxDeletable"] != null) {
                        AppData.isSaleTaxDeletable = (map["isSaleTaxDeletable"] as String).toBoolean()
                        val sharedPreferences = MainApplication.appContext?.getSharedPreferences("settings", Context.MODE_PRIVATE)
                        val editor = sharedPreferences?.edit()
                        editor?.putBoolean("switch_saletax_deletable", AppData.isSaleTaxDeletable)
                        editor?.apply()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxDeletable", map["isSaleTaxDeletable"] as String)
                    }
                    // Each waiter notification flag is stored under the same name in AppData and
                    // in settingsService.
                    if (map["notificationWaiterAll"] != null) {
                        AppData.notificationWaiterAll = (map["notificationWaiterAll"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterAll", map["notificationWaiterAll"] as String)
                    }
                    if (map["notificationWaiterRelated"] != null) {
                        AppData.notificationWaiterRelated = (map["notificationWaiterRelated"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterRelated", map["notificationWaiterRelated"] as String)
                    }
                    if (map["isDayEndOnMaster"] != null) {
                        AppData.isDayEndOnMaster = (map["isDayEndOnMaster"] as String).toBoolean()
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("isDayEndOnMaster", map["isDayEndOnMaster"] as String)
                    }
                    // The two language values are only saved to settingsService. No AppData field
                    // is set for them.
                    if (map["webLanguage"] != null) {
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("webLanguage", map["webLanguage"] as String)
                    }
                    if (map["systemLanguage"] != null) {
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("systemLanguage", map["systemLanguage"] as String)
                    }
                    // The online order values are kept as strings in AppData, not parsed.
                    if (map["onlineOrders"] != null) {
                        AppData.isOnlineOrderActive = map["onlineOrders"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_ORDERS", map["onlineOrders"] as String)
                    }
                    if (map["onlineRestaurantState"] != null) {
                        AppData.onlinerestaurantState = map["onlineRestaurantState"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_RESTAURANT_STATE", map["onlineRestaurantState"] as String)
                    }
                    if (map["onlineRestaurantDomain"] != null) {
                        AppData.onlinerestaurantDomain = map["onlineRestaurantDomain"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", map["onlineRestaurantDomain"] as String)
                    }
                    if (map["qrOrderType"] != null) {
                        AppData.qrOrderType = map["qrOrderType"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("QR_ORDER_TYPE", map["qrOrderType"] as String)
                    }
                    // Completing this stage ends the whole download. It reads the cloud settings,
                    // marks CloudUpdateState as completed and cloudUpdateRequired as false, and
                    // stops the service.
                    foreground.getCloudSettings(s)
                    foreground.log.info("SuccessFull -> getGlobalSettings")
                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.Completed.code)
                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "false")
                    // stopForeground(true) takes the service out of the foreground and removes its
                    // notification, and stopSelf then asks for the service to stop.
                    foreground.stopForeground(true)
                    foreground.stopSelf()
                    // Observers get "DONE" only after the stop requests, as the last action of
                    // this branch.
                    GetCloudDataServiceForeground.notifyObservers("DONE")
                } else {
                    // A settings document without data skips every key but still runs the same
                    // completion steps. A missing document does not leave the download unfinished.
                    foreground.getCloudSettings(s)
                    foreground.log.info("SuccessFull -> getGlobalSettings")
                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.Completed.code)
                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "false")
                    foreground.stopForeground(true)
                    foreground.stopSelf()
                    GetCloudDataServiceForeground.notifyObservers("DONE")
                }
            }
            // Id 6 writes SYNCHRONIZED_LOCAL_TO_CLOUD as the cloud sync state. The !! throws if
            // the repository returns no task, and only a success listener is attached.
            6 -> run {
                val taskSyncState = foreground.cloudDataSyncRepository.addSyncState(s, Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD.toString())!!
                taskSyncState.addOnSuccessListener(
                    SyncStateSuccess(
                        foreground,
                        queryNo = 1,
                    )
                )
            }
            // These ids start a new batch of reads. Each start method returns Unit, and the return
            // leaves invoke at once.
            7 -> return startHistoryQueries()
            8 -> return startOrderQueries()
            // Id 9 starts the first download stage: seven whole-table reads. The order in which
            // they are added is the order of positions that id 1 relies on.
            9 -> run {
                val syncTasks = ArrayList<Task<*>>()
                val mealTaskFuture = repositoryQuery("getMealsFromCloud", Constants.TableName.MEAL, s)
                syncTasks.add(mealTaskFuture)
                val mealCatTaskFuture = repositoryQuery("getMealCatsFromCloud", Constants.TableName.MEAL_CATEGORY, s)
                syncTasks.add(mealCatTaskFuture)
                val menuTaskFuture = repositoryQuery("getMenusFromCloud", Constants.TableName.MENU, s)
                syncTasks.add(menuTaskFuture)
                val mealTableTaskFuture = repositoryQuery("getMealTablesFromCloud", Constants.TableName.MEALTABLE, s)
                syncTasks.add(mealTableTaskFuture)
                val mealTableCatTaskFuture = repositoryQuery("getMealTableCatsFromCloud", Constants.TableName.TABLECATEGORY, s)
                syncTasks.add(mealTableCatTaskFuture)
                val userTaskFuture = repositoryQuery("getUsersFromCloud", Constants.TableName.USER, s)
                syncTasks.add(userTaskFuture)
                val userAuthTaskFuture = repositoryQuery("getUserAuthsFromCloud", Constants.TableName.USER_AUTHORIZATIONS, s)
                syncTasks.add(userAuthTaskFuture)
                // whenAllSuccess calls the listener only when every task succeeds, passing the
                // results in the order the tasks were added. If any read fails, no listener runs
                // and the chain stops at this stage. The list is cast unchecked to the
                // QuerySnapshot task type.
                Tasks.whenAllSuccess<QuerySnapshot>(syncTasks as Collection<Task<QuerySnapshot>>).addOnSuccessListener(
                    SyncSuccessListener(
                        GetCloudDataServiceForegroundCallback(foreground, s, 1),
                        26,
                    )
                )
            }
            // Id 10 reads licenses and settings, and its results come back to the default branch.
            10 -> return startLicenseQueries()
            // Id 11 reads customers and the other lookup tables, and its results come back to id
            // 3.
            11 -> return startCustomerQueries()
            // Id 13 branches on callbackId instead of on the type of o. Values 0 and anything
            // other than 1 expect a DocumentSnapshot, and 1 only logs.
            13 -> when (callbackId) {
                0 -> {
                    val documentSnapshot = o as DocumentSnapshot
                    val data = documentSnapshot.data
                    if (data != null) {
                        // The version is stored through toString, so a number such as 3 is saved
                        // as "3". A document without data is ignored and nothing is logged.
                        if (data["lastCloudVersion"] != null) {
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("lastCloudVersion", data["lastCloudVersion"].toString())
                        }
                        foreground.log.info("SuccessFull -> getCloudSettings")
                    }
                }
                // This branch never reads o, so any value, including null, is accepted.
                1 -> {
                    // This logs the end of the last stage together with the total read count, and
                    // triggers nothing further.
                    foreground.log.info("ALEX Successfull -> downloadFromCloud_6(" + foreground.threadSafeFBReadCounter.get() + ") : End / " + Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD)
                }
                else -> {
                    // Any callbackId other than 0 or 1 takes this path. It saves interface_version
                    // under the local key cloudappversion.
                    val documentSnapshot2 = o as DocumentSnapshot
                    val data2 = documentSnapshot2.data
                    if (data2 != null) {
                        if (data2["interface_version"] != null) {
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudappversion", data2["interface_version"].toString())
                        }
                        foreground.log.info("SuccessFull -> getCloudSettings")
                    }
                }
            }
            else -> run {
                // The default branch handles the results of startLicenseQueries, which use id 12,
                // and any other unlisted id. The positions are 0 user licenses, 1 Play store
                // managers and 2 the settings documents.
                try {
                    val it = (o as List<QuerySnapshot>).iterator()
                    var testRound = 0
                    while (it.hasNext()) {
                        val qs = it.next()
                        when (testRound) {
                            0 -> {
                                val resources = LoginActivity.getStringResources()
                                val syncUserLicense = resources.getString(R.string.syncUserLicense)
                                foreground.showProgress(27,syncUserLicense)
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_LICENSE.description)
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getUserLicenses - > NO DATA")
                                }
                                var count = 0
                                for ((i, document) in qs.documents.withIndex()) {
                                    try {
                                        val userLicense = document.toObject(UserLicense::class.java)!!
                                        foreground.insertUserLicenseFromCloudToLocalDb(userLicense)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertUserLicenseFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    count = i + 1
                                    if (count == qs.size()) {
                                        foreground.log.info("SuccessFull -> getUserLicenses($count)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(count)
                            }
                            // Position 1 covers Play store managers. Unlike the other positions,
                            // it updates neither the progress display nor the observers.
                            1 -> {
                                if (qs.size() == 0) {
                                    foreground.log.info("SuccessFull -> getPlayStoreManagers - > NO DATA")
                                }
                                // The index from withIndex is not used. c counts the visited
                                // documents the same way count does in the other positions.
                                val mit = qs.documents.withIndex().iterator()
                                var c = 0
                                while (mit.hasNext()) {
                                    val m = mit.next().value
                                    try {
                                        val pSManager = m.toObject(PlayStoreManager::class.java)!!
                                        foreground.insertPlayStoreManagerFromCloudToLocalDb(pSManager)
                                    } catch (e: Exception) {
                                        foreground.logger.recordException(
                                            "Error -> insertPlayStoreManagerFromCloudToLocalDb",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    c++
                                    if (c == qs.size()) {
                                        foreground.log.info("SuccessFull -> getPlayStoreManagers($c)")
                                    }
                                }
                                foreground.threadSafeFBReadCounter.getAndAdd(c)
                            }
                            2 -> {
                                // Position 2 finds three documents by id within one snapshot. Each
                                // search gets a fresh iterator, because a sequence built from an
                                // iterator can be walked only once.
                                val settingsIT = qs.documents.iterator()
                                val globalSettings = settingsIT.asSequence().find {
                                    it.id == Constants.FireStoreCollections.GlOBAL_SETTINGS.description
                                }
                                foreground.log.info("Okan -> GlOBAL_SETTINGS :  $globalSettings")
                                // If the global settings document is missing, find returns null
                                // and the cast throws. The outer catch logs it, and the other two
                                // documents and the next stage are skipped.
                                foreground.insertGlobalSettingsFromCloudToLacalDb(globalSettings as DocumentSnapshot)

                                val cloudVersionIT = qs.documents.iterator()
                                val cloudVersion = cloudVersionIT.asSequence().find {
                                    it.id == Constants.FireStoreCollections.CLOUD_VERSION.description
                                }
                                foreground.log.info("Okan -> CLOUD_VERSION :  $cloudVersion")
                                // The cloud version document must exist too, or the !! throws.
                                // Only its lastCloudVersion field is saved, as a string.
                                if (cloudVersion!!.get("lastCloudVersion") != null) {
                                    val lastCloudVersion =
                                        cloudVersion.get("lastCloudVersion").toString()
                                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("lastCloudVersion", lastCloudVersion)
                                }
                                foreground.log.info("SuccessFull -> insertCloudVersion")

                                val cloudInterfaceIT = qs.documents.iterator()
                                val cloudInterface = cloudInterfaceIT.asSequence().find {
                                    it.id == Constants.FireStoreCollections.CLOUD_INTERFACE.description
                                }
                                foreground.log.info("Okan -> CLOUD_INTERFACE :  $cloudInterface")
                                // The interface document is cast the same way, so a missing one
                                // also ends this stage in the catch.
                                foreground.insertCloudInterfaceFromCloudToLacalDb(cloudInterface as DocumentSnapshot)
                                foreground.log.info("SuccessFull -> getSettings(3)")
                                // Exactly 3 reads are counted, one per document looked up, however
                                // many documents the snapshot holds.
                                foreground.threadSafeFBReadCounter.getAndAdd(3)
                            }
                            else -> {
                            }
                        }
                        // After the settings snapshot at position 2, the chain continues with
                        // downloadFromCloud_6, which is not guarded by any further check.
                        if (testRound == 2) {
                            foreground.log.info("OKAN Successfull -> downloadFromCloud_5(${foreground.threadSafeFBReadCounter.get()}) : End")
                            foreground.downloadFromCloud_6(s)
                        }
                        testRound++
                    }
                } catch (e: Exception) {
                    foreground.log.error("downloadFromCloud_5 ->" + Util.getErrorMsg(e))
                }
            }
        }
        // Every branch ends in Unit, either here or through the start methods that the early
        // returns call.
        return Unit
    }

    // Document holding the user's tables: VERSION / USERS / {user} / DB_TABLES
    private fun userDoc(s: String, db: FirebaseFirestore = foreground.db): DocumentReference =
        db.collection(Constants.FireStoreCollections.VERSION.description)
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(s)
            .document(Constants.FireStoreCollections.DB_TABLES.description)

    /**
     * get reads the whole collection for the table, with no filter.
     */
    private fun tableQuery(table: Constants.TableName, doc: DocumentReference): Task<QuerySnapshot> =
        doc.collection(table.description).get()

    // Reads a whole table of the user through the repository's database
    private fun repositoryQuery(queryName: String, table: Constants.TableName, s: String): Task<QuerySnapshot> {
        // Whole-table reads go through the repository's database and log their name with a *Run
        // marker before the read starts.
        val repository = foreground.cloudDataGetRepository
        repository.log.info("OKAN -> Thread : $queryName *Run")
        return tableQuery(table, userDoc(s, repository.db))
    }

    /**
     * Builds the history batch for id 2. Meal histories come first, then one stock history read
     * whose starting point depends on the sync type, on the stored end of day and on the last
     * local stock history ID. Four more whole-table history reads follow.
     */
    private fun startHistoryQueries(): Any? {
        val s = userId
        val syncTasks = ArrayList<Task<*>>()
        syncTasks.add(repositoryQuery("getMealHistoriesFromCloud", Constants.TableName.MEAL_HISTORY, s))
        val settingsService = foreground.settingsService as SettingsServiceImpl
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            // In a full download, the stock history start is the later of two points: the end of
            // day, or the current time minus 604800800 ms. With no end of day, the second point is
            // used.
            if (foreground.systemStatusService.systemStatus.endOfDay != null) {
                // For example, an end of day 700,000,000 ms ago is past the limit, so the read
                // starts at now minus 604800800. An end of day 100,000,000 ms ago is within it, so
                // the read starts at the end of day itself.
                if (System.currentTimeMillis() - foreground.systemStatusService.systemStatus.endOfDay.time > 604800800L) {
                    val from = System.currentTimeMillis() - 604800800
                    syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(from, s)!!)
                } else {
                    syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(foreground.systemStatusService.systemStatus.endOfDay.time, s)!!)
                }
            } else {
                val from = System.currentTimeMillis() - 604800800
                syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(from, s)!!)
            }
        } else if (foreground.systemStatusService.systemStatus.endOfDay != null) {
            // If the largest local STOCK_HISTORY ID is greater than the end-of-day time in
            // milliseconds, the read continues from that ID and the local rows are kept.
            if (settingsService.getLastIdOfTable("STOCK_HISTORY", "ID") > foreground.systemStatusService.systemStatus.endOfDay.time) {
                syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(settingsService.getLastIdOfTable("STOCK_HISTORY", "ID"), s)!!)
            } else {
                // Otherwise all local stock histories are deleted before the read. The start is
                // then chosen with the same rule as in the full download.
                foreground.stockHistoryService.deleteAllStokHistories()
                if (System.currentTimeMillis() - foreground.systemStatusService.systemStatus.endOfDay.time > 604800800L) {
                    val from = System.currentTimeMillis() - 604800800
                    syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(from, s)!!)
                } else {
                    syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(foreground.systemStatusService.systemStatus.endOfDay.time, s)!!)
                }
            }
        } else {
            // With no end of day recorded, local stock histories are always deleted and read again
            // from now minus 604800800.
            foreground.stockHistoryService.deleteAllStokHistories()
            val from = System.currentTimeMillis() - 604800800
            syncTasks.add(foreground.cloudDataGetRepository.getStockHistoriesFromCloud(from, s)!!)
        }
        syncTasks.add(repositoryQuery("getMenuHistoriesFromCloud", Constants.TableName.MENU_HISTORY, s))
        syncTasks.add(repositoryQuery("getTableHistoriesFromCloud", Constants.TableName.MEAL_TABLE_HISTORY, s))
        syncTasks.add(repositoryQuery("getUserHistoriesFromCloud", Constants.TableName.USER_HISTORY, s))
        syncTasks.add(repositoryQuery("getCustomerHistoriesFromCloud", Constants.TableName.CUSTOMER_HISTORY, s))
        // Exactly six tasks are added in every branch, so id 2 always finds stock histories at
        // position 1. The batch has to succeed as a whole before any results are handled.
        Tasks.whenAllSuccess<Any>(syncTasks).addOnSuccessListener(
            SyncSuccessListener(
                GetCloudDataServiceForegroundCallback(foreground, s, 2),
                27,
            )
        )
        return Unit
    }

    /**
     * Builds the order batch and records in idGetType which kind of ID handling the results need.
     * The Ref is passed to OrderArchiveCallback, which receives the seven results in the same
     * order in every branch: orders, pocket orders, record orders, courier orders, lending orders,
     * expenses and printer selection.
     */
    private fun startOrderQueries(): Any? {
        val s = userId
        val syncTasks = ArrayList<Task<*>>()
        val idGetType = Ref.IntRef()
        val settingsService = foreground.settingsService as SettingsServiceImpl
        val repository = foreground.cloudDataGetRepository
        // A full download keeps local orders and picks only how the main order read is limited.
        // The other order kinds are always read from 0.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            if (foreground.systemStatusService.systemStatus.endOfDay != null) {
                val elapsed = System.currentTimeMillis() - foreground.systemStatusService.systemStatus.endOfDay.time
                // 7 * 86400000 is 604,800,000 ms. An older end of day uses the limited order read
                // with LAST_ID, and a newer one reads only orders whose id is greater than the
                // end-of-day time, with FIRST_ID.
                if (elapsed > 7 * 86400000L) {
                    syncTasks.add(repository.getOrdersFromCloudWithLimit(s)!!)
                    idGetType.element = Constants.CloudDataIdGetType.LAST_ID.code
                } else {
                    val time = foreground.systemStatusService.systemStatus.endOfDay.time
                    repository.log.info("OKAN -> Thread : getOrdersFromCloudWithTime *Run")
                    // This query is built here on the repository's database instead of calling a
                    // repository method. It filters with whereGreaterThan on the id field.
                    val ordersTask = userDoc(s, repository.db).collection(Constants.TableName.ORDER.description)
                        .whereGreaterThan("id", time).get()
                    syncTasks.add(ordersTask)
                    idGetType.element = Constants.CloudDataIdGetType.FIRST_ID.code
                }
            } else {
                syncTasks.add(repository.getOrdersFromCloudWithLimit(s)!!)
                idGetType.element = Constants.CloudDataIdGetType.LAST_ID.code
            }
            syncTasks.add(repository.getPocketOrdersFromCloud(0L, s)!!)
            syncTasks.add(repository.getRecordOrdersFromCloud(0L, s)!!)
            syncTasks.add(repository.getCourierOrdersFromCloud(0L, s)!!)
            syncTasks.add(repository.getLendingOrdersFromCloud(0L, s)!!)
            syncTasks.add(repository.getExpensesFromCloud(s)!!)
            syncTasks.add(repository.getPrinterSelectionFromCloud(s)!!)
        } else {
            // Any download that is not full uses TIMEOUT_STATE, whether or not an end of day
            // exists.
            val type = Constants.CloudDataIdGetType.TIMEOUT_STATE
            idGetType.element = type.code
            // With an end of day, current orders, order tables and pocket orders are deleted.
            // Archived orders and the other kinds are read from the last local ID of each archive
            // table.
            if (foreground.systemStatusService.systemStatus.endOfDay != null) {
                (foreground.orderService as OrderServiceImpl).deleteAllOrders()
                (foreground.orderService as OrderServiceImpl).deleteAllOrderTable()
                syncTasks.add(repository.getOrdersFromCloudmail(settingsService.getLastIdOfTable("ARCHIVE_ORDERS", "ORDER_ID"), s)!!)
                foreground.pocketOrderService.deleteAllPocketOrders()
                syncTasks.add(repository.getPocketOrdersFromCloud(settingsService.getLastIdOfTable("ARCHIVE_POCKET_ORDERS", "POCKET_ORDER_ID"), s)!!)
                syncTasks.add(repository.getRecordOrdersFromCloud(settingsService.getLastIdOfTable("RECORD_ORDER", "ID"), s)!!)
                syncTasks.add(repository.getCourierOrdersFromCloud(settingsService.getLastIdOfTable("COURIER_ORDER", "ID"), s)!!)
                syncTasks.add(repository.getLendingOrdersFromCloud(settingsService.getLastIdOfTable("LENDING_ORDERS", "ID"), s)!!)
                syncTasks.add(repository.getExpensesFromCloud(s)!!)
                syncTasks.add(repository.getPrinterSelectionFromCloud(s)!!)
            } else {
                (foreground.orderService as OrderServiceImpl).deleteAllOrders()
                (foreground.orderService as OrderServiceImpl).deleteAllOrderTable()
                (foreground.orderService as OrderServiceImpl).deleteAllLendingOrders()
                foreground.pocketOrderService.deleteAllPocketOrders()
                (foreground.orderService as OrderServiceImpl).deleteAllCourierOrders()
                (foreground.orderService as OrderServiceImpl).deleteAllRecordOrders()
                (foreground.orderService as OrderServiceImpl).deleteAllArcieveOrders()
                (foreground.expenseService as ExpenseServiceImpl).deleteAllExpenses()
                (foreground.expenseService as ExpenseServiceImpl).deleteAllArchieveExpenses()
                (foreground.printerSelectionService as PrinterSelectionServiceImpl).deleteAll()
                idGetType.element = type.code
                syncTasks.add(repository.getOrdersFromCloudmail(0L, s)!!)
                syncTasks.add(repository.getPocketOrdersFromCloud(0L, s)!!)
                syncTasks.add(repository.getRecordOrdersFromCloud(0L, s)!!)
                syncTasks.add(repository.getCourierOrdersFromCloud(0L, s)!!)
                syncTasks.add(repository.getLendingOrdersFromCloud(0L, s)!!)
                syncTasks.add(repository.getExpensesFromCloud(s)!!)
                syncTasks.add(repository.getPrinterSelectionFromCloud(s)!!)
            }
        }
        // The cloud archive order ID is reset to "0" while the reads are still running. It happens
        // before the listener is registered, so OrderArchiveCallback always starts from that
        // value.
        settingsService.insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID", "0")
        // The results go to OrderArchiveCallback instead of a new instance of this class. If any
        // of the seven reads fails, whenAllSuccess never calls it.
        Tasks.whenAllSuccess<Any>(syncTasks).addOnSuccessListener(
            SyncSuccessListener(
                OrderArchiveCallback(foreground, idGetType, s),
                25,
            )
        )
        return Unit
    }

    /**
     * Builds the license batch: user licenses, Play store managers and the settings collection, in
     * that order. The new instance uses id 12, which invoke handles in its default branch, and
     * here the listener is a VoteSuccessListener.
     */
    private fun startLicenseQueries(): Any? {
        val s = userId
        val syncTasks = ArrayList<Task<*>>()
        syncTasks.add(repositoryQuery("getUserLicenses", Constants.TableName.USER_LICENSE, s))
        syncTasks.add(repositoryQuery("getPlayStoreManagers", Constants.TableName.PLAY_SUBSCRIPTION_MANAGER, s))
        // The settings read comes from the repository. Its result has to be a query result holding
        // the global settings, cloud version and cloud interface documents that the default branch
        // looks up by id.
        syncTasks.add(foreground.cloudDataGetRepository.getSettings(s)!!)
        Tasks.whenAllSuccess<Any>(syncTasks).addOnSuccessListener(
            VoteSuccessListener(
                GetCloudDataServiceForegroundCallback(foreground, s, 12),
                6,
            )
        )
        return Unit
    }

    /**
     * Builds the customer batch for id 3 with seven reads. The order in which they are added gives
     * the positions that id 3 switches on.
     */
    private fun startCustomerQueries(): Any? {
        val s = userId
        val syncTasks = ArrayList<Task<*>>()
        syncTasks.add(repositoryQuery("getCustomersfromCloud", Constants.TableName.CUSTOMERS, s))
        syncTasks.add(repositoryQuery("getRestDataFromCloud", Constants.TableName.RESTAURANT_DATA, s))
        syncTasks.add(repositoryQuery("getUnitTypesFromCloud", Constants.TableName.UNIT_TYPE, s))
        val settingsService = foreground.settingsService as SettingsServiceImpl
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            // A full download reads every reservation from 0. Otherwise the read starts after the
            // largest local REZERVATION ID, so only newer rows are fetched.
            syncTasks.add(foreground.cloudDataGetRepository.getRezervationsFromCloud(0L, s)!!)
        } else {
            syncTasks.add(foreground.cloudDataGetRepository.getRezervationsFromCloud(settingsService.getLastIdOfTable("REZERVATION", "ID"), s)!!)
        }
        syncTasks.add(repositoryQuery("getPaymentTypesFromCloud", Constants.TableName.PAYMENT_TYPE, s))
        syncTasks.add(repositoryQuery("getSystemStatusFromCloud", Constants.TableName.SYSTEM_STATUS, s))
        syncTasks.add(repositoryQuery("getSaleTaxFromCloud", Constants.TableName.SALE_TAX, s))
        // All seven reads must succeed before id 3 handles them. The reservation read stays at
        // position 3 in both branches.
        Tasks.whenAllSuccess<Any>(syncTasks).addOnSuccessListener(
            SyncSuccessListener(
                GetCloudDataServiceForegroundCallback(foreground, s, 3),
                28,
            )
        )
        return Unit
    }
}
