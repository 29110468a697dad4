/*
 * Confirms at construction time that the app-wide dependency component exists and can supply each
 * listed service. Apart from the logger, nothing is stored. The init block reads each service and
 * discards it, so building a GeneralRepository fails at once if the component or any of those
 * services is missing.
 */
package com.fenmeria.cloud.repositories

import android.content.Context
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.services.RecordDbOperationServiceImpl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/*
 *@Details For General Repository
 */
class GeneralRepository(context: Context?,
                        recordDbOperationService: RecordDbOperationServiceImpl) {
    val log: Logger

    /**
     * The logger is assigned first. Each !! throws NullPointerException on a null component or
     * service, and each cast throws ClassCastException if the component is not a
     * DaggerAppComponent. Returning normally therefore means all sixteen services resolved.
     */
    init {
        log = LoggerFactory.getLogger(GeneralRepository::class.java)
        // Every service has to be available from the app component
        (AppData.mainApplication.component!! as DaggerAppComponent).mealService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).orderService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).pocketOrderService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).customerService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).settingsService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).userService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).tableService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).onlineSyncTableService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).mealCategoryService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).restaurantDataService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).reportCloudTableService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).propertyService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).cloudOperationService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).tableCategoryService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).rezervationService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).menuService!!
    }
}
