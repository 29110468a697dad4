package com.fenmeria.cloud.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Menu
import com.fenmeria.model.RestaurantData
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.LoggerUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import org.slf4j.Logger

/**
 * Uploads menu and restaurant images to Firebase Storage, writes their records to Firestore under
 * the master mail's document tree, and pushes pending local cloud operations in a single batch.
 */
class CloudDataSyncRepository(
    val context: Context,
    val log: Logger,
    val logger: LoggerUtil
) {
    var db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Must be assigned before any upload or sync call, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cloudOperationFirebaseService: CloudOperationsFirebaseSyncServiceImp

    fun uploadMenuImagesToCloudSingle(menusToUpload: ArrayList<Menu>) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "InProgress")
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null && !menusToUpload.isEmpty()) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            // The document tree is VERSION / USERS / <masterMail> / DB_TABLES, so every table
            // written here lives under the master mail account.
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var ii = 0
            // Only the first menu is handled here. The rest are passed on through
            // uploadMenuImagesToCloud with the count of menus already done.
            val currentMenu = menusToUpload[0]
            if (currentMenu.imgData != null) {
                try {
                    val firebaseStorage = FirebaseStorage.getInstance()
                    val storageRef = firebaseStorage.reference
                    val bitmap = BitmapFactory.decodeByteArray(currentMenu.imgData, 0, currentMenu.imgData.size)
                    val baos = ByteArrayOutputStream()
                    // JPEG at quality 50 to reduce upload size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    // The path is <masterMail>/<menu table>/<menu id>, so uploading the same menu
                    // again replaces the same storage object.
                    val path = storageRef.child(masterMail + "/" + Constants.TableName.MENU.getDescription() + "/" + currentMenu.id)
                    val uploadTask = path.putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            currentMenu.imgWebLink = uri.toString()
                            // The local image fields are cleared before set(), so the Firestore
                            // document carries only the web link, not the image bytes.
                            currentMenu.imgData = null
                            currentMenu.imgType = ""
                            currentMenu.imgLocalPath = ""
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.MENU.getDescription()).document(currentMenu.id.toString())
                            val taskVoid = documentReferenceForUser.set(currentMenu)
                            taskVoid.addOnSuccessListener {
                                cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.PUSHED.getCode())
                                // store the web link on the menu rows that still have pending operations
                                val sqLiteDatabase = AppData.dbHelper.writableDatabase
                                // Stays false when the query returns no rows, so the UPDATE runs
                                // only when at least one id was collected.
                                var status = false
                                // Every MENU row with an INSERTED or UPDATED cloud operation is
                                // selected, not only this menu's row, so all of them receive this
                                // menu's web link below.
                                val query = "select TABLE_ROW_ID from CLOUD_OPERATIONS WHERE TABLE_NAME ='MENU' AND OPERATION_STATE IN ('INSERTED','UPDATED')"
                                val c = sqLiteDatabase.rawQuery(query, null)
                                val col = c.getColumnIndex("TABLE_ROW_ID")
                                // Builds an SQL id list such as "(3,7," from the cursor. The
                                // closing " -1)" is added below to absorb the trailing comma,
                                // giving "(3,7, -1)".
                                var menuIdList = "("
                                if (c.moveToFirst()) {
                                    status = true
                                    do {
                                        menuIdList += c.getInt(col)
                                        menuIdList += ","
                                    } while (c.moveToNext())
                                }
                                c.close()
                                if (status) {
                                    menuIdList += " -1)"
                                    // The link is passed as a bound argument. The ids come from
                                    // getInt and are concatenated as digits only.
                                    sqLiteDatabase.execSQL("UPDATE MENU SET IMG_DATA = null,IMG_TYPE = '',IMG_LOCAL_PATH = '',IMG_WEB_LINK = ? WHERE MENU_ID IN " + menuIdList, arrayOf<Any?>(currentMenu.imgWebLink))
                                }
                                // Counts this menu as done. With a one-item list, ii becomes 1,
                                // which equals the size, so the state is marked Completed instead
                                // of continuing.
                                ii++
                                if (ii == menusToUpload.size) {
                                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                                    (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
                                } else {
                                    uploadMenuImagesToCloud(menusToUpload, ii)
                                }
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.ERROR.getCode())
                            }
                        }
                    }
                    // The menu's operation is marked ERROR on upload failure. The settings state
                    // is not changed here.
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport -> SetMenuDataImageURL(todo 20 !ISA ERROR): ", exception)
                        cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.ERROR.getCode())
                    }
                } catch (e: UnsupportedEncodingException) {
                    // Only UnsupportedEncodingException is caught here. Any other exception from
                    // decoding or compressing reaches the caller.
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                // A menu without image bytes counts as processed without any upload or Firestore
                // write.
                ii++
                if (ii == menusToUpload.size) {
                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
                } else {
                    log.info("SuccessFull -> uploadMenuImagesToCloud -> No Image " + currentMenu.menuName)
                    uploadMenuImagesToCloud(menusToUpload, ii)
                }
            }
        }
        // An empty list marks the state Completed straight away. With no signed-in user and a
        // non-empty list, the state stays InProgress.
        if (menusToUpload.isEmpty()) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
        }
    }

    /////////////////////////// uploadRestImagesToCloud   //////////////////////////////////////////////////
    fun uploadRestImagesToCloud(restaurantDataToUpload: RestaurantData) {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            val firebaseStorage = FirebaseStorage.getInstance()
            val storageRef = firebaseStorage.reference

            if (restaurantDataToUpload.imgRest != null) {
                try {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.imgRest, 0, restaurantDataToUpload.imgRest.size)
                    val baos = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 50 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    // The restaurant image goes to <masterMail>/<restaurant
                    // table>/Rest_Image/<id>. The banner uses Rest_Banner/<id>, so the two never
                    // overwrite each other.
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Image/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.imgWebLink = uri.toString()
                            restaurantDataToUpload.imgRest = null
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString())
                            val taskVoid = documentReferenceForUser.set(restaurantDataToUpload)
                            // The banner is handled only after the first document write succeeds.
                            // The same document is then written a second time with the banner
                            // link.
                            taskVoid.addOnSuccessListener {
                                // START   uploadBannerImages  //
                                if (restaurantDataToUpload.banner != null) {
                                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                                    val baos = ByteArrayOutputStream()
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                                    uploadTask.addOnSuccessListener { taskSnapshot ->
                                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                                            restaurantDataToUpload.bannerWeblink = uri.toString()
                                            restaurantDataToUpload.banner = null
                                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                            taskVoid.addOnSuccessListener {
                                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                            }
                                            taskVoid.addOnFailureListener { e ->
                                                log.error("FailureReport : ", e)
                                            }
                                        }
                                    }
                                    uploadTask.addOnFailureListener { exception ->
                                        log.error("FailureReport : ", exception)
                                    }
                                } else {
                                    // With no banner, bannerWeblink is set to "" before the write,
                                    // which replaces any banner link already stored in the
                                    // document.
                                    restaurantDataToUpload.banner = null
                                    restaurantDataToUpload.bannerWeblink = ""
                                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                    taskVoid.addOnSuccessListener {
                                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                                    }
                                    taskVoid.addOnFailureListener { e ->
                                        log.error("FailureReport : ", e)
                                    }
                                }
                                // END  uploadBannerImages  //
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                            }// SetRestaurantDataToCloud
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                // With no restaurant image, imgWebLink is set to "" so the document written below
                // shows no image.
                restaurantDataToUpload.imgRest = null
                restaurantDataToUpload.imgWebLink = ""
                // - START   uploadBannerImages  //
                if (restaurantDataToUpload.banner != null) {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.bannerWeblink = uri.toString()
                            restaurantDataToUpload.banner = null
                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                            taskVoid.addOnSuccessListener {
                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                            }
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } else {
                    restaurantDataToUpload.banner = null
                    restaurantDataToUpload.bannerWeblink = ""
                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                    taskVoid.addOnSuccessListener {
                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                    }
                    taskVoid.addOnFailureListener { e ->
                        log.error("FailureReport : ", e)
                    }
                }
                // - END  uploadBannerImages  //
            }
        }
    }

    /**
     * Same flow as uploadRestImagesToCloud, but it also tracks UpdateRestImageState. Every
     * finishing callback, success or failure, sets it to Completed, so Completed means finished,
     * not succeeded.
     */
    fun uploadRestImagesToCloudSingle(restaurantDataToUpload: RestaurantData) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "InProgress")

        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            val firebaseStorage = FirebaseStorage.getInstance()
            val storageRef = firebaseStorage.reference

            if (restaurantDataToUpload.imgRest != null) {
                try {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.imgRest, 0, restaurantDataToUpload.imgRest.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Image/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))                    // TaskSnapshot
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.imgWebLink = uri.toString()
                            restaurantDataToUpload.imgRest = null
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString())
                            val taskVoid = documentReferenceForUser.set(restaurantDataToUpload)
                            taskVoid.addOnSuccessListener {
                                // START   uploadBannerImages  //
                                if (restaurantDataToUpload.banner != null) {
                                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                                    val baos = ByteArrayOutputStream()
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                                    uploadTask.addOnSuccessListener { taskSnapshot ->
                                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                                            restaurantDataToUpload.bannerWeblink = uri.toString()
                                            restaurantDataToUpload.banner = null
                                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                            taskVoid.addOnSuccessListener {
                                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                                // upload completed
                                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                            }
                                            taskVoid.addOnFailureListener { e ->
                                                log.error("FailureReport : ", e)
                                                // upload completed
                                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                            }
                                        }
                                    }
                                    uploadTask.addOnFailureListener { exception ->
                                        log.error("FailureReport : ", exception)
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                } else {
                                    restaurantDataToUpload.banner = null
                                    restaurantDataToUpload.bannerWeblink = ""
                                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                    taskVoid.addOnSuccessListener {
                                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                    taskVoid.addOnFailureListener { e ->
                                        log.error("FailureReport : ", e)
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                }
                                // END  uploadBannerImages  //
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }// SetRestaurantDataToCloud
                        }
                    }

                    // On this failure, only the error is logged.
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                restaurantDataToUpload.imgRest = null
                restaurantDataToUpload.imgWebLink = ""
                // - START   uploadBannerImages  //
                if (restaurantDataToUpload.banner != null) {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.bannerWeblink = uri.toString()
                            restaurantDataToUpload.banner = null
                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                            taskVoid.addOnSuccessListener {
                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                } else {
                    restaurantDataToUpload.banner = null
                    restaurantDataToUpload.bannerWeblink = ""
                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                    taskVoid.addOnSuccessListener {
                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                    taskVoid.addOnFailureListener { e ->
                        log.error("FailureReport : ", e)
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                }
                // - END  uploadBannerImages  //
            }// Close:  if (restaurantDataToUpload.getImgRest() != null) {
        }
    }

    // upload current waiting data
    fun uploadWaitingDataToCloud() {
        logger.method("uploadWaitingDataToCloud", "start -> Lock -> " + AppData.uploadWaitingDataToCloudLock.get(), false)

        val auth = FirebaseAuth.getInstance()

        // The lock keeps a second sync from starting while one is running. Every exit after it is
        // taken must release it, either directly or through the callback.
        if (auth.currentUser != null && !AppData.uploadWaitingDataToCloudLock.get()) {
            AppData.uploadWaitingDataToCloudLock.set(true)

            val callback = UploadWaitingDataCallback(this@CloudDataSyncRepository)
            // clean up completed and old operations, then hand the pending ones to the callback
            val serviceLog = cloudOperationFirebaseService.log
            // The limit of 100 is only written to the log here.
            serviceLog.info("createListForSendingOperation -> limit : {}", 100)
            if (cloudOperationFirebaseService.cloudOperationService == null) {
                // Returning through onFailureListener releases the lock taken above.
                callback.onFailureListener(IllegalStateException("cloudOperationService is null"))
                return
            }
            val writableDatabase = AppData.dbHelper.writableDatabase
            try {
                // Both deletes run in one transaction. If either throws, setTransactionSuccessful
                // is never reached and endTransaction in finally rolls both back.
                writableDatabase.beginTransaction()
                writableDatabase.execSQL("DELETE FROM CLOUD_OPERATIONS WHERE OPERATION_STATE = ?",
                        arrayOf<Any?>(Constants.CloudOperationState.COMPLETED.getCode()))
                CloudOperationsFirebaseSyncServiceImp.deleteOldOperations(writableDatabase)
                writableDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
                serviceLog.error("DB cleanup error", e)
                callback.onFailureListener(e)
                return
            } finally {
                writableDatabase.endTransaction()
            }
            // The fetch runs after the cleanup commits, so it never returns operations that were
            // just deleted.
            val pendingOperations = try {
                cloudOperationFirebaseService.fetchPendingOperations(writableDatabase)
            } catch (e: Exception) {
                serviceLog.error("Fetch pending operations error", e)
                callback.onFailureListener(e)
                return
            }
            serviceLog.info("createListForSendingOperation -> success size: {}", pendingOperations.size)
            // Hands the result to the callback, which owns releasing the lock from this point on.
            callback.onSuccessListener(pendingOperations)
        }
    }

    // Sends the pending operations to the cloud in one batch and releases the upload lock.
    private class UploadWaitingDataCallback(private val repository: CloudDataSyncRepository) {
        fun onSuccessListener(listFromSQLite: ArrayList<CloudOperation>) {
            // Nothing to send, so the lock is released at once and no batch is written.
            if (listFromSQLite.isEmpty()) {
                AppData.uploadWaitingDataToCloudLock.set(false)
                return
            }

            repository.log.info("start-> uploadWaitingDataToCloud ")
            val cloudOperations = ArrayList<CloudOperation>()

            for (item in listFromSQLite) {
                try {
                    var tableId = ""
                    if (item.tableRowId != null) {
                        tableId = item.tableRowId.toString()
                    }

                    // Strips the "_Bill" suffix so the cloud side sees the base table name, e.g.
                    // "MENU_Bill" becomes "MENU".
                    val tableName = item.tableName.toString().replace("_Bill", "")
                    // Converts the millisecond time to whole seconds, e.g. 12345678 becomes 12345.
                    // A null time stays null through the safe call.
                    val menuCloudOperation = CloudOperation(item.uuid, tableId, tableName, item.operationState, item.stateChangeTime?.div(1000))

                    cloudOperations.add(menuCloudOperation)
                } catch (e: Exception) {
                    // One bad item aborts the whole run. The lock is released and nothing is sent.
                    repository.log.error("Failure:", e)
                    AppData.uploadWaitingDataToCloudLock.set(false)
                    return
                }
            }//for

            val masterMail = AppData.masterMail
            val db = FirebaseFirestore.getInstance()
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docdbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())

            // The lambda runs while the batch is built, before the commit, so every fetched local
            // operation is marked PROCESSING even if the commit later fails. Documents are keyed
            // by uuid, so resending an operation overwrites its earlier document.
            db.runBatch { batch ->
                // Add CloudOperations to the batch
                for (item in cloudOperations) {
                    val docRef = docdbTables.collection(Constants.TableName.CLOUD_OPERATION.getDescription()).document(item.uuid.toString())
                    batch.set(docRef, item)
                }
                // Update operation state for each CloudOperation
                listFromSQLite.forEach { cloudOperation ->
                    repository.cloudOperationFirebaseService.updateOperationStateWithInput(cloudOperation, Constants.CloudOperationState.PROCESSING.getCode())
                }
            }.addOnSuccessListener {
                // Batch write successful
                repository.log.info("Batch operation successful.")
                // Vibrates only after the batch commits. vibrate() decides on its own whether
                // enough time has passed.
                repository.vibrate()
                AppData.uploadWaitingDataToCloudLock.set(false)
            }.addOnFailureListener { e ->
                // Batch write failed
                AppData.uploadWaitingDataToCloudLock.set(false)
                repository.log.error("Failure:", e)
            }
        }

        fun onFailureListener(exception: Exception) {
            AppData.uploadWaitingDataToCloudLock.set(false)
            repository.log.error("Failure:", exception)
        }
    }

    fun vibrate() {
        // A value of 0 means the timestamp has never been set. The first call only arms the timer
        // 5 seconds ahead, so the first sync does not vibrate.
        if (AppData.lastSyncDateForVibrate.get() == 0L) {
            AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000) // in firs start time is big
        }
        // Vibrates at most once per 5 seconds. Each vibration pushes the next allowed time 5000 ms
        // past now.
        if (AppData.lastSyncDateForVibrate.get() < System.currentTimeMillis()) {
            // vibrate  (last times)
            AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000) // 5 seconds
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrate for 1000 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE)
                // Cancels any vibration still running before starting the new 1000 ms one-shot.
                v.cancel()
                v.vibrate(effect)
            } else {
                //deprecated in API 26
                v.vibrate(1000)
            }
        }
    }
}
