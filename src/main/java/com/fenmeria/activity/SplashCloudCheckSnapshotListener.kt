/*
 * Handles the result of a Firestore query over a user's registered devices during the splash cloud
 * check. It first picks the device with the earliest first-install time as the master. Then, based
 * on the build flavor and the status code the caller already computed, it either warns that
 * another device is master, starts the cloud save service, or moves on to LoginActivity. The
 * caller owns the Ref holders for the install count, the earliest date and the master id, name and
 * model; invoke writes into them, so the caller can read their values after the snapshot is
 * handled. Two passes over the snapshot are needed because the master's details can only be
 * collected once the minimum date is fixed. A handled case ends in an asynchronous step: a
 * two-button dialog, a service start, a Firestore read, or a new LoginActivity.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bupos.R
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.SplashCloudCheckActivity.CloudConfigStatus
import com.fenmeria.activity.SplashCloudCheckActivity.DatabaseFixedType
import com.fenmeria.cloud.services.SaveCloudDataServiceForeground
import com.fenmeria.model.Constants

import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * Acts as a Function1 callback that receives a QuerySnapshot. installCount, earliestInstall and
 * the three master holders are Ref objects shared with the caller, so writes made in invoke are
 * visible to it. statusCode is matched against CloudConfigStatus codes, and localHealthy chooses
 * between going straight to login and checking the connected user first. userkey and deviceID are
 * used to build Firestore paths and for the master comparison.
 */
class SplashCloudCheckSnapshotListener(
    val installCount: Ref.IntRef,
    val earliestInstall: Ref.ObjectRef<Date>,
    val activity: SplashCloudCheckActivity,
    val masterDeviceId: Ref.ObjectRef<String>,
    val masterDeviceName: Ref.ObjectRef<String>,
    val masterDeviceModel: Ref.ObjectRef<String>,
    val statusCode: Number,
    val userkey: String,
    val localHealthy: Boolean,
    val deviceID: String
) : Function1<QuerySnapshot?, Unit> {
    /**
     * Runs once per snapshot delivery. A null snapshot throws at the first loop because of the
     * non-null assertion. After the two passes, control splits on whether a master id was found,
     * then on the flavor group, statusCode and localHealthy.
     */
    override fun invoke(it: QuerySnapshot?) {
        val log = activity.log
        //MASTER DEVICE search: earliest first install time of all devices
        for (document in it!!) {
            // The firstInstallTime_v2 Timestamp takes precedence. The older firstInstallTime
            // string is read only when the v2 field is absent, and a document with neither field
            // is skipped and not counted.
            if (document.get("firstInstallTime_v2") != null) {
                val time = document.get("firstInstallTime_v2") as Timestamp
                val date = time.toDate()
                // A zero count means no date has been taken yet, so the first date is stored
                // without comparing it against the holder's starting value. The count is never
                // reset here, so a later snapshot keeps comparing against dates taken from earlier
                // ones.
                if (installCount.element != 0) {
                    if (earliestInstall.element > date)
                        earliestInstall.element = date
                } else {
                    earliestInstall.element = date
                }
                // installCount is raised only for documents that supplied a date, so after the
                // pass it equals the number of dated devices seen.
                installCount.element++
            } else if (document.get("firstInstallTime") != null) {
                // The legacy string is parsed by the companion's timePaternFormatConverter. The
                // same string is parsed again in the second pass, and the master match there
                // depends on Date equality with the value stored here.
                val date =
                    SplashCloudCheckActivity.timePaternFormatConverter(document.get("firstInstallTime").toString())
                if (installCount.element != 0) {
                    if (earliestInstall.element > date)
                        earliestInstall.element = date
                } else {
                    earliestInstall.element = date
                }
                installCount.element++
            }
        }

        //MASTER DEVICE details: the device with the earliest install time
        for (document in it) {
            if (document.get("firstInstallTime_v2") != null) {
                val time = document.get("firstInstallTime_v2") as Timestamp
                val date = time.toDate()
                if (earliestInstall.element == date) {
                    // deviceId is cast straight to String, so a missing or non-string field throws
                    // here. deviceName goes through toString and uppercase, so a missing name
                    // becomes the text NULL.
                    masterDeviceId.element = document.get("deviceId") as String
                    masterDeviceName.element =
                        document.get("deviceName").toString().uppercase()
                    masterDeviceModel.element = document.get("deviceModel").toString()
                }
            } else if (document.get("firstInstallTime") != null) {
                val date =
                    SplashCloudCheckActivity.timePaternFormatConverter(document.get("firstInstallTime").toString())
                if (earliestInstall.element == date) {
                    // The legacy-format branch fills the master holders in the same way as the
                    // Timestamp branch above, so both field formats can produce the master.
                    masterDeviceId.element = document.get("deviceId") as String
                    masterDeviceName.element =
                        document.get("deviceName").toString().uppercase()
                    masterDeviceModel.element = document.get("deviceModel").toString()
                }
            }
        }

        // A master counts as found only when masterDeviceId holds a non-empty id after the passes.
        // Otherwise the final else branch starts the full cloud save.
        if (masterDeviceId.element != "") {
            val db = activity.db
            log.info("Devon : USER MASTER DEVICE ID : ->" + masterDeviceId.element)

            // build flavor of this app
            val flavor = "buposPlay"

            // flavor is a fixed string in this method, so the branch group that runs depends on
            // which FlavorType description it equals. A flavor matching neither group does nothing
            // further.
            if (flavor == Constants.FlavorType.BUPOS.description
                || flavor == Constants.FlavorType.BUPOS_PLAY_STORE.description
                || flavor == Constants.FlavorType.REPOS.description
                || flavor == Constants.FlavorType.REPOS_PLAY_STORE.description
            ) {
                val masterId = masterDeviceId.element
                val masterDevice = masterDeviceModel.element
                val masterDeviceNC = masterDeviceName.element

                // NOT_EXIST for the main apps: only a device recognised as master reaches the
                // service start below. Any other device gets a warning dialog that names the
                // master.
                if (statusCode == CloudConfigStatus.NOT_EXIST.code) {
                    log.info("Devon -> checkCloudState :  *NOT_EXIST")
                    // A master id equal to this device's id with master appended also counts as
                    // this device. For deviceID abc, both abc and abcmaster pass, and any other id
                    // opens the dialog.
                    val masterID2 = "${this.deviceID}master"

                    // this device is not the master device: warn the user
                    if (this.deviceID != masterId && masterId != masterID2) {
                        // Builds the dialog from the shared two-button layout. The views are taken
                        // from the inflated layout itself, so the text and listeners set below
                        // land on the dialog that is shown.
                        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = this.activity.layoutInflater
                        val dialogLayout = inflater.inflate(R.layout.dialog_2button, null)

                        builder.setView(dialogLayout)
                        val alertDialog = builder.create()

                        val txtMessage = dialogLayout.findViewById<TextView>(R.id.txtMessage)
                        val confirmButton =
                            dialogLayout.findViewById<Button>(R.id.confirm_button)
                        val cancelButton = dialogLayout.findViewById<Button>(R.id.cancel_button)

                        // Button labels come from LoginActivity.getStringResources, while the
                        // message lines use the activity's own getString.
                        val getStringRes = LoginActivity.getStringResources()
                        confirmButton.text =
                            getStringRes.getString(R.string.try_again_alert_btn)
                        cancelButton.text =
                            getStringRes.getString(R.string.close_app_alert_btn)

                        // The header brand depends on the flavor group. Both variants carry the
                        // sync warning plus the master's name and model as bold-labelled lines.
                        val htmlAsString: String? =
                            if (flavor == Constants.FlavorType.BUPOS.description
                                || flavor == Constants.FlavorType.BUPOS_PLAY_STORE.description
                            ) {
                                "<html><body>" + "<b>MarketPOS&#169 </b>" + " <br>" +
                                        activity.getString(R.string.notification_sync_warning) +
                                        "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                        masterDeviceNC +
                                        "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                        "<br>" + " </body> </html>"
                            } else if (flavor == Constants.FlavorType.REPOS.description
                                || flavor == Constants.FlavorType.REPOS_PLAY_STORE.description
                            ) {
                                "<html><body>" + "<b>RePOS&#169 </b>" + " <br>" +
                                        activity.getString(R.string.notification_sync_warning) +
                                        "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                        masterDeviceNC +
                                        "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                        "<br>" + " </body> </html>"
                            } else {
                                null
                            }

                        // Html.fromHtml turns the markup into styled text, so the labels show in
                        // bold and the br tags become line breaks.
                        txtMessage.text = Html.fromHtml(htmlAsString)

                        // The last argument, 2 here, tells the retry and close listeners which
                        // case raised the dialog. This method passes 0 and 1 for the side apps,
                        // and 2 and 3 for the two main-app cases.
                        confirmButton.setOnClickListener(
                            RetryDialogClickListener(
                                activity,
                                deviceID,
                                alertDialog,
                                userkey,
                                2
                            )
                        )

                        cancelButton.setOnClickListener(
                            CloseAppClickListener(activity, 2)
                        )

                        // show returns at once. Further progress depends on the button the user
                        // picks, which the listeners handle.
                        alertDialog.show()
                    } else {
                        // This device is the master, so the cloud save starts unless the service
                        // is already running. From API level O, a service started this way must be
                        // started with startForegroundService and then call startForeground, which
                        // ContextCompat handles. Older levels use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //if foreground service is running (run then don't touch)
                            if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                                val serviceIntent =
                                    Intent(activity, SaveCloudDataServiceForeground::class.java)
                                log.info("SaveCloudDataServiceForeground startForegroundService-1 checkCloudStateForMainApp")
                                // saveAll is the value this case passes to the service under the
                                // state key. The EXIST_BUT_NOT_VALID case passes saveCloud1
                                // instead.
                                serviceIntent.putExtra("state", "saveAll")
                                log.info("SaveCloudDataServiceForeground startForegroundService-2 checkCloudStateForMainApp")
                                ContextCompat.startForegroundService(
                                    activity,
                                    serviceIntent
                                )
                            }
                        } else {
                            //if service is running (run then don't touch)
                            if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                                val serviceIntent =
                                    Intent(activity, SaveCloudDataServiceForeground::class.java)
                                log.info("SaveCloudDataServiceForeground startService-1 checkCloudStateForMainApp")
                                serviceIntent.putExtra("state", "saveAll")
                                log.info("SaveCloudDataServiceForeground startService-2 checkCloudStateForMainApp")
                                activity.startService(serviceIntent)
                            }
                        }

                        // When the isThereACloudUser setting holds yok, only the users flag is
                        // marked fixed; no user list is uploaded in this case. CLOUD_DB_FIXED is
                        // then written on every master path of NOT_EXIST.
                        if (activity.settingsService.getValue("isThereACloudUser") != null) {
                            if (activity.settingsService.getValue("isThereACloudUser") == "yok") {
                                activity.setDatabaseImprovedValueToCloud(DatabaseFixedType.CLOUD_USERS_FIXED.code)
                            }
                        }

                        activity.setDatabaseImprovedValueToCloud(DatabaseFixedType.CLOUD_DB_FIXED.code)
                    }
                } else if (statusCode == CloudConfigStatus.EXIST_BUT_NOT_VALID.code) {
                    log.info("Devon -> checkCloudState :  *EXIST_BUT_NOT_VALID")
                    val masterID2 = "${this.deviceID}master"

                    // this device is not the master device: warn the user
                    if (this.deviceID != masterId && masterId != masterID2) {
                        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = this.activity.layoutInflater
                        val dialogLayout = inflater.inflate(R.layout.dialog_2button, null)

                        builder.setView(dialogLayout)
                        val alertDialog = builder.create()

                        val txtMessage = dialogLayout.findViewById<TextView>(R.id.txtMessage)
                        val confirmButton =
                            dialogLayout.findViewById<Button>(R.id.confirm_button)
                        val cancelButton = dialogLayout.findViewById<Button>(R.id.cancel_button)
                        val getStringRes = LoginActivity.getStringResources()
                        confirmButton.text =
                            getStringRes.getString(R.string.try_again_alert_btn)
                        cancelButton.text =
                            getStringRes.getString(R.string.close_app_alert_btn)

                        val htmlAsString: String? =
                            if (flavor == Constants.FlavorType.BUPOS.description
                                || flavor == Constants.FlavorType.BUPOS_PLAY_STORE.description
                            ) {
                                "<html><body>" + "<b>MarketPOS&#169 </b>" + " <br>" +
                                        activity.getString(R.string.notification_sync_warning) +
                                        "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                        masterDeviceNC +
                                        "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                        "<br>" + " </body> </html>"
                            } else if (flavor == Constants.FlavorType.REPOS.description
                                || flavor == Constants.FlavorType.REPOS_PLAY_STORE.description
                            ) {
                                "<html><body>" + "<b>RePOS&#169 </b>" + " <br>" +
                                        activity.getString(R.string.notification_sync_warning) +
                                        "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                        masterDeviceNC +
                                        "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                        "<br>" + " </body> </html>"
                            } else {
                                null
                            }

                        txtMessage.text = Html.fromHtml(htmlAsString)

                        confirmButton.setOnClickListener(
                            RetryDialogClickListener(
                                activity,
                                deviceID,
                                alertDialog,
                                userkey,
                                3
                            )
                        )

                        cancelButton.setOnClickListener(
                            CloseAppClickListener(activity, 3)
                        )

                        alertDialog.show()
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //if foreground service is running (run then don't touch)
                            if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                                val serviceIntent =
                                    Intent(activity, SaveCloudDataServiceForeground::class.java)
                                log.info("SaveCloudDataServiceForeground startForegroundService-1 checkCloudStateForMainApp")
                                serviceIntent.putExtra("state", "saveCloud1")
                                log.info("SaveCloudDataServiceForeground startForegroundService-2 checkCloudStateForMainApp")
                                ContextCompat.startForegroundService(
                                    activity,
                                    serviceIntent
                                )
                            }
                        } else {
                            //if service is running (run then don't touch)
                            if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                                val serviceIntent =
                                    Intent(activity, SaveCloudDataServiceForeground::class.java)
                                log.info("SaveCloudDataServiceForeground startService-1 checkCloudStateForMainApp")
                                serviceIntent.putExtra("state", "saveCloud1")
                                log.info("SaveCloudDataServiceForeground startService-1 checkCloudStateForMainApp")
                                activity.startService(serviceIntent)
                            }
                        }

                        // Here CLOUD_DB_FIXED is written before the users step. The user list from
                        // userService is uploaded before CLOUD_USERS_FIXED is set, so the flag is
                        // written after the data it describes.
                        activity.setDatabaseImprovedValueToCloud(DatabaseFixedType.CLOUD_DB_FIXED.code)

                        if (activity.settingsService.getValue("isThereACloudUser") != null) {
                            if (activity.settingsService.getValue("isThereACloudUser") == "yok") {
                                activity.setCloudUsersToCloud(activity.userService.getUserList())
                                activity.setDatabaseImprovedValueToCloud(DatabaseFixedType.CLOUD_USERS_FIXED.code)
                            }
                        }
                    }
                } else if (statusCode == CloudConfigStatus.VALID.code) {
                    // For VALID, localHealthy decides whether this device goes straight to login
                    // or must first be confirmed as a connected user.
                    if (localHealthy) {
                        log.info("Devon -> checkCloudState :  *VALID & *Local Healthy")
                        log.warn("DEVON : Cloud ve Local Senkron  device ID : > $deviceID")
                        // setUpgradeCheckedData runs before LoginActivity starts on each path that
                        // goes to login, and the intent carries syncState senkron.
                        SplashCloudCheckActivity.setUpgradeCheckedData()
                        val intent = Intent(activity, LoginActivity::class.java)
                        // FLAG_ACTIVITY_NEW_TASK starts login in a new task. startActivity returns
                        // at once, so the user upload below still runs inside this callback.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("syncState", "senkron")
                        activity.startActivity(intent)
                        // On a healthy VALID start, the user list is uploaded and the users flag
                        // marked fixed only when isThereACloudUser holds yok.
                        if (activity.settingsService.getValue("isThereACloudUser") != null) {
                            if (activity.settingsService.getValue("isThereACloudUser") == "yok") {
                                activity.setCloudUsersToCloud(activity.userService.getUserList())
                                activity.setDatabaseImprovedValueToCloud(DatabaseFixedType.CLOUD_USERS_FIXED.code)
                            }
                        }
                    } else {
                        log.info("Devon -> checkCloudState :  *VALID & *Local is Empty*")
                        // With local data empty, the device's ANDROID_ID names its document in the
                        // user's connected-users collection.
                        val deviceIdNull = Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                        // The path runs VERSION, USERS, userkey, CONNECTED_USERS, userkey and then
                        // the device id, so userkey appears at two levels.
                        val checkOneUser = db.collection(Constants.FireStoreCollections.VERSION.description)
                            .document(Constants.FireStoreCollections.USERS.description).collection(userkey)
                            .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                            .collection(userkey).document(deviceIdNull)
                        // The read is asynchronous, and its listeners run on the main thread. Only
                        // a string field isOrtakKullanim equal to true leads to login; a boolean
                        // true, any other value, or a missing document falls to the error dialog.
                        checkOneUser.get().addOnSuccessListener { documentSnapshot ->
                            if (documentSnapshot["isOrtakKullanim"] == "true") {
                                SplashCloudCheckActivity.setUpgradeCheckedData()
                                val intent = Intent(activity, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("syncState", "senkron")
                                activity.startActivity(intent)
                            } else {
                                log.info("KULLANICI MODEL BULUNAMADI")
                                // The NotifyDialog instance is not kept, and this path starts no
                                // activity.
                                NotifyDialog(activity, DialogType.ERROR_ADDING_USER)
                            }
                        }.addOnFailureListener { e ->
                            log.warn("KULLANICI OKUNAMADI : " + e.message)
                            // A failed read shows a connection-error toast, and this callback
                            // starts nothing else.
                            Toast.makeText(activity, activity.getString(R.string.activity_main_connecterr), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else if (flavor == Constants.FlavorType.KITCHEN.description
                || flavor == Constants.FlavorType.WAITER.description
            ) {
                // Kitchen and waiter builds make no master-id comparison. A NOT_EXIST or
                // EXIST_BUT_NOT_VALID status therefore always ends in the warning dialog and never
                // starts the save service.
                val masterDevice = masterDeviceModel.element
                val masterDeviceNC = masterDeviceName.element
                if (statusCode == CloudConfigStatus.NOT_EXIST.code) {
                    log.info("Devon -> checkCloudState :  *NOT_EXIST")
                    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val inflater = this.activity.layoutInflater
                    val dialogLayout = inflater.inflate(R.layout.dialog_2button, null)
                    builder.setView(dialogLayout)
                    val alertDialog = builder.create()

                    val txtMessage = dialogLayout.findViewById<TextView>(R.id.txtMessage)
                    val confirmButton = dialogLayout.findViewById<Button>(R.id.confirm_button)
                    val cancelButton = dialogLayout.findViewById<Button>(R.id.cancel_button)

                    val getStringRes = LoginActivity.getStringResources()
                    confirmButton.text = getStringRes.getString(R.string.try_again_alert_btn)
                    cancelButton.text = getStringRes.getString(R.string.close_app_alert_btn)

                    // The header puts the flavor name, uppercased with the default locale, inside
                    // the RePOS label. It is followed by the side-app sync warning rather than the
                    // main-app one.
                    val htmlAsString: String? =
                        if (flavor == Constants.FlavorType.KITCHEN.description) {
                            "<html><body>" + "<b>RePOS (" + flavor.uppercase(
                                Locale.getDefault()
                            ) + ")&#169" + "</b>" + " <br>" +
                                    activity.getString(R.string.notification_sync_warning_side_app) +
                                    "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                    masterDeviceNC +
                                    "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                    "<br>" + " </body> </html>"
                        } else if (flavor == Constants.FlavorType.WAITER.description) {
                            "<html><body>" + "<b>RePOS (" + flavor.uppercase(
                                Locale.getDefault()
                            ) + ")&#169" + "</b>" + " <br>" +
                                    activity.getString(R.string.notification_sync_warning_side_app) +
                                    "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                    masterDeviceNC +
                                    "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                    "<br>" + " </body> </html>"
                        } else {
                            null
                        }

                    txtMessage.text = Html.fromHtml(htmlAsString)

                    // Code 0 marks the side-app NOT_EXIST dialog for the retry and close
                    // listeners.
                    confirmButton.setOnClickListener(
                        RetryDialogClickListener(
                            activity,
                            deviceID,
                            alertDialog,
                            userkey,
                            0
                        )
                    )

                    cancelButton.setOnClickListener(
                        CloseAppClickListener(activity, 0)
                    )

                    alertDialog.show()
                } else if (statusCode == CloudConfigStatus.EXIST_BUT_NOT_VALID.code) {
                    log.info("Devon -> checkCloudState :  *EXIST_BUT_NOT_VALID")
                    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val inflater = this.activity.layoutInflater
                    val dialogLayout = inflater.inflate(R.layout.dialog_2button, null)
                    builder.setView(dialogLayout)
                    val alertDialog = builder.create()
                    val txtMessage = dialogLayout.findViewById<TextView>(R.id.txtMessage)
                    val confirmButton = dialogLayout.findViewById<Button>(R.id.confirm_button)
                    val cancelButton = dialogLayout.findViewById<Button>(R.id.cancel_button)

                    val getStringRes = LoginActivity.getStringResources()
                    confirmButton.text = getStringRes.getString(R.string.try_again_alert_btn)
                    cancelButton.text = getStringRes.getString(R.string.close_app_alert_btn)

                    val htmlAsString: String? =
                        if (flavor == Constants.FlavorType.KITCHEN.description) {
                            "<html><body>" + "<b>RePOS (" + flavor.uppercase(
                                Locale.getDefault()
                            ) + ")&#169" + "</b>" + " <br>" +
                                    activity.getString(R.string.notification_sync_warning_side_app) +
                                    "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                    masterDeviceNC +
                                    "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                    "<br>" + " </body> </html>"
                        } else if (flavor == Constants.FlavorType.WAITER.description) {
                            "<html><body>" + "<b>RePOS (" + flavor.uppercase(
                                Locale.getDefault()
                            ) + ")&#169" + "</b>" + " <br>" +
                                    activity.getString(R.string.notification_sync_warning_side_app) +
                                    "<br><br>" + "<b>" + activity.getString(R.string.Device_Name) + "</b>" + " : " +
                                    masterDeviceNC +
                                    "<br>" + "<b>" + activity.getString(R.string.Device_Model) + "</b>" + " : " + masterDevice +
                                    "<br>" + " </body> </html>"
                        } else {
                            null
                        }

                    txtMessage.text = Html.fromHtml(htmlAsString)

                    // Code 1 marks the side-app EXIST_BUT_NOT_VALID dialog, so the listeners can
                    // tell it apart from the NOT_EXIST one.
                    confirmButton.setOnClickListener(
                        RetryDialogClickListener(
                            activity,
                            deviceID,
                            alertDialog,
                            userkey,
                            1
                        )
                    )

                    cancelButton.setOnClickListener(
                        CloseAppClickListener(activity, 1)
                    )

                    alertDialog.show()
                } else if (statusCode == CloudConfigStatus.VALID.code) {
                    // Unlike the main-app VALID case, no cloud user upload follows a healthy start
                    // here.
                    if (localHealthy) {
                        log.info("Devon -> checkCloudState :  *VALID & *Local Healthy")
                        log.warn("DEVON : Cloud ve Local Senkron  device ID : > $deviceID")
                        SplashCloudCheckActivity.setUpgradeCheckedData()
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("syncState", "senkron")
                        activity.startActivity(intent)
                    } else {
                        log.info("Devon -> checkCloudState :  *VALID & *Local is Empty*")

                        // The side apps look up the connected user under ANDROID_ID with
                        // _buposPlaySync appended, not the bare id the main apps use.
                        val deviceId2 = Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID
                        ) + "_buposPlaySync"

                        val checkOneUser = db.collection(Constants.FireStoreCollections.VERSION.description)
                            .document(Constants.FireStoreCollections.USERS.description).collection(userkey)
                            .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                            .collection(userkey).document(deviceId2)

                        // Same string test on isOrtakKullanim as in the main-app branch. A miss
                        // here shows ERROR_ADDING_USER1 instead of ERROR_ADDING_USER.
                        checkOneUser.get().addOnSuccessListener { documentSnapshot ->
                            if (documentSnapshot["isOrtakKullanim"] == "true") {
                                SplashCloudCheckActivity.setUpgradeCheckedData()
                                val intent = Intent(activity, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("syncState", "senkron")
                                activity.startActivity(intent)
                            } else {
                                log.info("KULLANICI MODEL BULUNAMADI")
                                NotifyDialog(activity, DialogType.ERROR_ADDING_USER1)
                            }
                        }.addOnFailureListener { e ->
                            log.warn("KULLANICI OKUNAMADI : " + e.message)
                            Toast.makeText(activity, activity.getString(R.string.activity_main_connecterr), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        } else {
            // Reached when masterDeviceId holds an empty string after the passes. statusCode and
            // flavor play no part here, and the full save runs with state saveAll.
            log.info("Devon : checkCloudState -> MASTER DEVICE BULUNAMADI")
            log.info("Devon : Veriler Cloud'a taşınmaya başlandı")

            // Uses the same guarded start as the master paths: it is skipped if the service
            // already runs, uses a foreground start from API level O, and a plain start below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //if foreground service is running (run then don't touch)
                if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                    val serviceIntent =
                        Intent(activity, SaveCloudDataServiceForeground::class.java)
                    log.info("SaveCloudDataServiceForeground startForegroundService-1 checkCloudState")
                    serviceIntent.putExtra("state", "saveAll")
                    log.info("SaveCloudDataServiceForeground startForegroundService-2 checkCloudState")
                    ContextCompat.startForegroundService(
                        activity,
                        serviceIntent
                    )
                }
            } else {
                //if service is running (run then don't touch)
                if (!activity.isMyServiceRunning(SaveCloudDataServiceForeground::class.java)) {
                    val serviceIntent =
                        Intent(activity, SaveCloudDataServiceForeground::class.java)
                    log.info("SaveCloudDataServiceForeground startService-1 checkCloudState")
                    serviceIntent.putExtra("state", "saveAll")
                    log.info("SaveCloudDataServiceForeground startService-2 checkCloudState")
                    activity.startService(serviceIntent)
                }
            }
        }
    }
}
