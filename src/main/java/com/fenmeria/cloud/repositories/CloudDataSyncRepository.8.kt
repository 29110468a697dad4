package com.fenmeria.cloud.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.LoggerUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Excerpt: one part of CloudDataSyncRepository. This part holds the observer
// notifications, the sync-date refresh, and the routines that upload meal and
// menu images to the cloud. Members used here but declared in other parts:
//   fun addUpdateActionComleted(): Task
//   fun getMenuService(): MenuService
//   fun getSettingsService(): SettingsService
class CloudDataSyncRepository(val context: Context) {

    val log: Logger = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
    val logger: LoggerUtil = LoggerUtil()
    var db: FirebaseFirestore = FirebaseFirestore.getInstance()
    val mainHandler: Handler
    lateinit var cloudDevicesSyncAndStatus: CloudDevicesSyncAndStatusServiceImp

    init {
        // The handler is bound to the context's main looper, so anything posted through it runs on
        // the main thread.
        mainHandler = Handler(context.getMainLooper())
    }

    /**
     * Callbacks run on the caller's thread, in list order, directly over the shared observer list.
     */
    fun notifyObservers(order: Order, otherOrder: Order, operation: Int) {
        log.info("mWaiterActionObservers Size -> " + AppData.mWaiterActionObservers.size)
        for (observer in AppData.mWaiterActionObservers) {
            observer.onDataChangedFromCloud(order, otherOrder, operation)
        }

    }

    fun notifyObserversKitchen(order: Order, otherOrder: Order, operation: Int) {
        log.info("mKitchenActionObservers Size -> " + AppData.mKitchenActionObservers.size)
        for (observer in AppData.mKitchenActionObservers) {
            observer.onDataChangedFromCloud(order, otherOrder, operation)
        }

    }

    /**
     * Sync observers are always called on the main thread. On the main looper they run before this
     * method returns; from any other thread they are posted to mainHandler and run later.
     */
    fun notifySyncObservers(lastSyncTime: Long, message: String) {
        // Snapshot of the observers so the list can change while they are notified
        val mCloudSyncObserversFinal = AppData.mCloudSyncObservers.toList()


        // Observers are read from the snapshot taken above, so the list as it was at call time is
        // notified. Null entries are skipped.
        val runnable = Runnable {
            for (observer in mCloudSyncObserversFinal) {
                if (observer != null) {
                    log.info("Observer notify ${observer}")
                    observer.onSyncFinished(lastSyncTime, message)
                }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * At most one beep per 5000 ms window. The first call only arms the window and stays silent.
     * Example: a call at t=0 sets the next allowed time to 5000, a call at 3000 is silent, and a
     * call at 6000 plays and moves the limit to 11000.
     */
    fun playBeep() {
        if (AppData.lastSyncDateForPlayBeep.get() == 0L) {
            AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000)
        }
        if (AppData.lastSyncDateForPlayBeep.get() < System.currentTimeMillis()) {
            // The window is moved before the player is set up, so a failed setDataSource or
            // prepare still uses up this window's beep.
            AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000)

            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            var r: MediaPlayer? = MediaPlayer()
            try {
                r!!.setDataSource(context, notification)
                r.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                r.prepare()
                if (r.isPlaying) {
                    r.stop()
                    r.release()
                    r = MediaPlayer()
                }
                r.setVolume(1.0f, 1.0f)
                r.start()
            } catch (e: IOException) {
                log.error("printStackTrace(): ", e.printStackTrace())
            }

        }
    }


    /**
     * Acts only when Size equals CheckSize; any other pair only logs. On a match it clears the
     * started flag, stores syncDate as this device's local sync time, and then refreshes the main
     * status entry.
     */
    fun refreshSyncDatenew(syncDate: AtomicLong, Size: Int, CheckSize: Int) {
        logger.flowMethodObject("refreshSyncDatenew", "Size -> $Size CheckSize -> $CheckSize",
                CloudOperation::class.java, syncDate.get(), false)
        if (Size == CheckSize) {
            AppData.isLastSyncDateMillisOperationStarted.set(false)
            cloudDevicesSyncAndStatus.updateDeviceLocalSyncTime(syncDate.get())
            logger.method("CloudDataSyncRepository", "start -> LastSyncTimeMillis : " + AppData.lastSyncDateMillis.get(), false)
            cloudDevicesSyncAndStatus.addOrUpdateConnectedUsersMainStatusState {
                log.info("addOrUpdateConnectedUsersMainStatusState -> updateCloudSyncTimeMain")
            }
        }
    }

    /**
     * Marks getRestImageState as InProgress and reads the restaurant data table under the master
     * mail. The row count is only logged here, and this method never sets the state back.
     */
    fun startGetImages() {
        (getSettingsService() as SettingsServiceImpl).insertOrUpdate("getRestImageState", "InProgress")
        val decodedStr: String = AppData.masterMail
        val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(decodedStr).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
        var tableCount = 0
        // Create a storage reference from our app
        val storageRef = FirebaseStorage.getInstance().getReference()

        document_schema.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).get()
                .addOnSuccessListener(OnSuccessListener { querySnapshot ->
                    tableCount = querySnapshot.size()
                    log.info("startGetImages -> onSuccess -> " + storageRef.path + " -> " + tableCount)
                })
                .addOnFailureListener(OnFailureListener { logger.error("SplashCloudCheckActivity", "startGetImages -> doInBackground1 -> onFailure") })
    }


    /**
     * Uploads the images of meals[i] and advances to the next index only from an upload success
     * callback. Meals are therefore handled one at a time, not in parallel, and i must be a valid
     * index when the list is not empty. Storage path per image: master mail / meal table / meal id
     * / image id. After the last meal, the meal state becomes Completed, the menu state becomes
     * InProgress, and the menu chain starts at index 0.
     */
    fun uploadMealImagesToCloud(meals: ArrayList<Meal>, i: Int) {
        val mAuth = FirebaseAuth.getInstance()
        // With no signed-in user and a non-empty list, nothing is uploaded and no state is
        // written, so the chain ends here.
        if (mAuth.getCurrentUser() != null && !meals.isEmpty()) {
            val decodedStr: String = AppData.masterMail
            val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(decodedStr).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = i
            val meal = meals.get(i)
            if (meal.getMealImagesList() != null && meal.getMealImagesList().size > 0) {
                var j = 0
                val storageRef = FirebaseStorage.getInstance().getReference()
                for (mealImage in meal.getMealImagesList()!!) {
                    if (mealImage.getImgData() != null) {
                        val bitmap = BitmapFactory.decodeByteArray(mealImage.getImgData(), 0, mealImage.getImgData()!!.size)
                        val baos = ByteArrayOutputStream()
                        // Every image is decoded and re-encoded as JPEG at quality 50 before
                        // upload, whatever format it was stored in.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                        val data = baos.toByteArray()
                        val mountainsRef = storageRef.child(decodedStr + "/" + Constants.TableName.MEAL.getDescription() + "/" + meal.getId() + "/" + mealImage.getId())
                        val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                        uploadTask.addOnSuccessListener(OnSuccessListener {
                            // j counts finished uploads for this meal. The chain moves on only
                            // when j equals the meal's image count. A failed upload is only
                            // logged, so j never reaches the count and no further meal is started.
                            j++
                            if (j == meal.getMealImagesList()!!.size) {
                                imgCount++
                                log.info("SuccessFull -> uploadMealImagesToCloud -> " + meal.getMealName())
                                // Example: with 3 meals and i = 2, imgCount becomes 3, which
                                // equals the size, so the menu phase begins instead of another
                                // meal.
                                if (imgCount == meals.size) {
                                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                                    uploadMenuImagesToCloud((getMenuService() as MenuServiceImpl).getMenuList(), 0)
                                } else {
                                    uploadMealImagesToCloud(meals, imgCount)
                                }
                            }
                        })
                                .addOnFailureListener(
                                        OnFailureListener {
                                            log.error("uploadMealImagesToCloud -> onFailure -> " + meal.getMealName(), it)
                                        })


                    } else {
                        imgCount++
                        if (imgCount == meals.size) {
                            log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                            uploadMenuImagesToCloud((getMenuService() as MenuServiceImpl).getMenuList(), 0)
                        } else {
                            log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                            uploadMealImagesToCloud(meals, i + 1)
                        }
                    }

                }
            } else {
                // A meal with a null or empty image list counts as done, and the chain goes
                // straight on to the next index.
                imgCount++
                if (imgCount == meals.size) {
                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                    uploadMenuImagesToCloud((getMenuService() as MenuServiceImpl).getMenuList(), 0)
                } else {
                    log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                    uploadMealImagesToCloud(meals, imgCount)
                }
            }
        }
        // An empty list skips straight to the menu phase, so the menu states are still written and
        // menu uploads still start.
        if (meals.isEmpty()) {
            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
            uploadMenuImagesToCloud((getMenuService() as MenuServiceImpl).getMenuList(), 0)
        }
    }

    /**
     * Sets UpdateMealImageState to InProgress before any check, so it is written even with no
     * signed-in user. Only meals[0] is uploaded here. Completed is written here only when the list
     * is empty or holds exactly one meal.
     */
    fun uploadMealImagesToCloudSingle(meals: ArrayList<Meal>) {
        (getSettingsService() as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "InProgress")
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.getCurrentUser() != null && !meals.isEmpty()) {
            val decodedStr: String = AppData.masterMail
            val documentSchema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(decodedStr).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = 0
            // imgCount starts at 0, so the first meal is always the one taken.
            val meal = meals.get(imgCount)
            if (meal.getMealImagesList() != null && meal.getMealImagesList().size > 0) {
                var j = 0
                val storageRef = FirebaseStorage.getInstance().getReference()
                for (mealImage in meal.getMealImagesList()!!) {
                    val bitmap = BitmapFactory.decodeByteArray(mealImage.getImgData(), 0, mealImage.getImgData()!!.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    val data = baos.toByteArray()
                    val mountainsRef = storageRef.child(decodedStr + "/" + Constants.TableName.MEAL.getDescription() + "/" + meal.getId() + "/" + mealImage.getId())
                    val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                    uploadTask.addOnSuccessListener(OnSuccessListener {
                        j++
                        if (j == meal.getMealImagesList()!!.size) {
                            imgCount++
                            log.info("SuccessFull -> uploadMealImagesToCloud -> " + meal.getMealName())
                            if (imgCount == meals.size) {
                                log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                                (getSettingsService() as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
                            } else {
                                uploadMealImagesToCloud(meals, imgCount)
                            }
                        }
                    })
                            .addOnFailureListener(
                                    OnFailureListener {
                                        log.error("uploadMealImagesToCloudSingle -> onFailure -> " + meal.getMealName(), it)
                                    })
                }
            } else {
                imgCount++
                if (imgCount == meals.size) {
                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
                } else {
                    log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                    uploadMealImagesToCloud(meals, imgCount)
                }
            }
        }
        if (meals.isEmpty()) {
            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
        }
    }


    /**
     * Uploads one image per menu to master mail / menu table / menu id, sequentially like the meal
     * chain. Menus without image data are counted as done without an upload. After the last menu,
     * InitMenuImageState becomes Completed and addUpdateActionComleted runs.
     */
    fun uploadMenuImagesToCloud(menus: ArrayList<Menu>, i: Int) {
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.getCurrentUser() != null && !menus.isEmpty()) {
            val decodedStr: String = AppData.masterMail
            val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(decodedStr).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = i
            val menu = menus.get(i)
            if (menu.getImgData() != null) {
                try {
                    val storageRef = FirebaseStorage.getInstance().getReference()
                    val bitmap = BitmapFactory.decodeByteArray(menu.getImgData(), 0, menu.getImgData()!!.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    val data = baos.toByteArray()
                    val mountainsRef = storageRef.child(decodedStr + "/" + Constants.TableName.MENU.getDescription() + "/" + menu.getId())
                    val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                    uploadTask.addOnSuccessListener(OnSuccessListener {
                        // The next menu is started only from this success callback. A failed
                        // upload is only logged, so the chain stops at that menu and the state
                        // stays InProgress.
                        imgCount++
                        log.info("SuccessFull -> uploadMenuImagesToCloud -> " + menu.getMenuName())
                        if (imgCount == menus.size) {
                            log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
                            addUpdateActionComleted()
                        } else {
                            uploadMenuImagesToCloud(menus, imgCount)
                        }
                    })
                            .addOnFailureListener(
                                    OnFailureListener {
                                        log.error("uploadMenuImagesToCloud -> onFailure -> " + menu.getMenuName(), it)
                                    })
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace())
                }

            } else {
                imgCount++
                if (imgCount == menus.size) {
                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                    (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
                    addUpdateActionComleted()
                } else {
                    log.info("SuccessFull -> uploadMenuImagesToCloud -> No Image " + menu.getMenuName())
                    uploadMenuImagesToCloud(menus, imgCount)
                }
            }
        }
        // An empty menu list still completes the state and calls addUpdateActionComleted, so the
        // step after the image uploads always runs when there is nothing to upload.
        if (menus.isEmpty()) {
            (getSettingsService() as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
            addUpdateActionComleted()
        }
    }
}
