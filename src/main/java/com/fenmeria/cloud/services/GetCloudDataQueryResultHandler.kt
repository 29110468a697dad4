/*
 * Turns each Firestore query snapshot of the cloud download into local records, then starts the
 * next download step, so the steps run as a chain of callbacks. One handler instance serves one
 * snapshot. Its classId picks which model is built, which service stores it and which fetch method
 * on the foreground service runs next. A shared counter goes up once per handled document, and the
 * next step fires only when the counter equals the snapshot size while the shared flag is false.
 * An empty snapshot moves straight to the next step, and an exception inside a step is logged and
 * finishes the service.
 */
package com.fenmeria.cloud.services

import com.bupos.R
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.model.Constants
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
import com.fenmeria.model.OnlineSyncTable
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.Property
import com.fenmeria.model.PropertyItem
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.User_Auth
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.Util

import java.util.Date

import kotlin.jvm.internal.Ref

/**
 * Handles the Firestore query result of one cloud download step, chosen by [classId],
 * and starts the next step once every document has been stored.
 */
class GetCloudDataQueryResultHandler(
    val foreground: GetCloudDataServiceForeground,
    val cloudParam: String,
    val counter: Ref.IntRef,
    val flag: Ref.BooleanRef,
    val classId: Int
) : Function1<Any?, Any?> {
    /**
     * Dispatches on classId to one step body. Every body follows one pattern. It handles the empty
     * snapshot, maps each document field by field, stores it and counts it. On the last document
     * it reports progress, notifies observers and calls the next fetch with the same cloudParam,
     * which is passed through unchanged from step to step. Implementing Function1 lets an instance
     * go wherever an (Any?) -> Any? callback is expected.
     */
    override fun invoke(it: Any?): Any? {

        // The cases do not run in numeric order; the next-fetch calls set the sequence. Following
        // those calls, the sync case leads to meals, then meal categories, meal histories, menus,
        // menu histories, meal tables, table categories, table histories, users, user auths, user
        // histories, customers, customer histories and system status, which leads on to orders.
        // Kitchen flavor skips meal categories, table categories and both customer steps.
        when (classId) {
            // Stores MenuHistory rows through the menu DAO. The DAO is reached by casting the menu
            // service to MenuServiceImpl and its DAO to MenuDaoImpl; if either cast fails, control
            // goes to the catch below. After the last row the chain moves on to the meal tables.
            0 -> {
                val log = foreground.log
                // The cast to QuerySnapshot sits before the try block in every case. An argument
                // of another type therefore throws out of invoke to the caller, and finishProgram
                // is not called for it.
                val querySnapshot = it as QuerySnapshot

                // Any exception from a cast, a number parse or an insert ends the loop. Documents
                // stored so far remain, the counter stays short of the snapshot size, and the
                // service is finished, as a failed query finishes it.
                try {
                    // An empty snapshot has no documents, so the loop below never runs and the
                    // counter check can never fire. This branch is therefore the only way the
                    // chain moves past an empty result. It sends the same progress, observer
                    // notice and next fetch as the last-document branch, so both paths leave the
                    // service in the same state.
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMenuHistoriesFromCloud - > NO DATA")

                        // Progress text comes from LoginActivity's string resources, so the
                        // message follows the app's language. The number passed alongside it is a
                        // fixed value for this transition and does not follow the classId order.
                        foreground.showProgress(
                            6,
                            LoginActivity.getStringResources().getString(R.string.syncTables)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEALTABLE.description)

                        foreground.getMealTablesfromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val menuHistory = MenuHistory()
                        val data = document.data
                        // Numeric fields go through toString() first because Firestore returns
                        // Long for whole numbers and Double for decimals, and text parsing can
                        // take either. For example, a stored 42 gives "42" and toLong returns 42.
                        // An absent field gives the text "null", and toLong throws
                        // NumberFormatException.
                        menuHistory.historyId = data["historyId"].toString().toLong()
                        menuHistory.menuId = data["menuId"].toString().toLong()
                        // Unlike the numeric fields, a missing menuName does not throw. Kotlin's
                        // toString() on null yields the text "null", and that text is what gets
                        // stored.
                        menuHistory.menuName = data["menuName"].toString()
                        menuHistory.price = data["price"].toString().toDouble()
                        menuHistory.historyId = data["historyId"].toString().toLong()
                        menuHistory.discountPrice = data["discountPrice"].toString().toDouble()
                        menuHistory.unitTypeName = data["unitTypeName"].toString()
                        ((foreground.menuService as MenuServiceImpl).menuDao as MenuDaoImpl)
                            .insertMenuHistory(menuHistory)
                        // Counting happens after the insert, so a document whose insert throws is
                        // never counted. With 3 documents and a counter starting at 0, the counter
                        // goes to 1, 2 and 3, and the step advances on the third document only. A
                        // counter that starts at any other value never meets the size at the right
                        // moment.
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            // The flag is read only when the last document is counted. If it is
                            // true at that moment, nothing further is started and no error is
                            // logged, so the chain simply stops here.
                            log.info("SuccessFull -> getMenuHistoriesFromCloud")

                            foreground.showProgress(
                                6,
                                LoginActivity.getStringResources().getString(R.string.syncTables)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEALTABLE.description)

                            foreground.getMealTablesfromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    // The exception's toString() writes its class and message to the log before
                    // finishProgram runs. No later step is started from this catch.
                    log.error("getMenuHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Builds Meal rows, including nested property items and their properties, and stores
            // each one through MealServiceImpl with the CLOUD action. After the last meal it
            // writes the meal image state setting and then branches on flavor. Kitchen flavor goes
            // to meal histories; other flavors go to meal categories.
            1 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMealsFromCloud - > NO DATA")
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                            "getMealImageState",
                            "OnWaiting"
                        )
                        // getMealImageState is set to OnWaiting before any next fetch starts. This
                        // happens both here and in the last-document branch, so the setting is
                        // already written when meal categories or meal histories begin
                        // downloading.
                        if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                            foreground.showProgress(
                                3,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_HISTORY.description)
                            foreground.getMealHistoriesFromCloud(cloudParam)
                        } else {
                            foreground.showProgress(
                                2,
                                LoginActivity.getStringResources().getString(R.string.syncMealCateg)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_CATEGORY.description)
                            foreground.getMealCatsFromCloud(cloudParam)
                        }
                    }
                    for (document in querySnapshot) {
                        val meal = Meal()
                        val data = document.data
                        // The whole raw field map is logged once per meal document, so a large
                        // snapshot produces one log line per meal.
                        log.info("mealData ->" + document.data)
                        meal.categoryId = data["categoryId"].toString().toLong()
                        // This is a hard cast: a missing categoryName (null) or a value that is
                        // not text throws, and the catch ends the step. Compare description just
                        // below, which is optional and defaults to an empty string.
                        meal.categoryName = data["categoryName"] as String
                        meal.criticalStockNumber = data["criticalStockNumber"].toString().toInt()
                        if (data["description"] != null) {
                            meal.description = data["description"] as String
                        } else
                            meal.description = ""
                        // Flag-like fields such as enabled are parsed as Int from text. A stored 1
                        // gives 1. A Firestore boolean true gives the text "true", and toInt
                        // throws NumberFormatException.
                        meal.enabled = data["enabled"].toString().toInt()
                        meal.id = data["id"].toString().toLong()
                        // kitchenName is not read from the document; every downloaded meal gets an
                        // empty kitchen name.
                        meal.kitchenName = ""
                        meal.mealName = data["mealName"] as String
                        meal.mealQr = data["mealQr"] as String
                        meal.online_enabled = data["online_enabled"].toString().toInt()
                        meal.price = data["price"].toString().toDouble()
                        meal.discountPrice = data["discountPrice"].toString().toDouble()
                        // prepareTime uses camel case in the meal documents. The menu step below
                        // reads prepare_time instead, so each key must match its own document
                        // shape.
                        meal.prepareTime = data["prepareTime"].toString().toInt()
                        meal.printable = data["printable"].toString().toInt()
                        meal.printerSelection = data["printerSelection"].toString().toInt()
                        meal.purchasePrice = data["purchasePrice"].toString().toDouble()
                        meal.stockAlert = data["stockAlert"].toString().toInt()
                        // stockNumber is the one numeric meal field that may be absent. It is then
                        // stored as null rather than 0, so a missing stock and a stock of zero
                        // stay distinct.
                        if (data["stockNumber"] != null) {
                            meal.stockNumber = data["stockNumber"].toString().toInt()
                        } else
                            meal.stockNumber = null
                        // A missing unit type falls back to the Piece string from the app
                        // resources. The stored text therefore depends on the device language at
                        // download time.
                        if (data["unitTypeName"] != null) {
                            meal.unitTypeName = data["unitTypeName"] as String
                        } else
                            meal.unitTypeName =
                                LoginActivity.getStringResources().getString(R.string.Piece)
                        // The image list is set to null, and no image field is read from the meal
                        // document.
                        meal.mealImagesList = null

                        if (data["propertyItems"] != null) {
                            // Firestore returns arrays of maps as lists of maps, so this unchecked
                            // cast succeeds for list-shaped data. Element types are checked only
                            // when each field is read, and a wrong shape then throws into the
                            // catch.
                            val propertyItemsFromCloud =
                                data["propertyItems"] as java.util.ArrayList<MutableMap<String, Any>>
                            val propertyItems = java.util.ArrayList<PropertyItem>()
                            for (propertyItemMap in propertyItemsFromCloud) {
                                val propertyItem = PropertyItem()
                                // Each property item takes its mealId from its own cloud map and
                                // not from the parent meal. A differing value is stored as given.
                                propertyItem.id = propertyItemMap["id"].toString().toLong()
                                propertyItem.mealId = propertyItemMap["mealId"].toString().toLong()
                                propertyItem.name = propertyItemMap["name"].toString()
                                propertyItem.position = propertyItemMap["position"].toString().toInt()
                                propertyItem.type = propertyItemMap["type"].toString().toInt()

                                // Items without a propertyList are left without an assigned list;
                                // only a present list is built and set.
                                if (propertyItemMap["propertyList"] != null) {
                                    val propertyList = java.util.ArrayList<Property>()
                                    val propertyListFromCloud =
                                        propertyItemMap["propertyList"] as java.util.ArrayList<MutableMap<String, Any>>
                                    for (propertyMap in propertyListFromCloud) {
                                        val property = Property()
                                        property.id = propertyMap["id"].toString().toLong()
                                        property.mealId = propertyMap["mealId"].toString().toLong()
                                        property.price = propertyMap["price"].toString().toDouble()
                                        property.priceable =
                                            propertyMap["priceable"].toString().toInt()
                                        property.propItemId =
                                            propertyMap["propItemId"].toString().toLong()
                                        property.propName = propertyMap["propName"].toString()
                                        property.type = propertyMap["type"].toString().toInt()
                                        propertyList.add(property)
                                    }
                                    propertyItem.propertyList = propertyList
                                }

                                // Items keep the order of the cloud array. The position field is
                                // copied but not used to sort.
                                propertyItems.add(propertyItem)
                            }
                            meal.propertyItems = propertyItems
                        }

                        (foreground.mealService as MealServiceImpl).insert(
                            meal,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        // From here the flow matches the first case: the last-document branch
                        // repeats the image-state write and the flavor branch of the empty case
                        // above.
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMealsFromCloud")
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "getMealImageState",
                                "OnWaiting"
                            )
                            if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                                foreground.showProgress(
                                    3,
                                    LoginActivity.getStringResources().getString(R.string.syncHistories)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_HISTORY.description)
                                foreground.getMealHistoriesFromCloud(cloudParam)
                            } else {
                                foreground.showProgress(
                                    2,
                                    LoginActivity.getStringResources().getString(R.string.syncMealCateg)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_CATEGORY.description)
                                foreground.getMealCatsFromCloud(cloudParam)
                            }
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMealsFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores meal categories through mealCategoryService without casting to an
            // implementation class, then always continues to meal histories. No flavor check is
            // made in this step.
            2 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMealCatsFromCloud - > NO DATA")

                        foreground.showProgress(
                            3,
                            LoginActivity.getStringResources().getString(R.string.syncHistories)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_HISTORY.description)

                        foreground.getMealHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val mealCategory = MealCategory()
                        val data = document.data
                        log.info("mealcatData ->" + document.data)
                        mealCategory.categoryName = data["categoryName"] as String
                        // categoryPosition is parsed from text. A position stored as 3 works,
                        // while a stored decimal 3.0 becomes "3.0", and toInt throws.
                        mealCategory.categoryPosition = data["categoryPosition"].toString().toInt()
                        mealCategory.id = data["id"].toString().toLong()
                        foreground.mealCategoryService.insert(
                            mealCategory,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMealCatsFromCloud")

                            foreground.showProgress(
                                3,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_HISTORY.description)

                            foreground.getMealHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMealCatsFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores MealHistory rows, which carry printerSelection on top of the fields
            // MenuHistory has, then continues to menus.
            3 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMealHistoriesFromCloud - > NO DATA")

                        foreground.showProgress(
                            4,
                            LoginActivity.getStringResources().getString(R.string.syncMenus)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU.description)

                        foreground.getMenusFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val mealHistory = MealHistory()
                        val data = document.data
                        mealHistory.historyId = data["historyId"].toString().toLong()
                        mealHistory.mealId = data["mealId"].toString().toLong()
                        // mealName and unitTypeName are copied through toString(), so absent
                        // values are stored as the text "null". Absent numeric fields, by
                        // contrast, abort the step.
                        mealHistory.mealName = data["mealName"].toString()
                        mealHistory.price = data["price"].toString().toDouble()
                        mealHistory.historyId = data["historyId"].toString().toLong()
                        mealHistory.discountPrice = data["discountPrice"].toString().toDouble()
                        mealHistory.unitTypeName = data["unitTypeName"].toString()
                        // printerSelection is required here, while meals parse it too. A history
                        // document without it ends the step through the catch.
                        mealHistory.printerSelection = data["printerSelection"].toString().toInt()
                        (foreground.mealService as MealServiceImpl).insertMealHistory(mealHistory)
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMealHistoriesFromCloud")

                            foreground.showProgress(
                                4,
                                LoginActivity.getStringResources().getString(R.string.syncMenus)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU.description)

                            foreground.getMenusFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMealHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Menus are the deepest structure in this handler: each menu holds menu items, and
            // each item may hold option and product lists. The whole tree is built in memory first
            // and handed to MenuServiceImpl.insert in one call. A parse failure anywhere in the
            // tree therefore leaves that menu unstored.
            4 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMenusFromCloud - > NO DATA")

                        foreground.showProgress(
                            5,
                            LoginActivity.getStringResources().getString(R.string.syncHistories)
                        )
                        // Order of actions here: progress and the MENU_HISTORY notice go out, then
                        // getMenuImageState is set to OnWaiting, and only then does the menu
                        // history fetch start.
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU_HISTORY.description)
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                            "getMenuImageState",
                            "OnWaiting"
                        )

                        foreground.getMenuHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val menu = Menu()
                        val data = document.data
                        menu.menuId = data["menuId"].toString().toLong()
                        menu.menuName = data["menuName"].toString()
                        menu.menuPrice = data["menuPrice"].toString().toDouble()
                        // description becomes an empty string when absent, matching the meal step.
                        menu.description = data["description"]?.toString() ?: ""
                        // imgData is always null for downloaded menus; no image field is read from
                        // the menu document.
                        menu.imgData = null
                        menu.enabled = data["enabled"].toString().toInt()
                        menu.online_enabled = data["online_enabled"].toString().toInt()
                        menu.discountPrice = data["discountPrice"].toString().toDouble()
                        // The key is prepare_time here, while meals read prepareTime. If the key
                        // is absent, toInt is called on the text "null" and throws.
                        menu.prepare_time = data["prepare_time"].toString().toInt()
                        menu.categoryId = data["categoryId"].toString().toLong()
                        menu.unitTypeName = data["unitTypeName"].toString()


                        // A menu without menuItemList is stored with no item list assigned. When
                        // the list is present, every item map must supply seven numeric fields,
                        // menuId, menuItemId, type, position, maxSelection, minSelection and
                        // connectedItemPos, because each one is parsed without a null check.
                        if (data["menuItemList"] != null) {
                            val menuItemListFromCloud =
                                data["menuItemList"] as java.util.ArrayList<MutableMap<String, Any>>
                            val menuItemList = java.util.ArrayList<Menu.Menu_Item>()
                            for (menuItemMap in menuItemListFromCloud) {
                                val menu_Item = Menu.Menu_Item()
                                menu_Item.menuId = menuItemMap["menuId"].toString().toLong()
                                menu_Item.menuItemId =
                                    menuItemMap["menuItemId"].toString().toLong()
                                menu_Item.name = menuItemMap["name"].toString()
                                menu_Item.type = menuItemMap["type"].toString().toInt()
                                menu_Item.position = menuItemMap["position"].toString().toInt()
                                menu_Item.maxSelection =
                                    menuItemMap["maxSelection"].toString().toInt()
                                menu_Item.minSelection =
                                    menuItemMap["minSelection"].toString().toInt()
                                menu_Item.connectedItemPos =
                                    menuItemMap["connectedItemPos"].toString().toInt()

                                // Options and products are two independent optional lists per
                                // item. An item may carry either list, both or neither, and only
                                // the lists present are set.
                                if (menuItemMap["menuOptionsList"] != null) {
                                    val menuOptionsListFromCloud =
                                        menuItemMap["menuOptionsList"] as java.util.ArrayList<MutableMap<String, Any>>
                                    val menuOptionsList =
                                        java.util.ArrayList<Menu.Menu_Item.Menu_Options>()
                                    for (menuOptionsListItemMap in menuOptionsListFromCloud) {
                                        val menuOptions = Menu.Menu_Item.Menu_Options()
                                        menuOptions.menuId =
                                            menuOptionsListItemMap["menuId"].toString().toLong()
                                        menuOptions.menuItemId =
                                            menuOptionsListItemMap["menuItemId"].toString()
                                                .toLong()
                                        menuOptions.menuOptionId =
                                            menuOptionsListItemMap["menuOptionId"].toString()
                                                .toLong()
                                        menuOptions.name = menuOptionsListItemMap["name"].toString()
                                        menuOptions.extraPrice =
                                            menuOptionsListItemMap["extraPrice"].toString()
                                                .toDouble()
                                        menuOptions.type =
                                            menuOptionsListItemMap["type"].toString().toInt()
                                        menuOptionsList.add(menuOptions)
                                    }
                                    menu_Item.menuOptionsList = menuOptionsList
                                }

                                if (menuItemMap["menuProductsList"] != null) {
                                    val menuProductsListFromCloud =
                                        menuItemMap["menuProductsList"] as java.util.ArrayList<MutableMap<String, Any>>
                                    val menuProductsList =
                                        java.util.ArrayList<Menu.Menu_Item.Menu_Products>()
                                    for (menuProductsListItemMap in menuProductsListFromCloud) {
                                        val menuProducts = Menu.Menu_Item.Menu_Products()
                                        menuProducts.menuId =
                                            menuProductsListItemMap["menuId"].toString().toLong()
                                        menuProducts.menuItemId =
                                            menuProductsListItemMap["menuItemId"].toString()
                                                .toLong()
                                        menuProducts.menuProductId =
                                            menuProductsListItemMap["menuProductId"].toString()
                                                .toLong()
                                        // Products refer to meals by mealId. The value is stored
                                        // as given and is not checked against the meals stored
                                        // earlier in the chain.
                                        menuProducts.mealId =
                                            menuProductsListItemMap["mealId"].toString().toLong()
                                        menuProducts.extraPrice =
                                            menuProductsListItemMap["extraPrice"].toString()
                                                .toDouble()
                                        menuProductsList.add(menuProducts)
                                    }
                                    menu_Item.menuProductsList = menuProductsList
                                }

                                menuItemList.add(menu_Item)
                            }
                            // The built item list replaces the menu's list only when the cloud map
                            // had one, so menus without items are inserted with whatever default
                            // Menu holds.
                            menu.menuItemList = menuItemList
                        }

                        (foreground.menuService as MenuServiceImpl).insert(
                            menu,
                            Constants.DataOperationAction.CLOUD.action
                        )

                        // With a snapshot of 2 menus, the menu history fetch starts right after
                        // the second menu is stored, not after each one.
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMenusFromCloud")

                            foreground.showProgress(
                                5,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MENU_HISTORY.description)
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "getMenuImageState",
                                "OnWaiting"
                            )

                            foreground.getMenuHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMenusFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores table histories, each built through the four-argument MealTableHistory
            // constructor from historyId, tableId, tableName and tableOrderType. The chain then
            // continues to users; in kitchen flavor this step follows the meal table step
            // directly.
            5 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getTableHistoriesFromCloud - > NO DATA")

                        foreground.showProgress(
                            9,
                            LoginActivity.getStringResources().getString(R.string.syncUsers)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER.description)
                        foreground.getUsersFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val data = document.data
                        val mealTableHistory = MealTableHistory(
                            data["historyId"].toString().toLong(),
                            data["tableId"].toString().toLong(),
                            data["tableName"].toString(),
                            data["tableOrderType"].toString().toInt()
                        )
                        (foreground.tableService as TableServiceImpl).insertTableHistory(mealTableHistory)
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getTableHistoriesFromCloud")

                            foreground.showProgress(
                                9,
                                LoginActivity.getStringResources().getString(R.string.syncUsers)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER.description)
                            foreground.getUsersFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getTableHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores table categories through tableCategoryService with the CLOUD action, then
            // continues to table histories.
            6 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMealTableCatsCloud - > NO DATA")

                        foreground.showProgress(
                            8,
                            LoginActivity.getStringResources().getString(R.string.syncHistories)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_TABLE_HISTORY.description)
                        foreground.getTableHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val tableCategory = TableCategory()
                        val data = document.data
                        log.info("tableCatData ->" + document.data)
                        tableCategory.tableCategoryId = data["tableCategoryId"].toString().toLong()
                        // Category names use a hard cast, so a missing name ends the step;
                        // positions and ids are parsed from text.
                        tableCategory.tableCategoryName = data["tableCategoryName"] as String
                        tableCategory.tableCategoryPosition =
                            data["tableCategoryPosition"].toString().toInt()
                        foreground.tableCategoryService.insert(
                            tableCategory,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMealTableCatsCloud")

                            foreground.showProgress(
                                8,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_TABLE_HISTORY.description)
                            foreground.getTableHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMealTableCatsCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Users get two different defaults for optional text fields. role becomes null when
            // absent, while phone, country_code and mail become empty strings. password and
            // username are hard casts and must be present.
            7 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getUsersFromCloud - > NO DATA")

                        foreground.showProgress(
                            10,
                            LoginActivity.getStringResources().getString(R.string.syncUserAuth)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_AUTHORIZATIONS.description)
                        foreground.getUserAuthsFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val user = User()
                        val data = document.data
                        log.info("userData ->" + document.data)
                        user.enabled = data["enabled"].toString().toInt()
                        user.password = data["password"] as String
                        user.id = data["id"].toString().toLong()
                        if (data["role"] != null) {
                            user.role = data["role"] as String
                        } else
                            user.role = null
                        // roleCode is required and parsed from text. role, the text form, is
                        // optional.
                        user.roleCode = data["roleCode"].toString().toInt()
                        user.username = data["username"] as String
                        if (data["phone"] != null) {
                            user.phone = data["phone"] as String
                        } else
                            user.phone = ""
                        if (data["country_code"] != null) {
                            user.country_code = data["country_code"] as String
                        } else
                            user.country_code = ""
                        if (data["mail"] != null) {
                            user.mail = data["mail"] as String
                        } else
                            user.mail = ""
                        (foreground.userService as UserServiceImpl).insert(
                            user,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getUsersFromCloud")

                            foreground.showProgress(
                                10,
                                LoginActivity.getStringResources().getString(R.string.syncUserAuth)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_AUTHORIZATIONS.description)
                            foreground.getUserAuthsFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getUsersFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores user authorizations, each made of an id, an enabled flag, an authCode and a
            // userId, all required numbers. The chain then continues to user histories.
            8 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getUserAuthsFromCloud - > NO DATA")

                        foreground.showProgress(
                            11,
                            LoginActivity.getStringResources().getString(R.string.syncHistories)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_HISTORY.description)
                        foreground.getUserHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val userAuth = User_Auth()
                        val data = document.data
                        log.info("userAuthData ->" + document.data)
                        userAuth.id = data["id"].toString().toLong()
                        userAuth.enabled = data["enabled"].toString().toInt()
                        userAuth.authCode = data["authCode"].toString().toInt()
                        userAuth.userId = data["userId"].toString().toLong()
                        (foreground.userService as UserServiceImpl).insertAuth(
                            userAuth,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getUserAuthsFromCloud")

                            foreground.showProgress(
                                11,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.USER_HISTORY.description)
                            foreground.getUserHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getUserAuthsFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // User histories never abort on a missing mail. The field is checked first, and null
            // is passed as the fifth constructor argument when it is absent.
            9 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getUserHistoriesFromCloud - > NO DATA")
                        // Branches on flavor. Kitchen flavor skips customers and customer
                        // histories and goes straight to system status; other flavors go to
                        // customers. The last-document branch below uses the same split.
                        if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                            foreground.showProgress(
                                14,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SYSTEM_STATUS.description)
                            foreground.getSystemStatusFromCloud(cloudParam)
                        } else {
                            foreground.showProgress(
                                12,
                                LoginActivity.getStringResources().getString(R.string.syncCustomers)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMERS.description)
                            foreground.getCustomersfromCloud(cloudParam)
                        }
                    }
                    for (document in querySnapshot) {
                        val data = document.data
                        // The two branches differ only in the fifth argument. Passing
                        // data["mail"].toString() in every case would store the text "null"
                        // instead of a real null.
                        if (data["mail"] == null) {
                            val userHistory = UserHistory(
                                data["historyId"].toString().toLong(),
                                data["userId"].toString().toLong(),
                                data["userName"].toString(),
                                data["roleCode"].toString().toInt(),
                                null
                            )
                            (foreground.userService as UserServiceImpl).insertUserHistory(userHistory)
                        } else {
                            val userHistory = UserHistory(
                                data["historyId"].toString().toLong(),
                                data["userId"].toString().toLong(),
                                data["userName"].toString(),
                                data["roleCode"].toString().toInt(),
                                data["mail"].toString()
                            )
                            (foreground.userService as UserServiceImpl).insertUserHistory(userHistory)
                        }
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getUserHistoriesFromCloud")
                            if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                                foreground.showProgress(
                                    14,
                                    LoginActivity.getStringResources().getString(R.string.syncSettings)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SYSTEM_STATUS.description)
                                foreground.getSystemStatusFromCloud(cloudParam)
                            } else {
                                foreground.showProgress(
                                    12,
                                    LoginActivity.getStringResources().getString(R.string.syncCustomers)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMERS.description)
                                foreground.getCustomersfromCloud(cloudParam)
                            }
                        }
                    }
                } catch (e: Exception) {
                    log.error("getUserHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Builds a SystemStatus and assigns it to the service's systemStatus property instead
            // of inserting it. With several documents, each one replaces the previous, and the
            // last in snapshot order is what remains. The pocket order and expense steps later
            // read this value to split live rows from archived ones.
            10 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getSystemStatusFromCloud - > NO DATA")

                        foreground.showProgress(
                            15,
                            LoginActivity.getStringResources().getString(R.string.syncOrders)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.ORDER.description)
                        // An empty snapshot leaves systemStatus as it was before this step;
                        // nothing here resets it.
                        foreground.getOrdersFromCloud(cloudParam)
                    }


                    for (document in querySnapshot) {
                        val systemStatus = SystemStatus()
                        val data = document.data
                        log.info("systemStatusData ->" + document.data)
                        var startOfDay: Date? = null
                        var endOfDay: Date? = null

                        // startOfDay and endOfDay are optional Firestore Timestamps. toDate keeps
                        // millisecond precision, and absent values stay null.
                        if (data["startOfDay"] != null) {
                            val timestamp = data["startOfDay"] as com.google.firebase.Timestamp
                            startOfDay = timestamp.toDate()
                        }

                        if (data["endOfDay"] != null) {
                            val timestamp = data["endOfDay"] as com.google.firebase.Timestamp
                            endOfDay = timestamp.toDate()
                        }
                        systemStatus.startOfDay = startOfDay
                        systemStatus.endOfDay = endOfDay
                        systemStatus.userId = data["userId"].toString().toLong()
                        // The assignment happens before the counter check, so the status is
                        // already in place when getOrdersFromCloud is called for the last
                        // document.
                        foreground.systemStatusService.systemStatus = systemStatus
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getSystemStatusFromCloud")

                            foreground.showProgress(
                                15,
                                LoginActivity.getStringResources().getString(R.string.syncOrders)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.ORDER.description)
                            foreground.getOrdersFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getSystemStatusFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Customers: name, countryCode and phone are required text fields read with hard
            // casts. email, index and note default to null, while uid defaults to an empty string.
            // Nested addresses are built into a list before the single insert.
            11 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getCustomersfromCloud - > NO DATA")

                        foreground.showProgress(
                            13,
                            LoginActivity.getStringResources().getString(R.string.syncHistories)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMER_HISTORY.description)
                        foreground.getCustomerHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val customer = Customer()
                        val data = document.data
                        log.info("customerData ->" + document.data)
                        customer.id = data["id"].toString().toLong()
                        customer.name = data["name"] as String
                        customer.countryCode = data["countryCode"] as String
                        customer.phone = data["phone"] as String
                        if (data["email"] != null) {
                            customer.email = data["email"] as String
                        } else
                            customer.email = null
                        if (data["index"] != null) {
                            customer.index = data["index"] as String
                        } else
                            customer.index = null
                        if (data["note"] != null) {
                            customer.note = data["note"] as String
                        } else
                            customer.note = null
                        if (data["uid"] != null) {
                            customer.uid = data["uid"] as String
                        } else
                            customer.uid = ""

                        // Every address map must supply id, customerId and addressType as numbers.
                        // Other text fields use toString(), so absent ones become the text "null".
                        // addressDescription is the exception: it is checked and becomes empty
                        // when absent.
                        if (data["customerAddressList"] != null) {
                            val customerAddressListFromCloud =
                                data["customerAddressList"] as java.util.ArrayList<MutableMap<String, Any>>

                            val customerAddressList = java.util.ArrayList<Customer.CustomerAddress>()
                            for (customerAddressMap in customerAddressListFromCloud) {
                                val customerAddress = Customer.CustomerAddress()
                                customerAddress.id =
                                    customerAddressMap["id"].toString().toLong()
                                customerAddress.customerId =
                                    customerAddressMap["customerId"].toString().toLong()
                                customerAddress.addressType =
                                    customerAddressMap["addressType"].toString().toInt()
                                customerAddress.addressTitle =
                                    customerAddressMap["addressTitle"].toString()
                                customerAddress.address =
                                    customerAddressMap["address"].toString()
                                if (customerAddressMap["addressDescription"] != null) {
                                    customerAddress.addressDescription =
                                        customerAddressMap["addressDescription"].toString()
                                } else {
                                    customerAddress.addressDescription = ""
                                }

                                customerAddress.phone =
                                    customerAddressMap["phone"].toString()
                                customerAddress.countryCode =
                                    customerAddressMap["countryCode"].toString()
                                customerAddressList.add(customerAddress)
                            }
                            customer.customerAddressList = customerAddressList
                        }

                        (foreground.customerService as CustomerServiceImpl).insert(
                            customer,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        // After the last customer the chain goes to customer histories.
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {

                            log.info("SuccessFull -> getCustomersfromCloud")

                            foreground.showProgress(
                                13,
                                LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.CUSTOMER_HISTORY.description)
                            foreground.getCustomerHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getCustomersfromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Customer histories mirror customers, with history ids on each address. Here name,
            // phone and countryCode use toString(), so missing values do not throw. uid defaults
            // to null, unlike the empty string the customer step uses.
            12 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getCustomerHistoriesFromCloud - > NO DATA")

                        foreground.showProgress(
                            14,
                            LoginActivity.getStringResources().getString(R.string.syncSettings)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SYSTEM_STATUS.description)
                        foreground.getSystemStatusFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val customerHistory = CustomerHistory()
                        val data = document.data
                        customerHistory.historyId = data["historyId"].toString().toLong()
                        customerHistory.customerId = data["customerId"].toString().toLong()
                        customerHistory.name = data["name"].toString()
                        customerHistory.phone = data["phone"].toString()
                        customerHistory.countryCode = data["countryCode"].toString()

                        if (data["email"] != null) {
                            customerHistory.email = data["email"] as String
                        } else
                            customerHistory.email = null
                        if (data["note"] != null) {
                            customerHistory.note = data["note"] as String
                        } else
                            customerHistory.note = null
                        if (data["uid"] != null) {
                            customerHistory.uid = data["uid"] as String
                        } else
                            customerHistory.uid = null


                        if (data["customerAddressHistoryList"] != null) {
                            val customerAddressHistoryListFromCloud =
                                data["customerAddressHistoryList"] as java.util.ArrayList<MutableMap<String, Any>>

                            val customerAddressHistoryList =
                                java.util.ArrayList<CustomerHistory.CustomerAddressHistory>()
                            for (customerAddressHistoryMap in customerAddressHistoryListFromCloud) {
                                val customerAddressHistory =
                                    CustomerHistory.CustomerAddressHistory()
                                // Each address history needs four ids as numbers: hid,
                                // customerAddressId, customerHistoryId and customerId. A missing
                                // one throws and ends the step.
                                customerAddressHistory.hid =
                                    customerAddressHistoryMap["hid"].toString().toLong()
                                customerAddressHistory.customerAddressId =
                                    customerAddressHistoryMap["customerAddressId"].toString()
                                        .toLong()
                                customerAddressHistory.customerHistoryId =
                                    customerAddressHistoryMap["customerHistoryId"].toString()
                                        .toLong()
                                customerAddressHistory.customerId =
                                    customerAddressHistoryMap["customerId"].toString().toLong()
                                customerAddressHistory.addressType =
                                    customerAddressHistoryMap["addressType"].toString().toInt()
                                customerAddressHistory.addressTitle =
                                    customerAddressHistoryMap["addressTitle"].toString()
                                customerAddressHistory.address =
                                    customerAddressHistoryMap["address"].toString()
                                if (customerAddressHistoryMap["addressDescription"] != null) {
                                    customerAddressHistory.addressDescription =
                                        customerAddressHistoryMap["addressDescription"].toString()
                                } else {
                                    customerAddressHistory.addressDescription = ""
                                }
                                customerAddressHistory.phone =
                                    customerAddressHistoryMap["phone"].toString()
                                customerAddressHistory.countryCode =
                                    customerAddressHistoryMap["countryCode"].toString()
                                customerAddressHistoryList.add(customerAddressHistory)
                            }
                            customerHistory.customerAddressHistoryList =
                                customerAddressHistoryList
                        }

                        (foreground.customerService as CustomerServiceImpl).insertCustomerHistory(
                            customerHistory
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getCustomerHistoriesFromCloud")

                            foreground.showProgress(
                                14,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SYSTEM_STATUS.description)
                            // Customer histories end with the same system status fetch that the
                            // kitchen branch of the user history step starts, so both flavors
                            // reach system status.
                            foreground.getSystemStatusFromCloud(cloudParam)

                        }
                    }
                } catch (e: Exception) {
                    log.error("getCustomerHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            13 -> {
                // Order snapshots are handed to a static function on the foreground service class,
                // together with the shared counter, flag and cloudParam. Counting and advancing
                // for orders happen there, not in this handler.
                GetCloudDataServiceForeground.handleOrdersSnapshot(
                    foreground,
                    cloudParam,
                    counter,
                    flag,
                    it as QuerySnapshot
                )
            }
            // Printer selections are mapped by Firestore's toObject into PrinterSelectionModel
            // instead of field by field. Each document has its own try, so a failed mapping or
            // insert is reported through the logger and the document is still counted. One bad
            // document therefore cannot stop this step.
            14 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getPrinterSelectionFromCloud - > NO DATA")

                        foreground.showProgress(
                            21,
                            LoginActivity.getStringResources().getString(R.string.syncRestData)
                        )
                        // getRestImageState is written after the observer notice and before
                        // getRestDataFromCloud. The expense step leads to the same fetch with the
                        // same write.
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RESTAURANT_DATA.description)
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                            "getRestImageState",
                            "OnWaiting"
                        )

                        foreground.getRestDataFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        try {
                            // toObject maps document fields onto the class's properties by name.
                            // It needs a no-argument constructor and throws on type mismatches,
                            // which the inner catch absorbs.
                            val printerSelection = document.toObject(PrinterSelectionModel::class.java)
                            foreground.insertPrinterSelectionFromCloudToLocalDb(printerSelection)
                        } catch (e: Exception) {
                            foreground.logger.recordException(
                                "Error -> insertPrinterSelectionFromCloudToLocalDb",
                                Util.getErrorMsg(e),
                                e
                            )
                        }
                        // The document is counted whether or not its insert succeeded, so the
                        // counter reaches the snapshot size even when some documents fail. For
                        // example, 4 documents with 1 failure still advance after the fourth.
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getPrinterSelectionFromCloud")

                            foreground.showProgress(
                                21,
                                LoginActivity.getStringResources().getString(R.string.syncRestData)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RESTAURANT_DATA.description)
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "getRestImageState",
                                "OnWaiting"
                            )

                            foreground.getRestDataFromCloud(cloudParam)

                        }
                    }
                } catch (e: Exception) {
                    log.error("getPrinterSelectionFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Pocket orders are split between live and archive storage by comparing the linked
            // order's creation time with a day boundary from systemStatus. The linked order is
            // looked up first among live orders, then among archived ones. If neither holds it,
            // the pocket order is not stored at all, but it is still counted so the chain
            // continues.
            15 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getPocketOrdersFromCloud - > NO DATA")

                        foreground.showProgress(
                            17,
                            LoginActivity.getStringResources().getString(R.string.syncOrders)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RECORD_ORDERS.description)
                        foreground.getRecordOrdersFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val pocketOrder = PocketOrder()
                        val data = document.data
                        log.info("pocketOrderData ->" + document.data)
                        pocketOrder.id = data["id"].toString().toLong()
                        // customerHistoryId falls back to customerId when absent. If both are
                        // absent, the fallback parses the text "null" and throws.
                        if (data["customerHistoryId"] != null) {
                            pocketOrder.customerHistoryId =
                                data["customerHistoryId"].toString().toLong()
                        } else {
                            pocketOrder.customerHistoryId = data["customerId"].toString().toLong()
                        }
                        pocketOrder.orderId = data["orderId"].toString().toLong()
                        // messenger and status are hard casts, so both must be present as text.
                        pocketOrder.messenger = data["messenger"] as String
                        pocketOrder.status = data["status"] as String
                        pocketOrder.selectedAddress = data["selectedAddress"].toString().toLong()
                        pocketOrder.selectedPhone = data["selectedPhone"].toString().toInt()


                        // When endOfDay is set it is the boundary: an order created strictly after
                        // it counts as live, and one created at or before it is archived. For
                        // example, with endOfDay at 1000 ms, created 1500 goes to
                        // insertOnlyPocketOrder, while created 1000 or 900 goes to
                        // insertOnlyArchivePocketOrder.
                        if (foreground.systemStatusService.systemStatus?.endOfDay != null) {
                            // The live lookup takes priority. An order found among live orders is
                            // never looked up in the archive.
                            if ((foreground.orderService as OrderServiceImpl).getOrder(pocketOrder.orderId) != null) {
                                if ((foreground.orderService as OrderServiceImpl).getOrder(pocketOrder.orderId).created.time > foreground.systemStatusService.systemStatus.endOfDay.time) {
                                    foreground.pocketOrderService.insertOnlyPocketOrder(pocketOrder)
                                } else {
                                    foreground.pocketOrderService.insertOnlyArchivePocketOrder(
                                        pocketOrder
                                    )
                                }
                            } else {
                                // Reached only when no live order matches. An order missing from
                                // both stores has no else branch, so nothing is inserted for it.
                                if ((foreground.orderService as OrderServiceImpl).getArchiveOrder(
                                        pocketOrder.orderId
                                    ) != null
                                ) {
                                    if ((foreground.orderService as OrderServiceImpl).getArchiveOrder(
                                            pocketOrder.orderId
                                        ).created.time > foreground.systemStatusService.systemStatus.endOfDay.time
                                    ) {
                                        foreground.pocketOrderService.insertOnlyPocketOrder(
                                            pocketOrder
                                        )
                                    } else {
                                        foreground.pocketOrderService.insertOnlyArchivePocketOrder(
                                            pocketOrder
                                        )
                                    }
                                }
                            }
                        } else {
                            // With no endOfDay, startOfDay is the boundary. When the system status
                            // or its startOfDay is absent, the pocket order is stored live.
                            val startOfDayTime =
                                foreground.systemStatusService.systemStatus?.startOfDay?.time ?: Long.MIN_VALUE
                            // Same live-then-archive lookup as above, with startOfDay as the
                            // boundary. For example, with startOfDay at 2000 ms, created 2500 is
                            // live and created 2000 is archived. Without a startOfDay the boundary
                            // is Long.MIN_VALUE, so every order that is found is treated as live.
                            if ((foreground.orderService as OrderServiceImpl).getOrder(pocketOrder.orderId) != null) {
                                if ((foreground.orderService as OrderServiceImpl).getOrder(pocketOrder.orderId).created.time > startOfDayTime) {
                                    foreground.pocketOrderService.insertOnlyPocketOrder(pocketOrder)
                                } else {
                                    foreground.pocketOrderService.insertOnlyArchivePocketOrder(
                                        pocketOrder
                                    )
                                }
                            } else {
                                if ((foreground.orderService as OrderServiceImpl).getArchiveOrder(
                                        pocketOrder.orderId
                                    ) != null
                                ) {
                                    if ((foreground.orderService as OrderServiceImpl).getArchiveOrder(
                                            pocketOrder.orderId
                                        ).created.time > startOfDayTime
                                    ) {
                                        foreground.pocketOrderService.insertOnlyPocketOrder(
                                            pocketOrder
                                        )
                                    } else {
                                        foreground.pocketOrderService.insertOnlyArchivePocketOrder(
                                            pocketOrder
                                        )
                                    }
                                }
                            }
                        }

                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getPocketOrdersFromCloud")

                            foreground.showProgress(
                                17,
                                LoginActivity.getStringResources().getString(R.string.syncOrders)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RECORD_ORDERS.description)
                            foreground.getRecordOrdersFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getPocketOrdersFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Record orders are stored with id, orderId and state only, using the CLOUD action.
            // The chain then moves to lending orders.
            16 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getRecordOrdersFromCloud - > NO DATA")

                        foreground.showProgress(
                            18,
                            LoginActivity.getStringResources().getString(R.string.syncOrders)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.LENDING_ORDERS.description)
                        foreground.getLendingOrdersFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val recordOrder = RecordOrder()
                        val data = document.data
                        log.info("recordOrderData ->" + document.data)
                        recordOrder.id = data["id"].toString().toLong()
                        recordOrder.orderId = data["orderId"].toString().toLong()
                        recordOrder.state = data["state"].toString().toInt()
                        (foreground.orderService as OrderServiceImpl).insertRecordOrder(
                            recordOrder,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getRecordOrdersFromCloud")

                            foreground.showProgress(
                                18,
                                LoginActivity.getStringResources().getString(R.string.syncOrders)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.LENDING_ORDERS.description)
                            foreground.getLendingOrdersFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getRecordOrdersFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Stores payment types and then moves on to reservations. This step and the
            // reservation, sale tax and unit type steps form their own run of calls that ends at
            // stock histories and global settings.
            17 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getPaymentTypesfromCloud - > NO DATA")

                        foreground.showProgress(
                            23,
                            LoginActivity.getStringResources().getString(R.string.syncRezervation)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.REZERVATION.description)
                        foreground.getRezervationsFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val paymentType = Payment_Type()
                        val data = document.data
                        log.info("paymentTypeData ->" + document.data)
                        paymentType.id = data["id"].toString().toLong()
                        paymentType.enabled = data["enabled"].toString().toInt()
                        paymentType.name = data["name"] as String
                        (foreground.settingsService as SettingsServiceImpl).insertPaymentType(
                            paymentType, Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getPaymentTypesfromCloud")

                            foreground.showProgress(
                                23,
                                LoginActivity.getStringResources().getString(R.string.syncRezervation)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.REZERVATION.description)
                            foreground.getRezervationsFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getPaymentTypesfromCloud -> $e")
                    foreground.finishProgram()
                }
            }

            // Stores one OnlineSyncTable per document, built from id, tableName and updateTime.
            // After the last document the next call depends on flavor: startKitchenCloudDownload
            // for kitchen, downloadFromCloud_1 otherwise. An empty snapshot calls
            // getMealsFromCloud directly for either flavor.
            18 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getSyncsfromCloud - > NO DATA")

                        foreground.showProgress(
                            1,
                            LoginActivity.getStringResources().getString(R.string.syncMeals)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL.description)
                        foreground.getMealsFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {

                        val data = document.data
                        log.info("syncData ->" + document.data)
                        // This id is an Int, unlike most ids in this handler, which are Long.
                        val id = data["id"].toString().toInt()
                        val tableName = data["tableName"] as String
                        // updateTime has no null check. A document without it fails the cast and
                        // ends the service through the catch.
                        val timestamp = data["updateTime"] as com.google.firebase.Timestamp
                        val updateTime = timestamp.toDate()

                        val onlineSyncTable = OnlineSyncTable(id, tableName, updateTime)

                        foreground.onlineSyncTableService.insert(onlineSyncTable)
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getSyncsfromCloud")

                            foreground.showProgress(
                                1,
                                LoginActivity.getStringResources().getString(R.string.syncMeals)
                            )
                            // Progress and the MEAL notice are sent before the flavor-specific
                            // start call, as in the empty branch.
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL.description)

                            if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                                foreground.startKitchenCloudDownload(
                                    cloudParam
                                )

                            } else {
                                foreground.downloadFromCloud_1(cloudParam)
                            }
                        }
                    }
                } catch (e: Exception) {
                    log.error("getSyncsfromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Lending orders carry a debt parsed as Double and a state code, keyed by orderId and
            // customerHistoryId. The chain then goes to courier orders.
            19 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getLendingOrdersFromCloud - > NO DATA")

                        foreground.showProgress(
                            19,
                            LoginActivity.getStringResources().getString(R.string.syncOrders)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.COURIER_ORDERS.description)
                        foreground.getCourierOrdersFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val lendingOrder = LendingOrder()
                        val data = document.data

                        log.info("lendingOrderData ->" + document.data)
                        lendingOrder.id = data["id"].toString().toLong()
                        lendingOrder.orderId = data["orderId"].toString().toLong()
                        lendingOrder.customerHistoryId = data["customerHistoryId"].toString().toLong()
                        lendingOrder.state = data["state"].toString().toInt()
                        lendingOrder.debt = data["debt"].toString().toDouble()
                        (foreground.orderService as OrderServiceImpl).insertLendingOrder(
                            lendingOrder, Constants.DataOperationAction.CLOUD.action
                        )

                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getLendingOrdersFromCloud")

                            foreground.showProgress(
                                19,
                                LoginActivity.getStringResources().getString(R.string.syncOrders)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.COURIER_ORDERS.description)
                            foreground.getCourierOrdersFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getLendingOrdersFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Reservations need every field. date must be a Firestore Timestamp and note non-null
            // text; otherwise the cast throws and the run ends. Each Rezervation is built through
            // its five-argument constructor with the date last.
            20 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getRezervationsFromCloud - > NO DATA")

                        foreground.showProgress(
                            24,
                            LoginActivity.getStringResources().getString(R.string.syncSettings)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SALE_TAX.description)
                        foreground.getSaleTaxFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {

                        val data = document.data
                        log.info("rezervationData ->" + document.data)

                        val timestamp = data["date"] as com.google.firebase.Timestamp
                        val date = timestamp.toDate()

                        val id = data["id"].toString().toLong()
                        val customerHistoryId = data["customerHistoryId"].toString().toLong()
                        val tableHistoryId = data["tableHistoryId"].toString().toLong()
                        val note = data["note"] as String

                        val rezervation =
                            Rezervation(id, customerHistoryId, tableHistoryId, note, date)

                        foreground.rezervationService.insert(
                            rezervation,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getRezervationsFromCloud")

                            foreground.showProgress(
                                24,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.SALE_TAX.description)
                            foreground.getSaleTaxFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getRezervationsFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Courier orders link an orderId to a userHistoryId. After them the chain goes to
            // expenses.
            21 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getCourierOrdersFromCloud - > NO DATA")

                        foreground.showProgress(
                            20,
                            LoginActivity.getStringResources().getString(R.string.syncExpenses)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.EXPENSES.description)
                        foreground.getExpensesfromCloud(cloudParam)
                    }

                    for (document in querySnapshot) {
                        val courierOrder = CourierOrder()
                        val data = document.data
                        log.info("courierOrderData ->" + document.data)

                        courierOrder.id = data["id"].toString().toLong()
                        courierOrder.orderId = data["orderId"].toString().toLong()
                        courierOrder.userHistoryId = data["userHistoryId"].toString().toLong()
                        (foreground.orderService as OrderServiceImpl).insertCourierOrder(
                            courierOrder,
                            Constants.DataOperationAction.CLOUD.action
                        )

                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getCourierOrdersFromCloud")

                            foreground.showProgress(
                                20,
                                LoginActivity.getStringResources().getString(R.string.syncExpenses)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.EXPENSES.description)
                            foreground.getExpensesfromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getCourierOrdersFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // percent is parsed as Double, so 18 and 18.5 both parse, to 18.0 and 18.5. type and
            // enable are Ints. Unit types come next.
            22 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getSaleTaxFromCloud - > NO DATA")

                        foreground.showProgress(
                            25,
                            LoginActivity.getStringResources().getString(R.string.syncSettings)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.UNIT_TYPE.description)
                        foreground.getUnitTypesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val saleTax = SaleTax()
                        val data = document.data
                        log.info("saleTaxData ->" + document.data)
                        saleTax.id = data["id"].toString().toLong()
                        saleTax.name = data["name"].toString()
                        saleTax.percent = data["percent"].toString().toDouble()
                        saleTax.type = data["type"].toString().toInt()
                        saleTax.enable = data["enable"].toString().toInt()
                        (foreground.settingsService as SettingsServiceImpl).insertSaleTax(
                            saleTax, Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getSaleTaxFromCloud")

                            foreground.showProgress(
                                25,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.UNIT_TYPE.description)
                            foreground.getUnitTypesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getSaleTaxFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Expenses are split between live and archive storage like pocket orders, but by the
            // expense's own date instead of a linked order. An expense without a date is always
            // stored live.
            23 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getExpensesfromCloud - > NO DATA")

                        foreground.showProgress(
                            21,
                            LoginActivity.getStringResources().getString(R.string.syncRestData)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RESTAURANT_DATA.description)
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                            "getRestImageState",
                            "OnWaiting"
                        )

                        foreground.getRestDataFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val expense = Expense()
                        val data = document.data
                        log.info("expenseData ->" + document.data)
                        expense.id = data["id"].toString().toLong()
                        expense.name = data["name"] as String
                        var date: Date? = null

                        if (data["date"] != null) {
                            val timestamp = data["date"] as Timestamp
                            date = timestamp.toDate()
                        }
                        expense.date = date
                        expense.amount = data["amount"].toString().toDouble()
                        // note and type are hard casts, so both must be present as text.
                        expense.note = data["note"] as String
                        expense.type = data["type"] as String
                        expense.typecode = data["typecode"].toString().toInt()
                        expense.paymentStatus = data["paymentStatus"].toString().toInt()
                        expense.notificationStatus = data["notificationStatus"].toString().toInt()
                        // For example, with endOfDay at 1000 ms, an expense dated 1200 is inserted
                        // live with the CLOUD action, while one dated 1000 goes to insertArchive,
                        // which takes no action argument.
                        if (date != null) {
                            if (foreground.systemStatusService.systemStatus.endOfDay != null) {
                                if (date.time > foreground.systemStatusService.systemStatus.endOfDay.time)
                                    (foreground.expenseService as ExpenseServiceImpl).insert(
                                        expense,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                else
                                    (foreground.expenseService as ExpenseServiceImpl).insertArchive(
                                        expense
                                    )
                            } else {
                                // Without an endOfDay the split falls back to startOfDay. With no
                                // day started the expense is stored live, as in the pocket order step.
                                if (foreground.systemStatusService.systemStatus.startOfDay == null || date.time > foreground.systemStatusService.systemStatus.startOfDay.time)
                                    (foreground.expenseService as ExpenseServiceImpl).insert(
                                        expense,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                else
                                    (foreground.expenseService as ExpenseServiceImpl).insertArchive(
                                        expense
                                    )
                            }
                        } else {
                            (foreground.expenseService as ExpenseServiceImpl).insert(
                                expense,
                                Constants.DataOperationAction.CLOUD.action
                            )
                        }
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getExpensesfromCloud")

                            foreground.showProgress(
                                21,
                                LoginActivity.getStringResources().getString(R.string.syncRestData)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RESTAURANT_DATA.description)
                            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "getRestImageState",
                                "OnWaiting"
                            )

                            foreground.getRestDataFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getExpensesfromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Tables: the core fields are required, prevStatus defaults to null and actionState to
            // 0. Afterwards kitchen flavor goes straight to table histories, while other flavors
            // go to table categories.
            24 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getMealTablesfromCloud - > NO DATA")

                        if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                            foreground.showProgress(
                                8, LoginActivity.getStringResources().getString(R.string.syncHistories)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_TABLE_HISTORY.description)
                            foreground.getTableHistoriesFromCloud(cloudParam)
                        } else {
                            foreground.showProgress(
                                7, LoginActivity.getStringResources().getString(R.string.syncTableCat)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.TABLECATEGORY.description)
                            foreground.getMealTableCatsCloud(cloudParam)
                        }
                    }
                    for (document in querySnapshot) {

                        val table = TableModel()
                        val data = document.data
                        log.info("tableData ->" + document.data)
                        table.tableId = data["tableId"].toString().toLong()
                        table.tableName = data["tableName"] as String
                        table.tableDetail = data["tableDetail"] as String
                        table.statusCode = data["statusCode"].toString().toInt()
                        if (data["prevStatus"] != null) {
                            table.prevStatus = data["prevStatus"] as String
                        } else
                            table.prevStatus = null
                        // isEnabled is parsed as Int, and masterTableId, orderId and
                        // tableCategoryId as Long. Each must be present in the document, or the
                        // parse of "null" throws.
                        table.isEnabled = data["isEnabled"].toString().toInt()
                        table.masterTableId = data["masterTableId"].toString().toLong()
                        table.orderId = data["orderId"].toString().toLong()
                        table.prevStatusCode = data["prevStatusCode"].toString().toInt()
                        table.rezervationStatus = data["rezervationStatus"].toString().toInt()
                        table.tableCategoryId = data["tableCategoryId"].toString().toLong()
                        table.tableordertype = data["tableordertype"].toString().toInt()

                        if (data["actionState"] != null) {
                            table.actionState = data["actionState"].toString().toInt()
                        } else
                            table.actionState = 0

                        (foreground.tableService as TableServiceImpl).insert(
                            table, Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getMealTablesfromCloud")

                            if (GetCloudDataServiceForeground.isKitchenFlavor()) {
                                foreground.showProgress(
                                    8, LoginActivity.getStringResources().getString(R.string.syncHistories)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.MEAL_TABLE_HISTORY.description)
                                foreground.getTableHistoriesFromCloud(cloudParam)
                            } else {
                                foreground.showProgress(
                                    7, LoginActivity.getStringResources().getString(R.string.syncTableCat)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.TABLECATEGORY.description)
                                foreground.getMealTableCatsCloud(cloudParam)
                            }
                        }
                    }
                } catch (e: Exception) {
                    log.error("getMealTablesfromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            // Unit types are an id plus a unitName, stored through unitTypeService. Stock
            // histories come next.
            25 -> {
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getUnitTypesFromCloud - > NO DATA")

                        foreground.showProgress(
                            26, LoginActivity.getStringResources().getString(R.string.syncSettings)
                        )
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.STOCK_HISTORY.description)
                        foreground.getStockHistoriesFromCloud(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val unitType = UnitType()
                        val data = document.data
                        log.info("unitTypeData ->" + document.data)
                        unitType.id = data["id"].toString().toLong()
                        unitType.unitName = data["unitName"] as String

                        foreground.unitTypeService.insert(
                            unitType, Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getUnitTypesFromCloud")

                            foreground.showProgress(
                                26,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.STOCK_HISTORY.description)
                            foreground.getStockHistoriesFromCloud(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getUnitTypesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
            else -> {
                // Every classId outside 0 to 25 lands here and is treated as stock histories. This
                // is the last step handled in this class, and it hands over to getGlobalSettings.
                val log = foreground.log
                val querySnapshot = it as QuerySnapshot

                try {
                    if (querySnapshot.size() == 0) {
                        log.info("SuccessFull -> getStockHistoriesFromCloud - > NO DATA")

                        foreground.showProgress(
                            27,
                            LoginActivity.getStringResources().getString(R.string.syncSettings)
                        )
                        // The STOCK_HISTORY notice is sent again here, the same table name the
                        // unit type step used, before global settings are fetched.
                        GetCloudDataServiceForeground.notifyObservers(Constants.TableName.STOCK_HISTORY.description)
                        foreground.getGlobalSettings(cloudParam)
                    }
                    for (document in querySnapshot) {
                        val stockHistoryModel = StockHistoryModel()
                        val data = document.data
                        log.info("stockHistoryData ->" + document.data)
                        stockHistoryModel.id = data["id"].toString().toLong()
                        stockHistoryModel.mealId = data["mealId"].toString().toLong()
                        stockHistoryModel.stockQuantity = data["stockQuantity"].toString().toInt()

                        // stockUpdateDate is optional, but when present it must be a Timestamp or
                        // the cast throws.
                        if (data["stockUpdateDate"] != null) {
                            stockHistoryModel.stockUpdateDate =
                                (data["stockUpdateDate"] as com.google.firebase.Timestamp).toDate()
                        } else {
                            stockHistoryModel.stockUpdateDate = null
                        }

                        foreground.stockHistoryService.insert(
                            stockHistoryModel, Constants.DataOperationAction.CLOUD.action
                        )
                        counter.element++
                        if (counter.element == querySnapshot.size() && !flag.element) {
                            log.info("SuccessFull -> getStockHistoriesFromCloud")

                            foreground.showProgress(
                                27,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            GetCloudDataServiceForeground.notifyObservers(Constants.TableName.STOCK_HISTORY.description)
                            foreground.getGlobalSettings(cloudParam)
                        }
                    }
                } catch (e: Exception) {
                    log.error("getStockHistoriesFromCloud -> $e")
                    foreground.finishProgram()
                }
            }
        }
        // Unit is returned to satisfy the Any? result of Function1; no step result is passed back
        // to the caller.
        return Unit
    }
}
