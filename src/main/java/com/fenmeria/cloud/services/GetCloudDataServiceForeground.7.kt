package com.fenmeria.cloud.services

import android.app.Service
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.model.Constants
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Property
import com.fenmeria.model.PropertyItem
import com.fenmeria.model.TableCategory
import com.fenmeria.model.TableModel
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl

// This file is a section of the GetCloudDataServiceForeground class. It holds the
// routines that copy records received from the cloud into the local database.
// Members used here and declared elsewhere in the class:
//   fun getMealService(): MealService
//   fun getMenuService(): MenuService
//   fun getOrderService(): OrderService
//   fun getTableService(): TableService
class GetCloudDataServiceForeground() : Service() {

    /**
     * Both services must be assigned before any insert routine runs. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mealCategoryService: MealCategoryServiceImpl
    lateinit var tableCategoryService: TableCategoryServiceImpl


    fun insertLendingOrderFromCloudToLocalDb(lendingOrder: LendingOrder) {

        val lendingOrder1 = LendingOrder()
        lendingOrder1.id = "${lendingOrder.id}".toLong()
        lendingOrder1.orderId = "${lendingOrder.orderId}".toLong()
        lendingOrder1.customerHistoryId = "${lendingOrder.customerHistoryId}".toLong()
        lendingOrder1.state = "${lendingOrder.state}".toInt()
        lendingOrder1.debt = "${lendingOrder.debt}".toDouble()

        (getOrderService() as OrderServiceImpl).insertLendingOrder(lendingOrder1, Constants.DataOperationAction.CLOUD.action)

    }

    fun insertMealCatFromCloudToDb(category: MealCategory) {

        val category1 = MealCategory()
        // A cast with as String throws on null, so a category without a name is rejected instead
        // of stored.
        category1.categoryName = category.categoryName as String
        category1.categoryPosition = "${category.categoryPosition}".toInt()
        category1.id = "${category.id}".toLong()

        mealCategoryService.insert(category1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealFromCloudToLocalDb(meal: Meal) {

        val meal1: Meal = Meal()

        meal1.categoryId = "${meal.categoryId}".toLong()
        if (meal.categoryName != null)
            meal1.categoryName = meal.categoryName as String
        else
            meal1.categoryName = "-"
        if (meal.criticalStockNumber != null)
            meal1.criticalStockNumber = meal.criticalStockNumber.toString().toInt()
        else
            meal1.criticalStockNumber = 50
        if (meal.description != null)
            meal1.description = meal.description as String
        else
            meal1.description = ""
        meal1.enabled = "${meal.enabled}".toInt()
        meal1.id = "${meal.id}".toLong()
        // The kitchen name and image list are never taken from the cloud record. They are always
        // reset to empty here.
        meal1.kitchenName = ""
        meal1.mealName = meal.mealName as String
        meal1.mealQr = meal.mealQr as String
        meal1.online_enabled = "${meal.online_enabled}".toInt()
        meal1.price = "${meal.price}".toDouble()
        meal1.discountPrice = "${meal.discountPrice}".toDouble()
        meal1.prepareTime = "${meal.prepareTime}".toInt()
        meal1.printable = "${meal.printable}".toInt()
        meal1.printerSelection = "${meal.printerSelection}".toInt()
        meal1.purchasePrice = "${meal.purchasePrice}".toDouble()
        meal1.stockAlert = "${meal.stockAlert}".toInt()
        if (meal.stockNumber != null)
            meal1.stockNumber = meal.stockNumber.toString().toInt()
        else
            meal1.stockNumber = null

        if (meal.unitTypeName != null)
            meal1.unitTypeName = meal.unitTypeName as String
        else
            meal1.unitTypeName = LoginActivity.getStringResources().getString(R.string.Piece)

        meal1.mealImagesList = ArrayList()

        // When the cloud sends no property items, propertyItems is left at Meal's own default
        // rather than set to an empty list. An empty list from the cloud is copied as an empty
        // list.
        if (meal.propertyItems != null) {
            val properties = ArrayList<PropertyItem>()
            for (item in meal.propertyItems) {
                val propertyItem = PropertyItem()
                propertyItem.id = "${item.id}".toLong()
                propertyItem.mealId = "${item.mealId}".toLong()
                // Kotlin's toString on a null value yields the text "null" instead of throwing, so
                // a missing name is stored as that text.
                propertyItem.name = item.name.toString()
                propertyItem.position = "${item.position}".toInt()
                propertyItem.type = "${item.type}".toInt()
                if (item.propertyList != null) {
                    val itemProperties = ArrayList<Property>()
                    for (itemProperty in item.propertyList) {
                        val property = Property()
                        property.id = "${itemProperty.id}".toLong()
                        property.mealId = "${itemProperty.mealId}".toLong()
                        // The price goes through toString, so it follows the same rule as the
                        // string templates: null or non-numeric text throws.
                        property.price = itemProperty.price.toString().toDouble()
                        property.priceable = "${itemProperty.priceable}".toInt()
                        property.propItemId = "${itemProperty.propItemId}".toLong()
                        property.propName = itemProperty.propName.toString()
                        property.type = "${itemProperty.type}".toInt()

                        itemProperties.add(property)
                    }
                    propertyItem.propertyList = itemProperties
                }

                properties.add(propertyItem)
            }
            meal1.propertyItems = properties

        }



        (getMealService() as MealServiceImpl).insert(meal1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealHistoryFromCloudToDb(mealHistory: MealHistory) {
        val mealHistory1 = MealHistory()

        mealHistory1.historyId = "${mealHistory.historyId}".toLong()
        mealHistory1.mealId = "${mealHistory.mealId}".toLong()
        if(mealHistory.mealName!=null)
            mealHistory1.mealName = mealHistory.mealName.toString()
        else
            mealHistory1.mealName = ""
        mealHistory1.price = "${mealHistory.price}".toDouble()
        mealHistory1.discountPrice = "${mealHistory.discountPrice}".toDouble()
        mealHistory.purchasePrice
        mealHistory1.purchasePrice = "${mealHistory.purchasePrice}".toDouble()
        if(mealHistory.unitTypeName!=null)
            mealHistory1.unitTypeName = mealHistory.unitTypeName.toString()
        else
            mealHistory1.unitTypeName = ""

        mealHistory1.printerSelection = "${mealHistory.printerSelection}".toInt()

        (getMealService() as MealServiceImpl).insertMealHistory(mealHistory1)
    }

    fun insertMealTableCatFromCloudToLocalDb(tableCategory: TableCategory) {
        val tableCategory1 = TableCategory()
        tableCategory1.tableCategoryId = "${tableCategory.tableCategoryId}".toLong()
        tableCategory1.tableCategoryName = tableCategory.tableCategoryName as String
        tableCategory1.tableCategoryPosition = "${tableCategory.tableCategoryPosition}".toInt()

        tableCategoryService.insert(tableCategory1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealTableFromCloudToLocalDb(tableModel: TableModel) {
        val tableModel1 = TableModel()
        tableModel1.tableId = "${tableModel.tableId}".toLong()
        tableModel1.tableName = tableModel.tableName as String
        tableModel1.tableDetail = tableModel.tableDetail as String
        tableModel1.statusCode = "${tableModel.statusCode}".toInt()
        // The explicit null branch keeps a missing previous status as null. The as String cast in
        // the other branch would throw on null.
        if (tableModel.prevStatus != null)
            tableModel1.prevStatus = tableModel.prevStatus as String
        else
            tableModel1.prevStatus = null
        // isEnabled is converted through toString. A Boolean value would give "true" or "false",
        // and toInt throws on that text.
        tableModel1.isEnabled = tableModel.isEnabled.toString().toInt()
        tableModel1.masterTableId = "${tableModel.masterTableId}".toLong()
        tableModel1.orderId = "${tableModel.orderId}".toLong()
        tableModel1.prevStatusCode = "${tableModel.prevStatusCode}".toInt()
        tableModel1.rezervationStatus = "${tableModel.rezervationStatus}".toInt()
        tableModel1.tableCategoryId = "${tableModel.tableCategoryId}".toLong()
        tableModel1.tableordertype = "${tableModel.tableordertype}".toInt()
        tableModel.actionState
        tableModel1.actionState = "${tableModel.actionState}".toInt()

        (getTableService() as TableServiceImpl).insert(tableModel1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealTableHistoryFromCloudToLocalDb(mealTableHistory: MealTableHistory) {
        // The constructor arguments are, in order: historyId, tableId, tableName, tableOrderType.
        // tableName is passed through without conversion or null check.
        val mealTableHistory1 = MealTableHistory("${mealTableHistory.historyId}".toLong(), "${mealTableHistory.tableId}".toLong(), mealTableHistory.tableName, "${mealTableHistory.tableOrderType}".toInt())

        (getTableService() as TableServiceImpl).insertTableHistory(mealTableHistory1)
    }

    fun insertMenuFromCloudToDb(menu: Menu) {
        val menu1 = Menu()

        menu1.menuId = "${menu.menuId}".toLong()
        menu1.menuName = menu.menuName.toString()
        menu1.menuPrice = "${menu.menuPrice}".toDouble()
        menu1.description = menu.description.toString()
        // Image bytes are never copied from the cloud menu. imgData is always null after this
        // routine.
        menu1.imgData = null
        menu1.enabled = "${menu.enabled}".toInt()
        menu1.online_enabled = "${menu.online_enabled}".toInt()
        menu1.discountPrice = "${menu.discountPrice}".toDouble()
        menu1.prepare_time = "${menu.prepare_time}".toInt()
        menu1.categoryId = "${menu.categoryId}".toLong()
        if (menu.unitTypeName != null)
            menu1.unitTypeName = menu.unitTypeName.toString()
        else
            menu1.unitTypeName = ""

        // A null item list leaves menuItemList at Menu's default. Options and products are only
        // rebuilt for items whose own lists are non-null.
        if (menu.menuItemList != null) {
            val menuItems = ArrayList<Menu.Menu_Item>()
            for (item in menu.menuItemList) {
                val menuItem = Menu.Menu_Item()
                menuItem.menuId = "${item.menuId}".toLong()
                menuItem.menuItemId = "${item.menuItemId}".toLong()
                menuItem.name = item.name.toString()
                menuItem.type = "${item.type}".toInt()
                menuItem.position = "${item.position}".toInt()
                menuItem.maxSelection = "${item.maxSelection}".toInt()
                menuItem.minSelection = "${item.minSelection}".toInt()
                menuItem.connectedItemPos = "${item.connectedItemPos}".toInt()
                if (item.menuOptionsList != null) {
                    val menuOptions = ArrayList<Menu.Menu_Item.Menu_Options>()
                    for (itemOption in item.menuOptionsList) {
                        val menuOption = Menu.Menu_Item.Menu_Options()
                        menuOption.menuId = "${itemOption.menuId}".toLong()
                        menuOption.menuItemId = "${itemOption.menuItemId}".toLong()
                        menuOption.menuOptionId = "${itemOption.menuOptionId}".toLong()
                        menuOption.name = itemOption.name.toString()
                        menuOption.extraPrice = "${itemOption.extraPrice}".toDouble()
                        menuOption.type = "${itemOption.type}".toInt()

                        menuOptions.add(menuOption)
                    }
                    menuItem.menuOptionsList = menuOptions
                }


                if (item.menuProductsList != null) {
                    val menuProducts = ArrayList<Menu.Menu_Item.Menu_Products>()
                    for (itemProduct in item.menuProductsList) {
                        val menuProduct = Menu.Menu_Item.Menu_Products()
                        menuProduct.menuId = "${itemProduct.menuId}".toLong()
                        menuProduct.menuItemId = "${itemProduct.menuItemId}".toLong()
                        menuProduct.menuProductId = "${itemProduct.menuProductId}".toLong()
                        menuProduct.mealId = "${itemProduct.mealId}".toLong()
                        menuProduct.extraPrice = "${itemProduct.extraPrice}".toDouble()

                        menuProducts.add(menuProduct)
                    }
                    menuItem.menuProductsList = menuProducts
                }

                menuItems.add(menuItem)
            }
            menu1.menuItemList = menuItems
        }

        (getMenuService() as MenuServiceImpl).insert(menu1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMenuHistoryFromCloudToLocalDb(menuHistory: MenuHistory) {
        val menuHistory1 = MenuHistory()
        menuHistory1.historyId = "${menuHistory.historyId}".toLong()
        menuHistory1.menuId = "${menuHistory.menuId}".toLong()
        menuHistory1.menuName = menuHistory.menuName.toString()
        menuHistory1.price = "${menuHistory.price}".toDouble()
        menuHistory1.historyId = "${menuHistory.historyId}".toLong()
        menuHistory1.discountPrice = "${menuHistory.discountPrice}".toDouble()
        if (menuHistory.unitTypeName != null)
            menuHistory1.unitTypeName = menuHistory.unitTypeName.toString()
        else
            menuHistory1.unitTypeName = ""

        ((getMenuService() as MenuServiceImpl).menuDao as MenuDaoImpl).insertMenuHistory(menuHistory1)
    }


}
