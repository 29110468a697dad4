package com.fenmeria.cloud.repositories

import android.database.Cursor
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import java.util.function.Consumer
import org.slf4j.Logger

class CloudDataSyncRepository {

    @JvmField
    val log: Logger

    val logger: LoggerUtil

    @JvmField
    var db: FirebaseFirestore

    /**
     * These services are not set by this class. Each must be assigned before the method that uses
     * it runs, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mealService: MealService
    lateinit var mealCategoryService: MealCategoryServiceImpl
    lateinit var customerService: CustomerService
    lateinit var tableService: TableService
    lateinit var restaurantService: RestaurantDataService
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService
    lateinit var tableCategoryService: TableCategoryServiceImpl
    lateinit var orderService: OrderService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    lateinit var menuService: MenuService
    lateinit var unitTypeService: UnitTypeServiceImpl
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var playStoreManagerService: PlayStoreManagerServiceImpl

    /**
     * Reads every meal document for the master account under
     * VERSION/USERS/<masterMail>/DB_TABLES/<meal table>. The fetch is asynchronous, so this method
     * returns before any image is created, and a caller cannot wait on it.
     */
    fun getMealsFromCloudForImages(
    ) {
        val email: String = AppData.masterMail

        val collRef: DocumentReference = db.collection(
            Constants.FireStoreCollections.VERSION.getDescription()
        )
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(email)
            .document(Constants.FireStoreCollections.DB_TABLES.description)
        val meals = collRef.collection(Constants.TableName.MEAL.description).get()
        var succesInsertCount = 0

        meals.addOnSuccessListener { documents: QuerySnapshot? ->
            documents!!.forEach(Consumer { doc: QueryDocumentSnapshot ->
                val meal = doc.toObject(Meal::class.java) as Meal

                // Only meals with a non-null, non-empty image path get an image. Meals without one
                // are skipped silently.
                if (meal.imageInfo != null && meal.imageInfo.imagePath != null
                    && meal.imageInfo.imagePath != ""
                ) {
                    // The whole meal is passed here, while the menu path passes only its
                    // imageInfo.
                    mealService.createImage(meal)
                    succesInsertCount++
                }
            })
        }
            .addOnFailureListener { e: Exception? ->
                logger.logError("error! -> $e")
            }
    }

    /**
     * Same flow as the meal version, read from the menu collection under the same account path. It
     * also completes asynchronously after this method returns.
     */
    fun getMenusFromCloudForImages(
    ) {
        val email: String = AppData.masterMail

        val collRef: DocumentReference = db.collection(
            Constants.FireStoreCollections.VERSION.getDescription()
        )
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(email)
            .document(Constants.FireStoreCollections.DB_TABLES.description)
        val menus = collRef.collection(Constants.TableName.MENU.description).get()
        var succesInsertCount = 0
        menus.addOnSuccessListener { documents: QuerySnapshot? ->
            documents!!.forEach(Consumer { doc: QueryDocumentSnapshot ->
                val menu = doc.toObject(Menu::class.java) as Menu

                if (menu.imageInfo != null && menu.imageInfo.imagePath != null
                    && menu.imageInfo.imagePath != ""
                ) {
                    // Only the image info is handed over, not the menu itself.
                    menuService.createImage(menu.imageInfo)
                    succesInsertCount++
                }
            })
        }
            .addOnFailureListener { e: Exception? ->
                logger.logError("error! -> $e")
            }
    }


    /**
     * Each branch maps a table-name constant to its SQLite table and key column, and the two names
     * do not always match (MEALTABLE reads "MEAL_TABLE", ORDER reads "ORDERS", COURIER_ORDERS
     * reads "COURIER_ORDER"). History tables are keyed by HID and ARCHIVE_ORDERS by ORDER_ID. A
     * null id throws at id!! in every branch.
     */
    fun isDataExists(table: String, id: Long?): Boolean {
        var cursor: Cursor? = null
        val db = AppData.dbHelper.writableDatabase
        if (table == Constants.TableName.MEAL.description) {
            // The limit of "1" stops the scan at the first match, because only presence is needed
            // and not the row count.
            cursor = db.query(
                "MEAL",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_CATEGORY.description) {
            cursor = db.query(
                "MEAL_CATEGORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_HISTORY.description) {
            cursor = db.query(
                "MEAL_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.STOCK_HISTORY.description) {
            cursor = db.query(
                "STOCK_HISTORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MENU.description) {
            cursor = db.query(
                "MENU",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MENU_HISTORY.description) {
            cursor = db.query(
                "MENU_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEALTABLE.description) {
            cursor = db.query(
                "MEAL_TABLE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.TABLECATEGORY.description) {
            cursor = db.query(
                "TABLE_CATEGORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_TABLE_HISTORY.description) {
            cursor = db.query(
                "MEAL_TABLE_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER.description) {
            cursor = db.query(
                "USER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_AUTHORIZATIONS.description) {
            cursor = db.query(
                "USER_AUTHORIZATIONS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_HISTORY.description) {
            cursor = db.query(
                "USER_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CUSTOMERS.description) {
            cursor = db.query(
                "CUSTOMERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CUSTOMER_HISTORY.description) {
            cursor = db.query(
                "CUSTOMER_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ORDER.description) {
            cursor = db.query(
                "ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.POCKET_ORDERS.description) {
            cursor = db.query(
                "POCKET_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.LENDING_ORDERS.description) {
            cursor = db.query(
                "LENDING_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.COURIER_ORDERS.description) {
            cursor = db.query(
                "COURIER_ORDER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.RECORD_ORDERS.description) {
            cursor = db.query(
                "RECORD_ORDER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_ORDERS.description) {
            cursor = db.query(
                "ARCHIVE_ORDERS",
                arrayOf<String>("ORDER_ID"), "ORDER_ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_POCKET_ORDERS.description) {
            cursor = db.query(
                "ARCHIVE_POCKET_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.EXPENSES.description) {
            cursor = db.query(
                "EXPENSES",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_EXPENSES.description) {
            cursor = db.query(
                "ARCHIVE_EXPENSES",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.RESTAURANT_DATA.description) {
            cursor = db.query(
                "RESTAURANT_DATA",
                arrayOf<String>("ID"),
                "ID=?", arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.REZERVATION.description) {
            cursor = db.query(
                "REZERVATION",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.PAYMENT_TYPE.description) {
            cursor = db.query(
                "PAYMENT_TYPE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.SALE_TAX.description) {
            cursor = db.query(
                "SALE_TAX",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.UNIT_TYPE.description) {
            cursor = db.query(
                "UNIT_TYPE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CLOUD_OPERATIONS.description) {
            cursor = db.query(
                "CLOUD_OPERATIONS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description) {
            cursor = db.query(
                "PLAY_SUBSCRIPTION_MANAGER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_LICENSE.description) {
            cursor = db.query(
                "USER_LICENSE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else {
            // Any table name not listed above falls through to a MEAL lookup, so an unknown or
            // misspelled name answers whether that id exists as a meal.
            cursor = db.query(
                "MEAL", arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        }
        val isExist: Boolean
        //Same item
        if (cursor.count > 0) {
            isExist = true
        } else {
            isExist = false
        }
        log.info("CloudDataSyncRepository -> isDataExists table -> " + table + " itemId -> " + id + " isExist -> " + isExist)
        // Close the cursor before returning so it is not left open after each lookup.
        cursor.close()
        return isExist
    }

    /**
     * The local clock is shifted by the stored "timeDifferenceOnCloud" offset (in millis) so that
     * it is compared on the same time base as mNotificationDate. A stored value that is not
     * numeric makes toLong throw NumberFormatException.
     */
    fun isNotificationTimeout(
        mNotificationDate: Long,
        timeOutDuration: Long
    ): Boolean {
        var now: Long
        if ((settingsService as SettingsServiceImpl).getValue("timeDifferenceOnCloud") != null) {
            val timeExtra: Long = (settingsService as SettingsServiceImpl).getValue(
                "timeDifferenceOnCloud"
            ).toLong()
            // A negative offset moves "now" backwards, for example 10_000 + (-3_000) = 7_000.
            now = System.currentTimeMillis() + timeExtra
        } else {
            now = System.currentTimeMillis()
        }
        var isTimeOut: Boolean
        // The absolute difference treats a date that lies in the future the same as one in the
        // past. For example, with now = 10_000, date = 4_000 and timeout = 5_000, the gap is
        // 6_000, so the result is true. A gap exactly equal to timeOutDuration is not a timeout.
        isTimeOut = if (Math.abs(now - mNotificationDate) > timeOutDuration) {
            //millis
            true
        } else {
            false
        }
        return isTimeOut
    }

    /**
     * Calls every registered warn observer synchronously on the calling thread, in list order.
     */
    fun notifyObserverNotificationWarn() {
        log.info("notifyObserverNotificationWarn ")
        for (plistener in AppData.mNotificationWarnObservers) {
            plistener.onNotificationCreatedFromCloudOperation()
        }
    }
}
