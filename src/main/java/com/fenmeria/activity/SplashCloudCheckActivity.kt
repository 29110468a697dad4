/*
 * Runs the splash step that checks Firestore for the account's cloud data. Depending on what it
 * finds, it starts the cloud download, uploads this device's data, warns about another active sync
 * device, or opens LoginActivity. onCreate must run first: it builds the spinner, services and
 * repositories, resolves authMail, makes the activity the only cloud refresh observer and then
 * calls checkCloudAndLocalDatabase. That read feeds checkCloudState, which calls itself once more
 * with storeDataOnCloud set when the account has no cloud data. Download progress returns through
 * onDataChangedFromCloudRefresh, where DONE writes this device's state and the write's callback
 * opens LoginActivity; TerminatePocketPos starts the online service and onConnectionStateChanged
 * later restarts the download.
 */
package com.fenmeria.activity

import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.cashObserver.CloudUserRefreshObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.models.CloudUserBuilder
import com.fenmeria.cloud.repositories.CloudDataGetRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.User
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.timeutil.TimeUtil

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Both observer callbacks use progressDialog and settingsService without checks, so they assume
 * onCreate has already set them.
 */
class SplashCloudCheckActivity : AppCompatActivity(), CloudUserRefreshObserver, InternetConnectionObserver {

    val log : Logger = LoggerFactory.getLogger(SplashCloudCheckActivity::class.java)

    /**
     * Built and shown in onCreate and used directly everywhere else, so any use before onCreate
     * throws UninitializedPropertyAccessException. onPause dismisses it, and the active-device
     * dialog's continue button shows it again.
     */
    lateinit var progressDialog : ProgressDialog

    lateinit var cloudDataGetRepository : CloudDataGetRepository
    lateinit var userService: UserService
    /**
     * Cast to SettingsServiceImpl wherever a key is read or written, such as "mastermail",
     * "CloudMustUpdate", "userExistState" and the update state keys.
     */
    lateinit var settingsService: SettingsService
    /**
     * Its context supplies ANDROID_ID in setDatabaseImprovedValueToCloud, which also points its db
     * at the Firestore instance it writes with. onCreate builds it before goToLoginActivity can be
     * reached.
     */
    lateinit var cloudDataSyncRepository: CloudDataSyncRepository
     /**
      * Writes device states to the cloud: END for the other active device when the user continues,
      * and ADD_OR_UPDATE for this device after DONE.
      */
     lateinit var cloudDevicesSyncAndStatus: CloudDevicesSyncAndStatusServiceImp

    /**
     * Only NOT_EXIST is used here, as the code handed to SplashCloudCheckSnapshotListener on the
     * upload path.
     */
    enum class CloudConfigStatus (val code: Number) {
        NOT_EXIST (1),
        EXIST_BUT_NOT_VALID (2),
        VALID (3)
    }
    /**
     * Codes passed to setDatabaseImprovedValueToCloud, which uses them as the document suffix and,
     * when one equals a Constants.DatabaseImprovedTypes code, to pick a description. Only
     * DB_UNCORRECTABLE is sent from this class.
     */
    enum class DatabaseFixedType (val code: Number) {
        LOCAL_DB_FIXED (0),
        CLOUD_DB_FIXED (1),
        CLOUD_USERS_FIXED (2),
        DB_UNCORRECTABLE (3)
    }

    /**
     * Shared Firestore instance for the existence check, the connected-device read and the cloud
     * user writes. setDatabaseImprovedValueToCloud fetches its own.
     */
    val db = FirebaseFirestore.getInstance()

    /**
     * Holds a code, not the enum, and starts at INIT; checkCloudState moves it to VALID when cloud
     * data exist. It is separate from AppData.synchorizedActionState, which the upload branch
     * compares as an enum.
     */
    private var synchorizedActionState = Constants.SynchorizedActionState.INIT.code
    /**
     * Account mail that names the Firestore collections read by checkCloudAndLocalDatabase and
     * checkCloudState. onCreate resolves it from the stored "mastermail" setting, then
     * AppData.masterMail, then userMail; until then it is empty.
     */
    var authMail : String = ""
    /**
     * With no signed-in user, the ?. call yields null and toString turns it into the text "null",
     * which can then become authMail.
     */
    private  var userMail : String  = ""

    /**
     * Limits the wait toast to one per download: set when the first qualifying progress value
     * arrives and cleared on DONE.
     */
    private var isSyncWaitToastShown = false;


    /**
     * Empty query result gives sData 0, any document gives 1. A failed read goes to login as below.
     * With no active network, the activity goes straight to login with syncState = "senkron".
     */
    private fun checkCloudAndLocalDatabase(){
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only checks that the system reports a connected active network. A network that is up but
        // still fails the Firestore read is handled by the failure listener below.
        val isConnected: Boolean = cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
        if (isConnected) {
            // Reads VERSION/USERS/<authMail>, the same collection checkCloudState uses as
            // usersRef. authMail must already be resolved, which onCreate does before calling
            // this.
            db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.USERS.description).collection(authMail)
                .get().addOnSuccessListener  { documents ->
                        checkCloudState(if (documents.isEmpty) 0 else 1, authMail, false)
                }.addOnFailureListener { e ->
                    log.error("SplashCloudCheckActivity checkCloudAndLocalDatabase : " + e.message)
                    val goIntent = Intent(this, LoginActivity::class.java)
                    goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    goIntent.putExtra("syncState","senkron")
                    startActivity(goIntent)
                }
        } else {
            val goIntent = Intent(this, LoginActivity::class.java)
            goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            goIntent.putExtra("syncState","senkron")
            startActivity(goIntent)
        }

    }

    // Static: the cloud-check snapshot listener calls them on the class.
    companion object {
    /**
     * Rebuilds the text one character at a time. ':', '.' and ' ' are copied as they are; every
     * other character goes through toInt, so a digit such as '7' comes back as "7" and text made
     * only of digits and those separators is unchanged. Any other character, such as a leftover
     * 'T' or '-', throws NumberFormatException. Text that then doesn't fit the pattern throws
     * ParseException from parse. checkCloudState catches both and skips the record.
     */
    @JvmStatic fun timePaternFormatConverter(timeText: String): Date{
        // A new formatter per call, so callers share no formatter state. It parses in the device's
        // default time zone and, being lenient by default, rolls out-of-range fields such as
        // minute 75 into the next hour instead of rejecting them.
        val dateFormatter: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
        var parsedDate = ""
        for (i in timeText.indices){
            if (timeText[i].toString() == ":"){
                parsedDate += ":"
            } else if (timeText[i].toString() == "."){
                parsedDate += "."
            } else if (timeText[i].toString() == " "){
                parsedDate += " "
            } else {
                parsedDate += timeText[i].toString().toInt()
            }
        }
        val date: Date = dateFormatter.parse(parsedDate)
        return date
    }

    /**
     * Marks the update check as done. Only a call that finds the flag false arms the reset, so
     * repeated calls within the window keep the first reset time rather than extending it.
     */
    @JvmStatic fun setUpgradeCheckedData(){
        if (!AppData.checkForUpdates){
            val timer = Timer()
            // Allows the update check to run again after three minutes
            val timerAutoSync = object : TimerTask() {
                override fun run() {
                    AppData.checkForUpdates = false
                }
            }
            // 3 * 60 * 1000 = 180000 ms, computed as Int and converted to Long for schedule.
            timer.schedule(timerAutoSync, (3 * 60 * 1000).toLong())
        }
        // Set after the test, so the first call sees false and arms the timer while later calls
        // see true and skip it.
        AppData.checkForUpdates = true
    }
    }

    /**
     * sData is 1 when the account's collection held any document and 0 when it was empty;
     * storeDataOnCloud picks the upload/start branch. It first reads the connected-device records.
     * Inside that listener it then starts the download, hands the records to
     * SplashCloudCheckSnapshotListener, or warns about another active device. When sData is 0, it
     * instead calls itself with storeDataOnCloud true, so the records are read a second time.
     */
    private fun checkCloudState(sData: Number, authMail: String, storeDataOnCloud : Boolean)
    {
        log.info("Dev -> checkCloudState :  *Run")

        // Compared with each record's device_id so this device's own record never counts as
        // another active one; also shown in the warning dialog.
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        val versionRef: CollectionReference = db.collection(Constants.FireStoreCollections.VERSION.description)
        val usersRef: CollectionReference = versionRef.document(Constants.FireStoreCollections.USERS.description).collection(authMail)
        // Connected-device records live at VERSION/USERS/<authMail>/CONNECTED_USERS/<authMail>.
        val connectedUsersRef : CollectionReference = usersRef.document(Constants.FireStoreCollections.CONNECTED_USERS.description).collection(authMail)

        var lastSyncTime = ""
        var lastCloudUpdater = ""
        var activeSyncDeviceId = ""
        // Minutes since the other device's last update. It stays 0 unless a foreign device passes
        // the gap test below, and 0 means no warning dialog.
        var activeSyncDeviceGap = 0
        // Taken once when checkCloudState is called, before the read, so every record is measured
        // against the same moment.
        var currentDate = Date(System.currentTimeMillis())

        connectedUsersRef.get().addOnSuccessListener { documents ->
            for (document in documents) {
                // A missing field yields the text "null" through toString, as do the other fields
                // read here.
                var last_sync_date = document.data["last_sync_date"].toString()
                val device_id = document.data["device_id"].toString()
                val updaterBpos = document.data["loggedInBpos"].toString()
                val loggedInTime = document.data["loggedInTime"].toString()
                // Stored sync times use ';' in place of ':'; this restores the colons for display
                // in the dialog.
                last_sync_date = last_sync_date.replace(";", ":")
                // Set from every record, so after the loop it holds the loggedInBpos of the last
                // record returned.
                lastCloudUpdater = updaterBpos
                // Only records whose loggedInTime equals the ADD_OR_UPDATE state take part in the
                // active-device check.
                if (Constants.ConnectedDeviceState.ADD_OR_UPDATE.state == loggedInTime){
                    // Turns ',' into ':' and 'T' into a space, then parses the result with the
                    // dd.MM.yyyy HH:mm:ss pattern. A row whose date does not parse is skipped.
                    val d = document.data["AddedOrUpdatedDate"].toString().replace(",",":").replace("T", " ")
                    var updatedDate : Date = try { timePaternFormatConverter(d) } catch (e: Exception) { log.error("SplashCloudCheckActivity checkCloudState date : " + e.message); continue }
                    val now = currentDate
                    // The gap is taken before the clamps below, so a record dated in the future
                    // gives a negative gap and can never pass the 2000000 test. The clamps change
                    // only updatedDate.
                    val activeSyncDeviceGapTime : Long = now.time - updatedDate.time
                    if (activeSyncDeviceGapTime < 0){
                        updatedDate = currentDate
                    }
                    if (updatedDate.compareTo(now) > 0) {
                        updatedDate = currentDate
                    }
                    // Overwritten by each matching record, so the dialog shows the last one's sync
                    // time, even when that record is this device's own.
                    lastSyncTime = last_sync_date
                    // A record counts as another active device only if it is not this device and
                    // its update is more than 2,000,000 ms (about 33.3 minutes) old. When several
                    // qualify, the last one read wins.
                    if ( device_id != android_id && activeSyncDeviceGapTime > 2000000 )
                    {
                        activeSyncDeviceId = device_id
                        lastCloudUpdater = updaterBpos
                        // Whole minutes by integer division; for example 2,400,000 / 60000 = 40.
                        // Any gap that passes the test gives at least 33, so every recorded device
                        // triggers the dialog check below.
                        activeSyncDeviceGap = (activeSyncDeviceGapTime / 60000).toInt()
                    }
                }
            }

            // Only the second pass, made from the sData 0 case, arrives here with true.
            if (storeDataOnCloud)
            {
                // If OnlineSystemServiceForeground is already running, login opens. A business just
                // created here uploads its data; otherwise the cloud data service is started once.
                // Start errors are logged and do not stop the flow.
                if (isMyServiceRunning(OnlineSystemServiceForeground::class.java)){
                    val goIntent = Intent(this, LoginActivity::class.java)
                    goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goIntent)
                } else if (AppData.synchorizedActionState == Constants.SynchorizedActionState.CREATE_LOCAL_DB_AND_UPLOAD) {
                    // A business created on this device has no data in the cloud yet: the master
                    // device check over the account's devices uploads this device's data.
                    val masterDeviceId = Ref.ObjectRef<String>()
                    // The refs are passed in fresh, with only the master device id given a
                    // starting value. invoke runs the listener once on the records already read
                    // instead of registering it on a query.
                    masterDeviceId.element = ""
                    SplashCloudCheckSnapshotListener(Ref.IntRef(), Ref.ObjectRef<Date>(), this, masterDeviceId,
                        Ref.ObjectRef<String>(), Ref.ObjectRef<String>(), CloudConfigStatus.NOT_EXIST.code, authMail,
                        true, android_id).invoke(documents)
                } else {
                    try {
                        // From Android 8, a start from the background must use
                        // startForegroundService, and the service must then call startForeground
                        // itself; older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                ContextCompat.startForegroundService(
                                    this,
                                    Intent(this, GetCloudDataServiceForeground::class.java)
                                )
                            }
                        } else {
                            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                this.startService(Intent(this, GetCloudDataServiceForeground::class.java))
                            }
                        }
                    }
                    catch(e:Exception){
                        log.error("SplashCloudCheckActivity startOnlineService 1 : " + e.cause)
                    }
                }
            } else {
                // Compares a Number with 1 through equals; the callers pass Int 0 or 1.
                if (sData == 1 )
                {
                    // Cloud data exist
                    if ((synchorizedActionState != Constants.SynchorizedActionState.NO_VALID.code ||
                                synchorizedActionState == Constants.SynchorizedActionState.INIT.code) &&
                        synchorizedActionState != Constants.SynchorizedActionState.INIT_END.code){
                        synchorizedActionState = Constants.SynchorizedActionState.VALID.code
                    }

                    // Reached only when a foreign device updated more than about 33 minutes ago
                    // was found. The spinner is closed so the choice dialog is visible.
                    if (activeSyncDeviceGap > 0){
                        progressDialog.dismiss()

                        // The message lists the last sync time, the last updater, the other
                        // device's id and its minutes, plus this device's ANDROID_ID. The negative
                        // button continues: it marks the other device END with an empty callback,
                        // shows the spinner again, then opens login or starts the download as the
                        // no-conflict branch does. The positive button opens login and records
                        // DB_UNCORRECTABLE for this device.
                        val dialogBuilder = AlertDialog.Builder(this)

                        // set message of alert dialog
                        dialogBuilder.setMessage(LoginActivity.getStringResources().getString(R.string.activeDataSyncDevice) +
                                "\n"+ LoginActivity.getStringResources().getString(R.string.lastSyncTimeInfo) + ": " + lastSyncTime +
                                "\n"+ LoginActivity.getStringResources().getString(R.string.lastSyncUpdaterInfo) + ": " + lastCloudUpdater +
                                "\n"+ LoginActivity.getStringResources().getString(R.string.activeSyncDeviceId) + ": " + activeSyncDeviceId +
                                "\n              "+ activeSyncDeviceGap +" "+ LoginActivity.getStringResources().getString(R.string.activeSyncTimeInfo2) +
                                "\n"+ LoginActivity.getStringResources().getString(R.string.activeSyncDeviceInfoText1) + " ( "+ android_id + " ) " +
                                LoginActivity.getStringResources().getString(R.string.activeSyncDeviceInfoText2))
                            .setNegativeButton(LoginActivity.getStringResources().getString(R.string.activeSyncDeviceInfoContin), DialogInterface.OnClickListener { dialog, id ->
                                // bekleme suresini bitir.
                                cloudDevicesSyncAndStatus.updateDeviceCloudStatusState({ }, activeSyncDeviceId, Constants.ConnectedDeviceState.END.state)

                                // Shown again because it was dismissed before the choice dialog
                                // opened. If show throws, the error is only logged.
                                if (!progressDialog.isShowing) {
                                    try {
                                        progressDialog.show()
                                    } catch (e: Exception) {
                                        log.error("SplashCloudCheckActivity activeSyncDevice -> progressDialog error : " + e.cause)
                                    }
                                }

                                // The choice dialog is closed before navigating or starting the
                                // download.
                                dialog.cancel()
                                if (isMyServiceRunning(OnlineSystemServiceForeground::class.java)){
                                    val goIntent = Intent(this, LoginActivity::class.java)
                                    goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(goIntent)
                                } else{
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                                ContextCompat.startForegroundService(
                                                    this,
                                                    Intent(this, GetCloudDataServiceForeground::class.java)
                                                )
                                            }
                                        } else {
                                            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                                this.startService(Intent(this, GetCloudDataServiceForeground::class.java))
                                            }
                                        }
                                    } catch(e: Exception){
                                        log.error("SplashCloudCheckActivity startOnlineService 2 : " + e.cause)
                                    }
                                }
                            })
                            // positive button text and action
                            .setPositiveButton(LoginActivity.getStringResources().getString(R.string.activeSyncDeviceInfoCancel), DialogInterface.OnClickListener { dialog, id ->
                                val goIntent = Intent(this, LoginActivity::class.java)
                                goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(goIntent)
                                // Records DB_UNCORRECTABLE under AppData.masterMail, using this
                                // device's ANDROID_ID plus the code as the document id.
                                setDatabaseImprovedValueToCloud(DatabaseFixedType.DB_UNCORRECTABLE.code)
                            })

                        // create dialog box
                        val alert = dialogBuilder.create()
                        alert.setTitle(LoginActivity.getStringResources().getString(R.string.activeSyncDeviceInfoTitle))

                        // getButton returns the button only once the dialog has been shown, so the
                        // sizing below must come after show.
                        alert.show()
                        // A touch outside closes the dialog without running either button, so the
                        // spinner stays dismissed and no navigation starts.
                        alert.setCanceledOnTouchOutside(true)
                        val negativeButton :Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                        val params = negativeButton.layoutParams
                        // Layout params are in pixels, so a 200 px tall button takes a different
                        // physical size on screens of different density.
                        params.height = 200
                        negativeButton.layoutParams = params
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The 650 px width applies only on API 21 and 22, from Lollipop up to
                            // but not including Marshmallow.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                val params2 = negativeButton.layoutParams
                                params2.width = 650
                                negativeButton.layoutParams = params2
                            }
                        }

                    }
                    else {
                        // No other active device: login opens if the online service is already
                        // running; otherwise the download is started once. Start errors are only
                        // logged.
                        try {
                            if (isMyServiceRunning(OnlineSystemServiceForeground::class.java)) {
                                val goIntent = Intent(this, LoginActivity::class.java)
                                goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(goIntent)
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                        ContextCompat.startForegroundService(
                                            this,
                                            Intent(this, GetCloudDataServiceForeground::class.java)
                                        )
                                    }
                                } else {
                                    if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                                        this.startService(Intent(this, GetCloudDataServiceForeground::class.java))
                                    }
                                }
                            }
                        }
                        catch(e: Exception){
                            log.error("SplashCloudCheckActivity startGetCloudDataService : " + e.cause)
                        }
                    }

                }
                else
                {
                    // Shadows the parameter with 0 and repeats the connected-device read with
                    // storeDataOnCloud true, which leads to the branch above. That pass never
                    // comes back here.
                    val sData  = 0
                    checkCloudState(sData, authMail, true)
                }
            }

        }
    }

    /**
     * Called when onCreate cannot get a mail. setDatabaseImprovedValueToCloud relies on
     * cloudDataSyncRepository, which onCreate builds before this can be reached.
     */
    private fun goToLoginActivity(){
        setUpgradeCheckedData()

        val goIntent = Intent(this, LoginActivity::class.java)
        goIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        goIntent.putExtra("syncState","senkron")
        startActivity(goIntent)
        setDatabaseImprovedValueToCloud(DatabaseFixedType.DB_UNCORRECTABLE.code)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        log.info("SplashCloudCheckActivity onCreate -> progressDialog")
        // Created before any Firestore call, so the listeners and dialog code that use it find it
        // set.
        progressDialog = ProgressDialog(this@SplashCloudCheckActivity)
        progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.checkSyncData))
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        if (!progressDialog.isShowing){
            try {
                // show can throw if the window cannot be added. The error is logged and the flow
                // continues without a visible spinner.
                progressDialog.show()
            }
            catch(e:Exception){
                log.error("SplashCloudCheckActivity onCreate -> progressDialog error : " + e.cause)
            }
        }
        // Set after show; from here only code closes the spinner, not back presses or outside
        // touches.
        progressDialog.setCancelable(false)

        cloudDataGetRepository = CloudDataGetRepository(this)
        cloudDataSyncRepository = CloudDataSyncRepository(this)

        // The cast expects the application component to be the generated DaggerAppComponent; any
        // other type throws ClassCastException.
        val serviceLocator = (AppData.mainApplication.component) as DaggerAppComponent
        userService = serviceLocator.userService
        settingsService = serviceLocator.settingsService
        serviceLocator.onlineSyncTableService
        serviceLocator.orderService

        cloudDevicesSyncAndStatus   = CloudDevicesSyncAndStatusServiceImp()
        GetCloudDataServiceForeground()

        // Clearing first makes this activity the only observer of cloud refresh events until
        // onDestroy removes it.
        AppData.mCloudUserRefreshObservers.clear()
        AppData.mCloudUserRefreshObservers.add(this)

        val mAuth = FirebaseAuth.getInstance()
        try {
            // A missing current user gives the text "null" here rather than an exception.
            userMail = mAuth!!.currentUser?.email.toString()
        } catch (e: Error) {
            log.error("SplashCloudCheckActivity onCreate -> userMail : "+ mAuth!!.currentUser?.uid +  " hata oluştu. Hata :> " + e.cause )
        }

        // Getlocal db mastermail value
        if ((settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (settingsService as SettingsServiceImpl).getValue("mastermail") != null) {
            authMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
        } else {
            // Fall back to the master mail held in AppData, then to the signed-in user's mail
            if (AppData.masterMail != "" && AppData.masterMail != null) {
                authMail = AppData.masterMail
            } else {
                try {
                    authMail = userMail
                } catch (e:Error) {
                    log.error("SplashCloudCheckActivity onCreate -> uid : "+ mAuth!!.currentUser!!.uid +  " hata oluştu. Hata :> " + e.cause )
                    Toast.makeText(this, "Giriş yapılan email adresine ulaşılamadı, Lütfen tekrar giriş yapınız", Toast.LENGTH_SHORT).show()
                    goToLoginActivity() // Go to login
                }
            }
        }

        var isOnlineServiceRunning = false

        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // getRunningServices is deprecated; from Android 8 it returns only this app's own
        // services, which is all this scan looks for.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if ( OnlineSystemServiceForeground::class.java.name == service.service.className) {
                // The online service is stopped only when it runs in the foreground. The loop
                // stops at the first matching entry either way.
                if (service.foreground) {
                    isOnlineServiceRunning = true
                }
                break
            }
        }

        if (isOnlineServiceRunning){
            val serviceIntent = Intent(this, OnlineSystemServiceForeground::class.java)
            this.stopService(serviceIntent)
        }

        // Starts the asynchronous check before the layout is set. Its Firestore listeners run
        // later on the main thread, after onCreate has returned.
        checkCloudAndLocalDatabase()


        setContentView(R.layout.splashloading)
        ScreenOrientationManager.setScreenOrientaion(this)
            val message: String?
            val txtLoginWelcome = findViewById<TextView>(R.id.txtWelcome)
            val splashScreenImage = findViewById<ImageView>(R.id.SplashScreenImage)
            // The flavor picks the welcome text and the splash image: the two REPOS flavors show
            // three lines, WAITER and KITCHEN one string each, and any other flavor the market
            // texts.
            if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description){
                message  =  """
            ${LoginActivity.getStringResources().getString(R.string.login_1)}
            ${LoginActivity.getStringResources().getString(R.string.login_2)}
            ${LoginActivity.getStringResources().getString(R.string.login_3)}
            """
                // trimIndent removes the raw string's shared leading indent and its blank first
                // and last lines, leaving the three lines.
                txtLoginWelcome.text = message.trimIndent()
                splashScreenImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo))
            } else if (BuildConfig.FLAVOR == Constants.FlavorType.WAITER.description){
                message = LoginActivity.getStringResources().getString(R.string.login_clouduser3)
                txtLoginWelcome.text = message
                splashScreenImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.yeni_acik_logo))
            } else if (BuildConfig.FLAVOR == Constants.FlavorType.KITCHEN.description) {
                message =  LoginActivity.getStringResources().getString(R.string.login_clouduser4)
                txtLoginWelcome.text = message
                splashScreenImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon))
            } else {
                message  =  """
            ${LoginActivity.getStringResources().getString(R.string.loginmarketpos_1)}
            ${LoginActivity.getStringResources().getString(R.string.login_2)}
            ${LoginActivity.getStringResources().getString(R.string.loginmarketpos_3)}
            """
                txtLoginWelcome.text = message.trimIndent()
                splashScreenImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.supermarket))
            }

    }

    /**
     * Receives a table name while the download runs, DONE when it ends, MASTER_MAIL_MISSING, or
     * the TerminatePocketPos name. Any value other than null, DONE or MASTER_MAIL_MISSING can
     * raise the wait toast, but only the first per download does.
     */
    override fun onDataChangedFromCloudRefresh(value: String?) {
        log.info("onDataChangedFromCloudRefresh ->" + value)
        if (value != null && value != "DONE" && value != "MASTER_MAIL_MISSING" && !isSyncWaitToastShown) {
            val message = LoginActivity.getStringResources().getString(R.string.syncOrdersWaitInfo)
            val toast = Toast.makeText(this, message.trim(), Toast.LENGTH_LONG)
            toast.show()
            isSyncWaitToastShown = true
        }

        // masterMail eksikse login ekranına yönlendir
        if (value == "MASTER_MAIL_MISSING") {
            log.warn("SplashCloudCheckActivity: masterMail missing, redirecting to login")
            // isFinishing keeps dismiss away from a dialog whose activity is already closing.
            if (progressDialog.isShowing && !isFinishing) {
                progressDialog.dismiss()
            }
            // Reset login state and redirect
            (settingsService as SettingsServiceImpl).insertOrUpdate("userExistState", "NO_USER_EXIST")
            com.fenmeria.util.Util.redirectToLogin(this)
            return
        }

        // DONE ends the download and closes its progress dialog. Once time has been fetched, DONE
        // marks this device ADD_OR_UPDATE in the cloud. The callback from that then opens login
        // through startOnlineService.
        if (value == "DONE") {
            // Reset so a later download shows the wait toast again.
            isSyncWaitToastShown = false
            if (progressDialog.isShowing && !isFinishing) progressDialog.dismiss()
            TimeUtil.fetchTimeOnce { setDeviceTimeToCloud() }
        } else if (value == Constants.CloudEventType.TerminatePocketPos.name) {
            // This device is not among the account's devices yet: its online service adds its
            // record, and the download starts again once the online services run.
            stopService(Intent(this, GetCloudDataServiceForeground::class.java))
            // Registered before the service starts, so the connection report that follows reaches
            // onConnectionStateChanged.
            AppData.mInternetConnectionObservers.add(this)
            ContextCompat.startForegroundService(this, Intent(this, OnlineSystemServiceForeground::class.java))
        } else if (value == Constants.TableName.MEAL.description) {
            // Each table name only changes the spinner text. History tables share syncHistories,
            // the order tables share syncOrders and both expense tables share syncExpenses.
            // Payment types, sale tax, unit types, stock history and system status share
            // syncSettings. Unknown values leave the text unchanged.
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncMeals))
        } else if (value == Constants.TableName.MEAL_CATEGORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncMealCateg))
        } else if (value == Constants.TableName.MEAL_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncHistories))
        } else if (value == Constants.TableName.MENU.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncMenus))
        } else if (value == Constants.TableName.MENU_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncHistories))
        } else if (value == Constants.TableName.MEALTABLE.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncTables))
        } else if (value == Constants.TableName.TABLECATEGORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncTableCat))
        } else if (value == Constants.TableName.MEAL_TABLE_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncHistories))
        } else if (value == Constants.TableName.USER.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncUsers))
        } else if (value == Constants.TableName.USER_AUTHORIZATIONS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncUserAuth))
        } else if (value == Constants.TableName.USER_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncHistories))
        } else if (value == Constants.TableName.CUSTOMERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncCustomers))
        } else if (value == Constants.TableName.CUSTOMER_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncHistories))
        } else if (value == Constants.TableName.ORDER.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.POCKET_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.LENDING_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.COURIER_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.RECORD_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.ARCHIVE_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.ARCHIVE_POCKET_ORDERS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncOrders))
        } else if (value == Constants.TableName.EXPENSES.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncExpenses))
        } else if (value == Constants.TableName.ARCHIVE_EXPENSES.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncExpenses))
        } else if (value == Constants.TableName.RESTAURANT_DATA.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncRestData))
        } else if (value == Constants.TableName.REZERVATION.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncRezervation))
        } else if (value == Constants.TableName.PAYMENT_TYPE.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncSettings))
        } else if (value == Constants.TableName.SALE_TAX.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncSettings))
        } else if (value == Constants.TableName.UNIT_TYPE.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncSettings))
        } else if (value == Constants.TableName.STOCK_HISTORY.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncSettings))
        } else if (value == Constants.TableName.SYSTEM_STATUS.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncSettings))
        } else if (value == Constants.TableName.USER_LICENSE.description) {
            progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.syncUserLicense))
        }
    }

    /** The online services run once this device's record is written: the download goes on. */
    override fun onConnectionStateChanged(state: Boolean?) {
        if (state == true) {
            // Removed after the observers' loop that is telling it.
            android.os.Handler(mainLooper).post { AppData.mInternetConnectionObservers.remove(this) }
            // ANDROID_ID is only written to the log by startGetCloudDataService. The download
            // starts unless GetCloudDataServiceForeground is already running.
            startGetCloudDataService(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        }
    }

    override fun onPause() {
        super.onPause()
        // The spinner closes whenever the activity leaves the foreground, such as when
        // LoginActivity opens. No resume handler here shows it again.
        progressDialog.dismiss()
    }

    override fun onDestroy() {
        // Only the cloud refresh list is cleaned here. The entry in mInternetConnectionObservers
        // is removed by onConnectionStateChanged.
        AppData.mCloudUserRefreshObservers.remove(this)
        super.onDestroy()
    }

    /**
     * Publishes users that have a mail to VERSION/CLOUD_USERS/<user mail>/<role number>. Nothing
     * is written without a signed-in Firebase user. Two users with the same mail in the same role
     * group write the same document, so the last write stands.
     */
    fun setCloudUsersToCloud(userList: ArrayList<*>?) {

        log.info("DEV SplashCloudCheckActivity : UserList $userList")

        val mAuth = FirebaseAuth.getInstance()
        var isInitialCloudUsersSuccessFul : Boolean = false
        if (mAuth?.currentUser != null)
        {
            var cloudUserMailAdress :String = ""
            // AppData.masterMail comes before the stored setting here, the reverse of onCreate's
            // authMail order. The signed-in mail is the last fallback.
            if (AppData.masterMail != "") {
                cloudUserMailAdress = AppData.masterMail
            }
            else {

                if ((settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (settingsService as SettingsServiceImpl).getValue("mastermail") != null) {
                    cloudUserMailAdress = (settingsService as SettingsServiceImpl).getValue("mastermail")
                } else {
                    cloudUserMailAdress = mAuth!!.currentUser?.email.toString()
                }
            }

            val android_id : String = Settings.Secure.getString(applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            val buposUserList: HashMap<String, CloudUserBuilder>  = HashMap()
            // The cast is unchecked: a null list makes it throw, and an element that is not a User
            // throws ClassCastException during iteration.
            for (item in userList as ArrayList<User>) {
                if (item.mail != null && item.mail != "") {
                    val value = CloudUserBuilder.Builder()
                        .deviceId(android_id)
                        .remoteMail(cloudUserMailAdress)
                        .userId(item.id)
                        .userMail(item.mail)
                        .role(item.roleCode)
                        .roleName(item.role)
                        .build()
                    // A repeated username overwrites the earlier entry.
                    buposUserList[item.username] = value
                }
            }
            var counter = 0;
            for ((k, v) in buposUserList) {

                var userId = 1
                // Role groups map to document ids: SERVICE and ADMIN give 1, CASH_REGISTER 2,
                // WAITER 3, KITCHEN 4, and any other role 5.
                if (v.role == Constants.RoleCode.SERVICE.description || v.role == Constants.RoleCode.ADMIN.description) {
                    userId = 1
                } else if (v.role == Constants.RoleCode.CASH_REGISTER.description) {
                    userId = 2
                } else if (v.role == Constants.RoleCode.WAITER.description) {
                    userId = 3
                } else if (v.role == Constants.RoleCode.KITCHEN.description) {
                    userId = 4
                } else {
                    userId = 5
                }
                db.collection(Constants.FireStoreCollections.VERSION.description)
                    .document(Constants.FireStoreCollections.CLOUD_USERS.description).collection(v.userMail)
                    .document(userId.toString())
                    .set(v).addOnSuccessListener {
                        // Success callbacks count completed writes; when the count reaches the map
                        // size, every write has succeeded. With 3 users, for example, the third
                        // success logs Size(3) - Counter(3). A failed write is never counted, so
                        // that log then never appears.
                        counter++
                        if (buposUserList.size == counter) {
                            log.info("SuccessFull -> initCloudUsers Size(${buposUserList.size}) - Counter(${counter})")
                            isInitialCloudUsersSuccessFul = true

                            // mark succeful init
                        }
                    }.addOnFailureListener { e ->
                        // Firestore sync error - log only, no UI popup
                        log.error("Error adding cloud user: ${e.message}")
                        isInitialCloudUsersSuccessFul = false;

                    }
            }
            // Runs right after the writes are queued, before any listener fires, so it covers only
            // the empty case.
            if (buposUserList.size == 0){
                log.info("SuccessFull -> initCloudUsers -> Size(0)")
                isInitialCloudUsersSuccessFul = true
                // mark succeful init
            }
        }
    }

    /**
     * Writes one record per device and code in the DATABASE_IMPROVED devices collection under
     * AppData.masterMail, not authMail. The document id is ANDROID_ID + "_" + code, so code 3
     * gives an id ending in "_3".
     */
    fun setDatabaseImprovedValueToCloud(db_fixedType: Number) {
        val android_id : String = Settings.Secure.getString(cloudDataSyncRepository.context.getContentResolver(),
            Settings.Secure.ANDROID_ID);

        val mAuth = FirebaseAuth.getInstance()
        var documentName = ""
        var task: Task<Void>? = null
        // The record is built only when a Firebase user is signed in. userMail is that user's
        // mail, while remoteMail is AppData.masterMail.
        if (mAuth?.currentUser != null) {
            val userMail = mAuth!!.currentUser?.email.toString()
            val db = FirebaseFirestore.getInstance()
            cloudDataSyncRepository.db = db

            documentName = android_id + "_" + db_fixedType
            val databaseImprovedCloudDevices = db.collection((Constants.FireStoreCollections.VERSION.description))
                .document(Constants.FireStoreCollections.USERS.description).collection(AppData.masterMail)
                .document(Constants.FireStoreCollections.DB_TABLES.description).collection(Constants.TableName.SETTINGS.description)
                .document(Constants.FireStoreCollections.DATABASE_IMPROVED.description).collection(Constants.FireStoreCollections.DATABASE_IMPROVED_DEVICES.description)
                .document(documentName)

            val map = HashMap<String, Any>()
            map["device_id"] = android_id + "_" + db_fixedType
            map["code"] = db_fixedType
            map["userMail"] = userMail
            map["remoteMail"] = AppData.masterMail
            // description is added only when the code equals one of the
            // Constants.DatabaseImprovedTypes codes; otherwise the record has no description
            // field.
            if (db_fixedType == Constants.DatabaseImprovedTypes.CLOUD_DB_FIXED.code){
                map["description"] = "Cloud Database Fixed" // Database Fixed

            } else if (db_fixedType == Constants.DatabaseImprovedTypes.LOCAL_DB_FIXED.code){
                map["description"] = "Local Database Fixed" // Local Database Fixed

            } else if (db_fixedType == Constants.DatabaseImprovedTypes.CLOUD_USERS_FIXED.code){
                map["description"] = "Cloud Users Fixed"

            } else if (db_fixedType == Constants.DatabaseImprovedTypes.DB_UNCORRECTABLE.code){
                map["description"] = "Uncorrectable Database" // Uncorrectable Database

            }

            println(map)

            // set replaces any earlier record with the same id, so a repeated code for this device
            // overwrites it.
            task = databaseImprovedCloudDevices.set(map)
        }
        task!!.addOnSuccessListener {
            log.info("SplashCloudCheckActivity -> setDatabaseImprovedValueToCloud saved : $db_fixedType")
        }
    }

    /**
     * The id comes from DeviceUtils, not ANDROID_ID. The ADD_OR_UPDATE write's callback is
     * startOnlineService, which opens LoginActivity.
     */
    private fun setDeviceTimeToCloud() {
        val context = MainApplication.appContext!!
        val deviceId = DeviceUtils.getInstance(context).generateUniqueID()
        log.info("SplashCloudCheckActivity -> setDeviceTimeToCloud deviceId -> "+ deviceId)
        cloudDevicesSyncAndStatus.updateDeviceCloudStatusState({ startOnlineService() }, deviceId,  Constants.ConnectedDeviceState.ADD_OR_UPDATE.state)
    }

    /**
     * Matches by class name only, whether or not the service runs in the foreground, unlike the
     * scan in onCreate. An empty list gives false.
     */
    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Opens LoginActivity after recording the update state. With CloudMustUpdate set to "true" it
     * stores cloudUpdateRequired "true"; otherwise it stores CloudUpdateState as Completed. Both
     * paths first open the update-check window through setUpgradeCheckedData, and the intent
     * carries no flags or extras.
     */
    private fun startOnlineService() {

        log.info("SplashCloudCheckActivity -> startOnlineService (LoginActivityStart)")
        if ((settingsService as SettingsServiceImpl).getValue("CloudMustUpdate") != null && (settingsService as SettingsServiceImpl).getValue("CloudMustUpdate") == "true") {
            (settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "true")
            setUpgradeCheckedData()
            val goIntent = Intent(this, LoginActivity::class.java)
            startActivity(goIntent)
        } else {
            setUpgradeCheckedData()
           (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.Completed.code)
            val goIntent = Intent(this, LoginActivity::class.java)
            startActivity(goIntent)
        }
    }
    /**
     * sData is only logged. The service starts once; a running GetCloudDataServiceForeground is
     * left alone.
     */
    private fun startGetCloudDataService(sData : String?) {

        log.info("Dev startGetCloudDataService *Run device :> ${sData}")
        // only start if not running before

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                log.info("GetCloudDataServiceForeground startForegroundService-1 startGetCloudDataService")
                ContextCompat.startForegroundService(
                    this,
                    Intent(this, GetCloudDataServiceForeground::class.java)
                )
                log.info("GetCloudDataServiceForeground startForegroundService-2 startGetCloudDataService")
            }
        } else {
            if (!isMyServiceRunning(GetCloudDataServiceForeground::class.java)) {
                log.info("GetCloudDataServiceForeground startService-1 startGetCloudDataService")
                this.startService(Intent(this, GetCloudDataServiceForeground::class.java))

            }
        }
    }

}
