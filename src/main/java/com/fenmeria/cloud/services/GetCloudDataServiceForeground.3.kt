package com.fenmeria.cloud.services

import android.app.Service
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FireStoreCollections.VERSION
import com.fenmeria.model.Constants.TableName
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTable
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Order
import com.fenmeria.model.Settings
import com.fenmeria.model.TableCategory
import com.fenmeria.services.CustomerService
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl

// Pulls the user's settings and each data table from Firestore into the local services.
class GetCloudDataServiceForeground : Service() {
    private val db = FirebaseFirestore.getInstance()
    /**
     * Each lateinit service must be assigned before the matching fetch runs, or the first access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var customerService: CustomerService
    lateinit var expenseService: ExpenseService
    lateinit var menuService: MenuService
    lateinit var orderService: OrderService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var mealService: MealService

    /**
     * Settings live under VERSION/USERS/{userId}/DB_TABLES/SETTINGS, with one document each for
     * the cloud version, the cloud interface and the global settings.
     */
    fun getCloudSettings(userId: String) {
        val collectionReference = db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description)
            .collection(userId).document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.SETTINGS.description)
        val cloudVersionRef = collectionReference
            .document(FireStoreCollections.CLOUD_VERSION.description)
        // The document must exist: toObject returns null for a missing document and the !! then
        // throws inside the listener. The two reads in this method run independently, so either
        // may finish first, and a failure in either one ends the program.
        cloudVersionRef.get().addOnSuccessListener { querySnapshot ->
            val settings: Settings =
                querySnapshot.toObject(Settings::class.java)!!
        }.addOnFailureListener { e ->
            finishProgram()
        }
        collectionReference.document(FireStoreCollections.CLOUD_INTERFACE.description)
            .get().addOnSuccessListener { querySnapshot ->
                val settings: Settings =
                    querySnapshot.toObject(Settings::class.java)!!
            }.addOnFailureListener { e -> finishProgram() }
    }

    /**
     * Same precondition as getCloudSettings: the global settings document must exist, or the !!
     * throws.
     */
    fun getGlobalSettings(userId: String) {
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.SETTINGS.description)
            .document(FireStoreCollections.GlOBAL_SETTINGS.description)
            .get()
            .addOnSuccessListener { querySnapshot ->
                val settings: Settings =
                    querySnapshot.toObject(Settings::class.java)!!
            }
            .addOnFailureListener { e ->
                finishProgram()
            }
    }

    /**
     * Every table fetch reads one collection at VERSION/USERS/{userId}/DB_TABLES/{table} and saves
     * each mapped document through its local service. An empty collection saves nothing and leaves
     * local rows as they were.
     */
    fun getOrdersFromCloud(userId: String) {
        //flags
        val orderSaved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.ORDER.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        // Reset for each document, so a save that failed earlier does not keep
                        // later documents from being counted.
                        isError[0] = false
                        val order = doc.toObject(
                            Order::class.java
                        )
                        // Documents that do not map to Order are skipped and not counted.
                        if (order != null) {
                            // The flag is read right after saveOrder returns. A document is
                            // counted only if the error lambda has already run by then, so the
                            // count covers errors reported during the call.
                            orderService.saveOrder(order, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                orderSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                // A failed read ends the program. A successful read of orders does not, so ending
                // a successful run is left to the fetches that call finishProgram on success.
                finishProgram()
            }
    }

    fun getCustomersfromCloud(userId: String) {
        val customerSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.CUSTOMERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val customer = doc.toObject(
                            Customer::class.java
                        )
                        if (customer != null) {
                            // The count rises only when the error lambda has not run by the time
                            // saveCustomer returns.
                            customerService.saveCustomer(customer, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                customerSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Local customer histories are cleared before the fetch starts, so if the read fails or the
     * collection is empty, no customer history is left locally. The cast throws ClassCastException
     * unless customerService is a CustomerServiceImpl.
     */
    fun getCustomerHistoriesFromCloud(userId: String) {
        (customerService as CustomerServiceImpl).deleteAllHistories()
        val customerHisSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.CUSTOMER_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val customerHistory =
                            doc.toObject(
                                CustomerHistory::class.java
                            )
                        if (customerHistory != null) {
                            customerService.saveCustomerHistory(customerHistory, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                customerHisSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }
            .addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getExpensesfromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.EXPENSES.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val expense = doc.toObject(
                            Expense::class.java
                        )
                        if (expense != null) {
                            // saveExpense takes no cloud flag, unlike the other saves in this
                            // class.
                            expenseService.saveExpense(expense) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // Unlike orders, customers, tables, menus and categories, this fetch ends the
                    // program after a successful read too, whether or not any documents were
                    // found.
                    finishProgram()
                } else {

                    // An empty expenses collection also ends the run.
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getMealTableCatsCloud(userId: String) {
        val tableCatSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.TABLECATEGORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val tableCat = doc.toObject(
                            TableCategory::class.java
                        )
                        if (tableCat != null) {
                            // Table categories are saved through mealService, like tables and meal
                            // categories.
                            mealService.saveTableCategory(tableCat, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                tableCatSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }
            .addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getMealTablesfromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEALTABLE.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val mealTable = doc.toObject(MealTable::class.java)
                        if (mealTable != null) {
                            // isUpdate = true is passed for every downloaded table, and isCloud =
                            // true for every one, so each row goes through the same save path
                            // regardless of whether it already exists locally.
                            mealService.saveTable(
                                mealTable,
                                isCloud = true,
                                isUpdate = true
                            ) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    fun getLendingOrdersFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.LENDING_ORDERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Lending orders use the same Order model as regular orders but are saved
                        // with saveLendingOrder, so they stay separate from the ORDER collection's
                        // rows.
                        val data = doc.toObject(
                            Order::class.java
                        )
                        if (data != null) {
                            orderService.saveLendingOrder(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getCourierOrdersFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.COURIER_ORDERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Courier orders also map to Order but are saved through
                        // pocketOrderService rather than orderService.
                        val data = doc.toObject(
                            Order::class.java
                        )
                        if (data != null) {
                            pocketOrderService.saveOrder(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getMealCatsFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL_CATEGORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        // Here the error flag is set at most once and never cleared inside the
                        // loop. After the first failed save, no later category in this read is
                        // counted.
                        val data = doc.toObject(
                            MealCategory::class.java
                        )
                        if (data != null) {
                            mealService.saveCategory(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {

                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getMenusFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MENU.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val data = doc.toObject(Menu::class.java)
                        if (data != null) {
                            // The menu count rises only for documents whose save reported no error
                            // during the call.
                            menuService.saveMenu(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    fun getMealsFromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Documents that do not map to Meal are skipped without touching the
                        // count.
                        val data = doc.toObject(Meal::class.java)
                        if (data != null) {
                            mealService.saveMeal(
                                data,
                                true
                            ) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // Meals end the program on every outcome: after saving, on an empty
                    // collection, and on failure.
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    fun getMealHistoriesFromCloud(userId: String) {
        (mealService as MealServiceImpl).deleteAllHistories()
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val data = doc.toObject(MealHistory::class.java)
                        if (data != null) {
                            mealService.saveMealHistory(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // Meal histories also end the program after the save loop, so any local work
                    // still pending after this point is cut short by finishProgram.
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    fun getMenuHistoriesFromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MENU_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Menu history documents that fail to map are skipped; the rest are saved
                        // one at a time in the order the query returned them.
                        val itemHistory = doc.toObject(MenuHistory::class.java)
                        if (itemHistory != null) {
                            menuService.saveMenuHistory(itemHistory, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // Menu histories end the program on success, on empty and on failure, like
                    // meals and expenses.
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }
}
