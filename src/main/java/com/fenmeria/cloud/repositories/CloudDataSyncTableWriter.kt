package com.fenmeria.cloud.repositories

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.TableName
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl

/**
 * Writes the rows a real-time sync read brought from the cloud into this device's tables, through
 * the repository's services with the CLOUD action (so they are not queued back to the cloud). It
 * serves the success callbacks of CloudDataSyncRepository's operation handler: each of them names
 * the table and the operation it was started for.
 */
object CloudDataSyncTableWriter {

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
        for (document in documents(result)) {
            writeOne(repository, table, insert, document)
        }
    }

    private fun writeOne(repository: CloudDataSyncRepository, table: String, insert: Boolean, document: DocumentSnapshot) {
        when (table) {
            TableName.MEAL.description -> {
                val meal = document.toObject(Meal::class.java) ?: return
                if (insert) (repository.mealService as MealServiceImpl).insert(meal, cloud)
                else (repository.mealService as MealServiceImpl).update(meal, cloud)
            }
            TableName.MEAL_CATEGORY.description -> {
                val category = document.toObject(MealCategory::class.java) ?: return
                if (insert) repository.mealCategoryService.insert(category, cloud)
                else repository.mealCategoryService.updateWithID(category.categoryName, cloud, category.categoryPosition, category.id)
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
            TableName.MENU_HISTORY.description -> {
                val history = document.toObject(MenuHistory::class.java) ?: return
                (repository.menuService as MenuServiceImpl).saveMenuHistory(history, true, null)
            }
            TableName.MEALTABLE.description -> {
                val table1 = document.toObject(TableModel::class.java) ?: return
                if (insert) (repository.tableService as TableServiceImpl).insert(table1, cloud)
                else (repository.tableService as TableServiceImpl).update(table1, cloud)
            }
            TableName.TABLECATEGORY.description -> {
                val category = document.toObject(TableCategory::class.java) ?: return
                if (insert) {
                    repository.tableCategoryService.insert(category, cloud)
                } else {
                    val oldName = repository.tableCategoryService.getTableCategoryName(category.tableCategoryId)
                    repository.tableCategoryService.update(oldName, category.tableCategoryName, cloud)
                }
            }
            TableName.MEAL_TABLE_HISTORY.description -> {
                val history = document.toObject(MealTableHistory::class.java) ?: return
                (repository.tableService as TableServiceImpl).insertTableHistory(history)
            }
            TableName.USER.description -> {
                val user = document.toObject(User::class.java) ?: return
                if (insert) (repository.userService as UserServiceImpl).insert(user, cloud)
                else (repository.userService as UserServiceImpl).update(user, false, cloud)
            }
            TableName.USER_AUTHORIZATIONS.description -> {
                val auth = document.toObject(User_Auth::class.java) ?: return
                if (insert) (repository.userService as UserServiceImpl).insertAuth(auth, cloud)
                else (repository.userService as UserServiceImpl).updateAuth(auth, cloud)
            }
            TableName.USER_HISTORY.description -> {
                val history = document.toObject(UserHistory::class.java) ?: return
                (repository.userService as UserServiceImpl).insertUserHistory(history)
            }
            TableName.CUSTOMERS.description -> {
                val customer = document.toObject(Customer::class.java) ?: return
                if (insert) (repository.customerService as CustomerServiceImpl).insert(customer, cloud)
                else (repository.customerService as CustomerServiceImpl).updateCustomer(customer, cloud)
            }
            TableName.CUSTOMER_HISTORY.description -> {
                val history = document.toObject(CustomerHistory::class.java) ?: return
                (repository.customerService as CustomerServiceImpl).insertCustomerHistory(history)
            }
            TableName.POCKET_ORDERS.description -> {
                val pocketOrder = document.toObject(PocketOrder::class.java) ?: return
                if (insert) repository.pocketOrderService.insertOnlyPocketOrder(pocketOrder)
                else repository.pocketOrderService.update(pocketOrder, cloud)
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
            TableName.EXPENSES.description -> {
                val expense = document.toObject(Expense::class.java) ?: return
                if (insert) (repository.expenseService as ExpenseServiceImpl).insert(expense, cloud)
                else (repository.expenseService as ExpenseServiceImpl).update(expense, cloud)
            }
            TableName.RESTAURANT_DATA.description -> {
                val data = document.toObject(RestaurantData::class.java) ?: return
                (repository.restaurantService as RestaurantDataServiceImpl).update(data, cloud)
            }
            TableName.REZERVATION.description -> {
                val rezervation = document.toObject(Rezervation::class.java) ?: return
                if (!insert) repository.rezervationService.delete(rezervation.id, cloud)
                repository.rezervationService.insert(rezervation, cloud)
            }
            TableName.PAYMENT_TYPE.description -> {
                val paymentType = document.toObject(Payment_Type::class.java) ?: return
                if (insert) (repository.settingsService as SettingsServiceImpl).insertPaymentType(paymentType, cloud)
                else (repository.settingsService as SettingsServiceImpl).updatePaymentType(paymentType, cloud)
            }
            TableName.SALE_TAX.description -> {
                val saleTax = document.toObject(SaleTax::class.java) ?: return
                if (insert) (repository.settingsService as SettingsServiceImpl).insertSaleTax(saleTax, cloud)
                else (repository.settingsService as SettingsServiceImpl).updateSaleTax(saleTax, cloud)
            }
            TableName.UNIT_TYPE.description -> {
                val unitType = document.toObject(UnitType::class.java) ?: return
                if (insert) {
                    repository.unitTypeService.insert(unitType, cloud)
                } else {
                    val oldName = repository.unitTypeService.getName(unitType.id)
                    repository.unitTypeService.update(oldName, unitType.unitName, cloud)
                }
            }
            TableName.SETTINGS.description -> {
                // GLOBAL_SETTINGS: one field per setting, each stored under its own key.
                val data = document.data ?: return
                for ((key, value) in data) {
                    (repository.settingsService as SettingsServiceImpl).insertOrUpdate(key, value?.toString())
                }
            }
            TableName.SYSTEM_STATUS.description -> {
                val status = document.toObject(SystemStatus::class.java) ?: return
                repository.systemStatusService.setSystemStatus(status)
            }
            TableName.STOCK_HISTORY.description -> {
                val stock = document.toObject(StockHistoryModel::class.java) ?: return
                repository.stockHistoryService.insert(stock, cloud)
            }
            TableName.PLAY_SUBSCRIPTION_MANAGER.description -> {
                val manager = document.toObject(PlayStoreManager::class.java) ?: return
                if (insert) repository.playStoreManagerService.insert(manager, cloud)
                else repository.playStoreManagerService.update(manager, cloud)
            }
            TableName.USER_LICENSE.description -> {
                val license = document.toObject(UserLicense::class.java) ?: return
                if (insert) repository.userLicenseService.insert(license, cloud)
                else repository.userLicenseService.update(license, cloud)
            }
            TableName.PRINTER_SELECTION.description -> {
                val selection = document.toObject(PrinterSelectionModel::class.java) ?: return
                (repository.printerSelectionService as PrinterSelectionServiceImpl).insertOrUpdateSelection(selection, cloud)
            }
        }
    }
}
