package com.fenmeria.cloud.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.fenmeria.model.Constants
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserServiceImpl

/**
 * Copies records fetched from the cloud into the local database. Each method builds a fresh local
 * model and passes it on with the CLOUD action. Numeric fields go through toString() and then a
 * parse, so a null numeric field becomes "null" and throws NumberFormatException.
 */
class GetCloudDataServiceForeground: Service() {


    lateinit var restaurantService: RestaurantDataService
    lateinit var rezervationService: RezervationServiceImpl
    lateinit var unitTypeService: UnitTypeServiceImpl
    lateinit var userLicenseService: UserLicenseServiceImp



    /**
     * Writes through update rather than insert, so the local row with the same id is changed.
     */
    fun insertRestDataFromCloudToLocalDb(restData:RestaurantData){

        val newRestData = RestaurantData()
        // Parsed to Int, so a cloud id beyond the Int range throws instead of being stored.
        newRestData.id =  restData.getId().toString().toInt()
        newRestData.adress =  if (restData.adress != null)  restData.adress else ""
        newRestData.name =  if (restData.name != null)  restData.name else ""
        // Unlike the fields around it, a null country code is not replaced with an empty string:
        // the cast throws, and nothing is updated.
        newRestData.countryCode =  restData.countryCode as String
        newRestData.phoneNumber =  if (restData.phoneNumber != null)  restData.phoneNumber else ""
        newRestData.instagram =  if (restData.instagram != null)  restData.instagram else ""
        newRestData.whatsapp =  if (restData.whatsapp != null)  restData.whatsapp else ""
        newRestData.webSite =  if (restData.webSite != null)  restData.webSite else ""
        newRestData.workinghours =  if (restData.workinghours != null)  restData.workinghours else ""
        newRestData.mail =  if (restData.mail != null)  restData.mail else ""
        // Images are never copied from the cloud record; both are left null locally.
        newRestData.banner =  null
        newRestData.imgRest =  null
        (restaurantService as RestaurantDataServiceImpl).update(newRestData, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertRezervationFromCloudToLocalDb(cloudRezervation : Rezervation){

        val date = cloudRezervation.date
        // A null note is stored as an empty string; the date is passed through unchanged and may
        // be null.
        val note = if (cloudRezervation.note != null) cloudRezervation.note else ""
        val rezervation = Rezervation(
            cloudRezervation.id.toString().toLong(), cloudRezervation.customerHistoryId.toString().toLong(),
            cloudRezervation.tableHistoryId.toString().toLong(), note, date )
        rezervationService.insert(rezervation, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertSaleTaxFromCloudToLocalDb(cloudSaleTax : SaleTax){



        val newTax = SaleTax()
        newTax.id = cloudSaleTax.getId().toString().toLong()
        newTax.name = if (cloudSaleTax.name != null) cloudSaleTax.name else ""
        newTax.percent = cloudSaleTax.percent.toString().toDouble()
        newTax.type = cloudSaleTax.type.toString().toInt()
        newTax.enable = cloudSaleTax.enable.toString().toInt()
        (settingsService as SettingsServiceImpl).insertSaleTax(newTax, Constants.DataOperationAction.CLOUD.action )
    }
    fun insertStockHistoryFromCloudToLocalDb(stockModel: StockHistoryModel){

        val newStock = StockHistoryModel()
        newStock.id = stockModel.id.toString().toLong()
        newStock.mealId = stockModel.mealId.toString().toLong()
        newStock.stockQuantity = stockModel.stockQuantity.toString().toInt()
        // The update date may stay null; the filter below uses only the id.
        newStock.stockUpdateDate = if (stockModel.stockUpdateDate != null) stockModel.stockUpdateDate else null

        // Only entries created after the end of day (or, if none, the start of day) are stored
        if (systemStatusService.systemStatus.endOfDay != null){
            // The id is compared with an epoch-millisecond time, so it is read as the entry's
            // creation time; an id equal to the boundary is not stored, because the test is
            // strictly greater.
            if (newStock.id > systemStatusService.systemStatus.endOfDay.time){
                stockHistoryService.insert(newStock, Constants.DataOperationAction.CLOUD.action )
            }
        }else{
            if (newStock.id > systemStatusService.systemStatus.startOfDay.time){
                stockHistoryService.insert(newStock, Constants.DataOperationAction.CLOUD.action )
            }
        }
    }
    fun insertUnitTypeFromCloudToLocalDb(unitType : UnitType){


        val newUnitType = UnitType()
        newUnitType.id = unitType.id.toString().toLong()
        newUnitType.unitName = if (unitType.getUnitName() != null)  unitType.getUnitName() else ""
        unitTypeService.insert(newUnitType, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserAuthFromCloudToLocalDb(cloudUserAuth: User_Auth){


        val newUserAuth = User_Auth()
        newUserAuth.id = cloudUserAuth.id.toString().toLong()
        newUserAuth.enabled = cloudUserAuth.enabled.toString().toInt()
        newUserAuth.authCode = cloudUserAuth.authCode.toString().toInt()
        newUserAuth.userId = cloudUserAuth.userId.toString().toLong()
        (userService as UserServiceImpl).insertAuth(newUserAuth, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserFromCloudToLocalDb(cloudUser: User){
        val newUser = User()
        newUser.enabled = cloudUser.enabled.toString().toInt()
        newUser.password = if (cloudUser.password != null) cloudUser.password else ""
        newUser.id = cloudUser.id.toString().toLong()
        newUser.role = if (cloudUser.role != null) cloudUser.role else ""
        newUser.roleCode = cloudUser.roleCode.toString().toInt()
        // As with countryCode, a null username makes the cast throw before insert is reached.
        newUser.username = cloudUser.username as String
        newUser.phone = if (cloudUser.phone != null) cloudUser.phone else ""
        newUser.country_code = if (cloudUser.country_code != null) cloudUser.country_code else ""
        newUser.mail = if (cloudUser.mail != null) cloudUser.mail else ""

        (userService as UserServiceImpl).insert(newUser, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserHistoryFromCloudToLocalDb(cloudUserHistory: UserHistory){


        // A missing mail stays null rather than becoming an empty string, which is what most other
        // fields here do.
        if (cloudUserHistory.mail != null){
            val userHistory = UserHistory(cloudUserHistory.historyId.toString().toLong(),
                cloudUserHistory.userId.toString().toLong(), cloudUserHistory.userName.toString(),
                cloudUserHistory.roleCode.toString().toInt(), cloudUserHistory.mail.toString())
            (userService as UserServiceImpl).insertUserHistory(userHistory)
        }else{
            val userHistory = UserHistory(cloudUserHistory.historyId.toString().toLong(),
                cloudUserHistory.userId.toString().toLong(), cloudUserHistory.userName.toString(),
                cloudUserHistory.roleCode.toString().toInt(),null)
            (userService as UserServiceImpl).insertUserHistory(userHistory)
        }



    }
    fun insertUserLicenseFromCloudToLocalDb(cloudUserLicense : UserLicense){

        val newUserLicense = UserLicense()
        newUserLicense.id = cloudUserLicense.id.toString().toLong()
        newUserLicense.userId = cloudUserLicense.userId.toString().toLong()
        newUserLicense.userName = cloudUserLicense.userName.toString()
        newUserLicense.userRoleCode = cloudUserLicense.userRoleCode.toString().toInt()
        newUserLicense.subscriptionManagerSku = cloudUserLicense.subscriptionManagerSku.toString()
        newUserLicense.licenseActive = cloudUserLicense.licenseActive.toString().toInt()
        userLicenseService.insert(newUserLicense, Constants.DataOperationAction.CLOUD.action)

    }


    /**
     * Returning null refuses binding, so this service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
