/*
 * Turns the result of a cloud read into local rows. write takes a query result or a
 * single-document result, documents flattens it into snapshots, and writeOne maps each snapshot
 * onto the model class of the named table and hands it to that table's service. Most service calls
 * get the CLOUD action from the cloud property, but the MEAL_HISTORY, SETTINGS and SYSTEM_STATUS
 * calls take no action argument. The object holds no state, so each call depends only on its
 * arguments.
 */
package com.fenmeria.cloud.repositories

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.TableName
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Meal
import com.fenmeria.model.MealHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserServiceImpl

/**
 * Writes the rows a real-time sync read brought from the cloud into this device's tables, through
 * the repository's services with the CLOUD action (so they are not queued back to the cloud). It
 * serves the success callbacks of CloudDataSyncRepository's operation handler: each of them names
 * the table and the operation it was started for.
 */
object CloudDataSyncTableWriter {

    /**
     * This is a getter, so the enum's action string is read on each use rather than stored when
     * the object is first loaded.
     */
    private val cloud: String get() = Constants.DataOperationAction.CLOUD.action

    /** The documents of a query result, or the single document of a path read. */
    @JvmStatic
    fun documents(result: Any?): List<DocumentSnapshot> = when (result) {
        is QuerySnapshot -> result.documents
        is DocumentSnapshot -> if (result.exists()) listOf(result) else emptyList()
        else -> emptyList()
    }

    /** Stores every document of result in table; insert is true for INSERT, false for UPDATE. */
    @JvmStatic
    fun write(repository: CloudDataSyncRepository, table: String, insert: Boolean, result: Any?) {
        // A missing single document, or any result that is neither snapshot type (null included),
        // gives an empty list, so nothing is written. A query result is walked in the order its
        // documents came.
        for (document in documents(result)) {
            writeOne(repository, table, insert, document)
        }
    }

    /**
     * Each document is handled on its own. The return after the elvis operator exits only this
     * call, so a snapshot that maps to null is skipped and the loop in write goes on with the next
     * one.
     */
    private fun writeOne(repository: CloudDataSyncRepository, table: String, insert: Boolean, document: DocumentSnapshot) {
        // A table name that matches no branch is ignored without error. The insert flag is read
        // only for MEAL, MENU and UNIT_TYPE. Every other table takes the same service call for
        // INSERT and UPDATE: for instance, POCKET_ORDERS always updates, and the three order kinds
        // below always insert.
        when (table) {
            TableName.MEAL.description -> {
                val meal = document.toObject(Meal::class.java) ?: return
                // The service fields are cast to their implementation classes to reach these
                // methods. A different implementation behind the field would throw
                // ClassCastException here.
                if (insert) (repository.mealService as MealServiceImpl).insert(meal, cloud)
                else (repository.mealService as MealServiceImpl).update(meal, cloud)
            }
            TableName.MEAL_HISTORY.description -> {
                val history = document.toObject(MealHistory::class.java) ?: return
                (repository.mealService as MealServiceImpl).insertMealHistory(history)
            }
            TableName.MENU.description -> {
                val menu = document.toObject(Menu::class.java) ?: return
                if (insert) (repository.menuService as MenuServiceImpl).insert(menu, cloud)
                else (repository.menuService as MenuServiceImpl).update(menu, cloud)
            }
            TableName.USER.description -> {
                val user = document.toObject(User::class.java) ?: return
                (repository.userService as UserServiceImpl).update(user, false, cloud)
            }
            TableName.USER_AUTHORIZATIONS.description -> {
                val auth = document.toObject(User_Auth::class.java) ?: return
                (repository.userService as UserServiceImpl).updateAuth(auth, cloud)
            }
            TableName.POCKET_ORDERS.description -> {
                val pocketOrder = document.toObject(PocketOrder::class.java) ?: return
                repository.pocketOrderService.update(pocketOrder, cloud)
            }
            TableName.LENDING_ORDERS.description -> {
                val lendingOrder = document.toObject(LendingOrder::class.java) ?: return
                (repository.orderService as OrderServiceImpl).insertLendingOrder(lendingOrder, cloud)
            }
            TableName.RECORD_ORDERS.description -> {
                val recordOrder = document.toObject(RecordOrder::class.java) ?: return
                (repository.orderService as OrderServiceImpl).insertRecordOrder(recordOrder, cloud)
            }
            TableName.COURIER_ORDERS.description -> {
                val courierOrder = document.toObject(CourierOrder::class.java) ?: return
                (repository.orderService as OrderServiceImpl).insertCourierOrder(courierOrder, cloud)
            }
            TableName.RESTAURANT_DATA.description -> {
                val data = document.toObject(RestaurantData::class.java) ?: return
                (repository.restaurantService as RestaurantDataServiceImpl).update(data, cloud)
            }
            TableName.REZERVATION.description -> {
                val rezervation = document.toObject(Rezervation::class.java) ?: return
                // INSERT and UPDATE end the same way. The row's id is deleted first and the
                // document is inserted after, so the delete cannot remove the row the insert has
                // just written.
                repository.rezervationService.delete(rezervation.id, cloud)
                repository.rezervationService.insert(rezervation, cloud)
            }
            TableName.PAYMENT_TYPE.description -> {
                val paymentType = document.toObject(Payment_Type::class.java) ?: return
                (repository.settingsService as SettingsServiceImpl).updatePaymentType(paymentType, cloud)
            }
            TableName.SALE_TAX.description -> {
                val saleTax = document.toObject(SaleTax::class.java) ?: return
                (repository.settingsService as SettingsServiceImpl).updateSaleTax(saleTax, cloud)
            }
            TableName.UNIT_TYPE.description -> {
                val unitType = document.toObject(UnitType::class.java) ?: return
                if (insert) {
                    repository.unitTypeService.insert(unitType, cloud)
                } else {
                    // The update takes the old and the new name, so the local name is read by id
                    // before it changes. For example, id 3 stored locally as kg and arriving as
                    // kilo gives update(kg, kilo).
                    val oldName = repository.unitTypeService.getName(unitType.id)
                    repository.unitTypeService.update(oldName, unitType.unitName, cloud)
                }
            }
            TableName.SETTINGS.description -> {
                // GLOBAL_SETTINGS: one field per setting, each stored under its own key.
                val data = document.data ?: return
                // Every field becomes one setting. Non-null values are stored through toString, so
                // a Boolean true becomes the text true and a comma-joined list stays one string. A
                // null value is passed on as null.
                for ((key, value) in data) {
                    (repository.settingsService as SettingsServiceImpl).insertOrUpdate(key, value?.toString())
                }
            }
            TableName.SYSTEM_STATUS.description -> {
                val status = document.toObject(SystemStatus::class.java) ?: return
                repository.systemStatusService.setSystemStatus(status)
            }
            TableName.USER_LICENSE.description -> {
                val license = document.toObject(UserLicense::class.java) ?: return
                repository.userLicenseService.update(license, cloud)
            }
            TableName.PRINTER_SELECTION.description -> {
                val selection = document.toObject(PrinterSelectionModel::class.java) ?: return
                (repository.printerSelectionService as PrinterSelectionServiceImpl).insertOrUpdateSelection(selection, cloud)
            }
        }
    }
}
