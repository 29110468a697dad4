/*
 * Bundles several callbacks into one Function1, where classId picks the body that invoke runs and
 * arg0, arg1 and arg2 carry what that body casts them to. Modes 0 and 1 read a Firestore
 * QuerySnapshot of cloud user documents for a mail. They then open an existing business through
 * CreateAccountActivity, refuse the account with an alert and sign-out, or start new-account
 * setup. Mode 2 checks a remote-log DocumentSnapshot and may send a report through
 * ReportProblemService. Mode 3 copies a list of snapshots into the local database through
 * GetCloudDataServiceForeground, then calls downloadFromCloud_4.
 */
package com.fenmeria.cloud

import android.app.AlertDialog
import android.provider.Settings
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportProblemService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.Util

import java.util.ArrayList

import kotlin.jvm.internal.Ref

/**
 * The meaning of arg0, arg1 and arg2 depends on classId. Mode 0 expects CreateAccountActivity,
 * String mail and FirebaseAuth. Mode 1 expects the same, except the mail is a Ref.ObjectRef. Mode
 * 2 expects CloudDataSyncRepository, the app DocumentSnapshot and a Ref.LongRef send time. Mode 3
 * expects GetCloudDataServiceForeground, String mail and a Ref.IntRef. A wrong type for the chosen
 * mode fails with a ClassCastException at the top of invoke.
 */
class CreateAccountActivityLambda46(
    private val arg0: Any?,
    private val classId: Int,
    private val arg1: Any?,
    private val arg2: Any?
) : Function1<Any?, Any?> {

    /**
     * Builds a mode 3 instance. The parameter order differs from the stored order: mail goes into
     * arg1 and cloudDataIdGetType into arg2, which is where mode 3 reads them back.
     */
    constructor(
        foreground: GetCloudDataServiceForeground,
        cloudDataIdGetType: Ref.IntRef,
        mail: String
    ) : this(foreground, 3, mail, cloudDataIdGetType)

    /**
     * Casts o to the type the chosen mode expects: QuerySnapshot for modes 0 and 1, a nullable
     * DocumentSnapshot for mode 2, and a List for mode 3. Every path returns Unit, and a classId
     * with no branch does nothing.
     */
    override fun invoke(o: Any?): Any? {
        when (classId) {
            // Decides what to do with a signed-in mail from the users found in the cloud. A
            // non-empty result opens a business or refuses the account. An empty result starts the
            // new-user flow chosen by modernReposFlowEnabled and loginType.
            0 -> {
                val activity = arg0 as CreateAccountActivity
                val mail = arg1 as String
                val auth = arg2 as FirebaseAuth
                val value = o as QuerySnapshot

                // If reading the result size throws, only e.cause is logged and the method
                // returns. No alert is shown and nobody is signed out.
                val size = try {
                    activity.log.info("CreateAccountActivity -> checkUser query Start -> $mail")
                    value.size()
                } catch (e: Exception) {
                    activity.log.error("CreateAccountActivity -> checkUser Error -> ", e.cause)
                    return Unit
                }
                if (size != 0) {
                    try {
                        // These flags collect what the documents say, keyed by document id. Id "1"
                        // is admin, "2" cashier, "3" sets the waiter flag, "4" the kitchen flag
                        // and "5" the courier flag. Any other id is only logged.
                        var isWaiter = false
                        var isKitchen = false
                        var isCourier = false
                        var createdMailAdmin = ""
                        var createdMailCashier = ""
                        var emailadminExist = false
                        var emailcashierExist = false
                        for (doc in value) {
                            activity.log.info("CLOUD_USERS -> " + doc.id + " => " + doc.data)
                            when (doc.id) {
                                "1" -> {
                                    // The cast throws if "remoteMail" is missing or not a String;
                                    // the outer catch then logs it, tells the user and signs out,
                                    // and no session is opened.
                                    createdMailAdmin = doc.data["remoteMail"] as String
                                    emailadminExist = true
                                }
                                "2" -> {
                                    createdMailCashier = doc.data["remoteMail"] as String
                                    emailcashierExist = true
                                }
                                "3" -> {
                                    // The outcome depends only on whether the literal "buposPlay"
                                    // equals a flavor description. A match in the BUPOS group
                                    // leaves isWaiter false. A match in the REPOS group sets it
                                    // true. If neither group matches, the flag stays false.
                                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                            Constants.FlavorType.BUPOS_PLAY_STORE.description
                                        )
                                    ) {
                                        isWaiter = false
                                    } else if ("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(
                                            Constants.FlavorType.REPOS_PLAY_STORE.description
                                        )
                                    ) {
                                        isWaiter = true
                                    }
                                }
                                "4" -> {
                                    // Works the same way as the waiter check, but sets isKitchen.
                                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                            Constants.FlavorType.BUPOS_PLAY_STORE.description
                                        )
                                    ) {
                                        isKitchen = false
                                    } else if ("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(
                                            Constants.FlavorType.REPOS_PLAY_STORE.description
                                        )
                                    ) {
                                        isKitchen = true
                                    }
                                }
                                "5" -> {
                                    //Courier
                                    isCourier = true
                                }
                            }
                        }
                        // Admin or cashier data wins over every other flag, and admin wins over
                        // cashier. For example, documents "1", "2" and "3" together open the
                        // business as admin with the mail from document "1".
                        if (emailadminExist || emailcashierExist) {
                            // Both loginType branches make the same openExistBusiness calls. Only
                            // the logged text differs, so an existing account opens whatever
                            // loginType is.
                            if (activity.loginType == "exist") {
                                activity.log.info("CreateAccountActivity -> Cloudda Veri Var Oturum Açılır")
                                if (emailadminExist) {
                                    activity.openExistBusiness(auth, "admin", createdMailAdmin)
                                    return Unit
                                } else {
                                    activity.openExistBusiness(auth, "cashier", createdMailCashier)
                                    return Unit
                                }
                            } else {
                                activity.log.info("CreateAccountActivity -> Cloudda Veri Var Uyarı Atlanır, Oturum Açılır")
                                if (emailadminExist) {
                                    activity.openExistBusiness(auth, "admin", createdMailAdmin)
                                    return Unit
                                } else {
                                    activity.openExistBusiness(auth, "cashier", createdMailCashier)
                                    return Unit
                                }
                            }
                        } else if ((isWaiter && !isKitchen)) {//Waiter
                            GuiUtil.showAlert(
                                activity,
                                LoginActivity.stringResources.getString(R.string.cloud_user_waiter_alert)
                            )
                            // FirebaseAuth.signOut is called only while a user is signed in. The
                            // Google client is signed out in every case.
                            if (auth.currentUser != null) {
                                auth.signOut()
                            }
                            activity.mGoogleSignInClient.signOut().addOnCompleteListener(
                                activity,
                                RefusedAccountSignOutListener(activity, 8)
                            )
                            return Unit
                        } else if ((!isWaiter && isKitchen)) {//Kitchen
                            GuiUtil.showAlert(
                                activity,
                                LoginActivity.stringResources.getString(R.string.cloud_user_kitchen_alert)
                            )
                            if (auth.currentUser != null) {
                                auth.signOut()
                            }
                            activity.mGoogleSignInClient.signOut().addOnCompleteListener(
                                activity,
                                RefusedAccountSignOutListener(activity, 9)
                            )
                            return Unit
                        } else if ((isWaiter && isKitchen)) {//Waiter && Kitchen
                            GuiUtil.showAlert(
                                activity,
                                LoginActivity.stringResources.getString(R.string.cloud_user_waiterkitchen_alert)
                            )
                            if (auth.currentUser != null) {
                                auth.signOut()
                            }
                            activity.mGoogleSignInClient.signOut().addOnCompleteListener(
                                activity,
                                RefusedAccountSignOutListener(activity, 10)
                            )
                            return Unit
                        } else { //Courier, or a user matching no condition
                            // With no admin, cashier, waiter, kitchen or courier result, the
                            // callback returns. No alert is shown and no sign-out happens, so the
                            // user stays signed in.
                            if (!isCourier) {
                                return Unit
                            }
                            //Courier
                            if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                    Constants.FlavorType.BUPOS_PLAY_STORE.description
                                )
                            ) {
                                //Marketpos
                                GuiUtil.showAlert(
                                    activity,
                                    LoginActivity.stringResources.getString(R.string.cloud_user_courier_alert_M)
                                )
                            } else if (("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(
                                    Constants.FlavorType.REPOS_PLAY_STORE.description
                                ))
                            ) {
                                //repos
                                GuiUtil.showAlert(
                                    activity,
                                    LoginActivity.stringResources.getString(R.string.cloud_user_courier_alert_R)
                                )
                            }
                            // The sign-out still runs when "buposPlay" matches neither flavor
                            // group and no courier alert was shown.
                            if (auth.currentUser != null) {
                                auth.signOut()
                            }
                            activity.mGoogleSignInClient.signOut().addOnCompleteListener(
                                activity,
                                RefusedAccountSignOutListener(activity, 11)
                            )
                            return Unit
                        }
                    } catch (e: Exception) {
                        // Catches a failure anywhere in the non-empty branch, such as a missing
                        // remoteMail. It logs the full exception, not just its cause.
                        activity.log.error("CreateAccountActivity -> checkUser Error -> ", e)
                        GuiUtil.showAlert(activity, LoginActivity.stringResources.getString(R.string.firebaseLoginError))
                        if (auth.currentUser != null) {
                            auth.signOut()
                        }
                        // Unlike the refusal branches, no completion listener is attached here.
                        activity.mGoogleSignInClient.signOut()
                    }
                } else {//Servere hiçbir kayıt bulunmuyor
                    // An empty result means no user is stored for this mail. The modern flow marks
                    // a first login and goes straight to the consent screen, skipping the
                    // loginType split.
                    if (activity.modernReposFlowEnabled) {
                        try {
                            activity.log.info("CreateAccountActivity -> Modern flow new user consent state")
                            // Both new-user paths store isUserFirstLogin as "true" before the next
                            // screen opens.
                            activity.settingsService.insertOrUpdate("isUserFirstLogin", "true")
                            activity.showModernConsentState(mail)

                        } catch (e: Exception) {
                            activity.log.error("CreateAccountActivity -> checkUser Error -> ", e.cause)
                        }
                    } else {
                        // loginType "new" starts setup right away. Any other value first shows a
                        // dialog that warns no cloud data exists.
                        if (activity.loginType == "new") {
                            try {
                                activity.log.info("CreateAccountActivity -> Cloudda Veri Yok Yeni Kullanıcı Oluşturulacak")
                                activity.settingsService.insertOrUpdate("isUserFirstLogin", "true")
                                // The value was written just above, so the branch below runs
                                // unless the settings service returns a different string.
                                val isFirstAppLogin =
                                    activity.settingsService.getValue("isUserFirstLogin")
                                if (isFirstAppLogin == "true") { //VERİ YOK VE KULLANICI UYGULAMAYA İLK GİRİŞİNSE POPUP ÇALISIR.

                                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                            Constants.FlavorType.BUPOS_PLAY_STORE.description
                                        )
                                    ) {
                                        // Clears any earlier business type choice so the list
                                        // starts with nothing selected.
                                        AppData.businessType =
                                            -1
                                        AppData.businessTypeName = ""
                                        activity.clLoginContent.visibility = View.GONE
                                        activity.clBusinessTypeContent.visibility = View.VISIBLE
                                        activity.businessTypeSelectionService
                                        // Offers every BusinessTypesName value, in declaration
                                        // order, as a selectable row.
                                        val list: ArrayList<Constants.BusinessTypesName> =
                                            ArrayList(listOf(*Constants.BusinessTypesName.values()))
                                        val mAdapter =
                                            BusinessTypesListAdapter(activity, list)
                                        activity.listViewBusinessTypes!!.adapter = mAdapter
                                        // Confirming the type is handled by mode 1 of
                                        // BusinessTypeConfirmClickListener, which gets the same mail
                                        // and auth.
                                        activity.btnConfirmBusinessType.setOnClickListener(
                                            BusinessTypeConfirmClickListener(
                                                activity,
                                                mail,
                                                auth,
                                                1
                                            )
                                        )
                                    } else {
                                        // REPOS-group or unmatched flavors skip the type list.
                                        // They store the business name and go to the address
                                        // dialog with the same mail and auth.
                                        activity.settingsService.insertOrUpdate(
                                            "BUSINESS_NAME",
                                            "REPOS"
                                        )
                                        activity.clLoginContent.visibility = View.GONE
                                        activity.openRequestAdresInfoDialog(
                                            mail,
                                            auth
                                        )
                                    }
                                } else {
                                    // Reached only when the read-back value is not "true"; the
                                    // login screen is left unchanged.
                                    return Unit
                                }
                            } catch (e: Exception) {
                                activity.log.error("CreateAccountActivity -> checkUser Error -> ", e.cause)
                            }
                        } else {
                            try {
                                // Builds the warning text as HTML. The signed-in mail is shown in
                                // parentheses first, then a flavor-specific paragraph, three
                                // shared items and a closing note.
                                activity.log.info("CreateAccountActivity -> Cloudda Veri Yok Uyarı Dialogu Çalıştırılır")
                                var infoMsg: String? = null
                                if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                        Constants.FlavorType.BUPOS_PLAY_STORE.description
                                    )
                                ) {
                                    infoMsg =
                                        "<html>" +
                                            "<body><div>($mail)</div><br><div>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessage_MarketPos1) +
                                            "</div> <br><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem1) +
                                            "</p><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem2) +
                                            "</p><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem3) +
                                            "</p><br><div>" +
                                            LoginActivity.stringResources.getString(R.string.loginInfoMessage1) +
                                            "</div> <br> </body></html>"
                                } else if ("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(
                                        Constants.FlavorType.REPOS_PLAY_STORE.description
                                    )
                                ) {
                                    infoMsg =
                                        "<html>" +
                                            "<body><div>($mail)</div><br><div>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessage_RePos1) +
                                            "</div> <br><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem1) +
                                            "</p><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem2) +
                                            "</p><p>" +
                                            LoginActivity.stringResources.getString(R.string.loginWarnMessageItem3) +
                                            "</p><br><div>" +
                                            LoginActivity.stringResources.getString(R.string.loginInfoMessage1) +
                                            "</div> <br> </body></html>"
                                }

                                // Inflates the two-button layout into an AlertDialog. The dialog
                                // is created before the listeners are set so each listener can
                                // hold and dismiss it.
                                val builder =
                                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                                val view: View =
                                    activity.layoutInflater.inflate(R.layout.dialog_2button, null)
                                builder.setView(view)
                                val textViewSendMailInfo: TextView =
                                    view.findViewById(R.id.txtMessage)
                                val confirmButton =
                                    view.findViewById<Button>(R.id.confirm_button)
                                val cancelButton = view.findViewById<Button>(R.id.cancel_button)
                                // Html.fromHtml turns the div, p and br tags into styled text with
                                // line breaks for the TextView.
                                textViewSendMailInfo.text = (Html.fromHtml(infoMsg))
                                confirmButton.text =
                                    LoginActivity.stringResources.getString(R.string.createNewAccountButton)
                                cancelButton.text =
                                    LoginActivity.stringResources.getString(R.string.cancel)
                                val alertDialog = builder.create()
                                // Confirming hands mail, auth and the dialog to
                                // ReviewRatingClickListener in mode 19.
                                confirmButton.setOnClickListener(
                                    ReviewRatingClickListener(
                                        activity,
                                        alertDialog,
                                        mail,
                                        auth,
                                        19
                                    )
                                )
                                // Cancelling hands auth and the dialog to
                                // NoCloudDataCancelClickListener in mode 1.
                                cancelButton.setOnClickListener(
                                    NoCloudDataCancelClickListener(
                                        activity,
                                        auth,
                                        alertDialog,
                                        1
                                    )
                                )
                                // Back presses cannot dismiss the dialog, so one of the two
                                // buttons decides the flow.
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            } catch (e: Exception) {
                                activity.log.error("CreateAccountActivity -> checkUser Error -> ", e.cause)
                            }
                        }
                    }

                }
                return Unit
            }
            // A reduced form of mode 0. Only admin and cashier documents count. If neither exists,
            // it returns with no alert and no sign-out.
            1 -> {
                val activity = arg0 as CreateAccountActivity
                val mail = arg1 as Ref.ObjectRef<*>
                val auth = arg2 as FirebaseAuth
                val value = o as QuerySnapshot
                try {
                    // The mail arrives wrapped in a Ref.ObjectRef, so its current element is what
                    // gets logged.
                    activity.log.info("CreateAccountActivity -> checkUserTest query Start -> " + mail.element)
                    var isCasiher = false
                    var isAdmin = false
                    var createdMailCasier = ""
                    var createdMailAdmin = ""
                    for (doc in value) {
                        activity.log.info("CLOUD_USERS -> " + doc.id + " => " + doc.data)
                        when (doc.id) {
                            "1" -> {
                                // A missing or non-String remoteMail throws here, and the catch
                                // below logs only the cause.
                                createdMailAdmin = doc.data["remoteMail"] as String
                                isAdmin = true
                            }
                            "2" -> {
                                createdMailCasier = doc.data["remoteMail"] as String
                                isCasiher = true
                            }
                        }
                    }
                    if (!(isCasiher || isAdmin)) {
                        return Unit
                    } else {
                        activity.log.info("CreateAccountActivity -> checkUserTest Oturum Açılır")
                        // Admin wins over cashier here too. With documents "1" and "2", the
                        // business opens as admin.
                        if (isAdmin) {
                            activity.openExistBusiness(auth, "admin", createdMailAdmin)
                            return Unit
                        } else {
                            activity.openExistBusiness(auth, "cashier", createdMailCasier)
                            return Unit
                        }
                    }
                } catch (e: Exception) {
                    activity.log.error("CreateAccountActivity -> checkUserTest Error -> ", e.cause)
                }
            }
            // Decides whether this device must send a remote problem log for the application names
            // in appSnapshot. The send time held in the LongRef is passed on to
            // ReportProblemService.
            2 -> {
                val repository = this.arg0 as CloudDataSyncRepository
                val appSnapshot = this.arg1 as DocumentSnapshot
                val lastMailSendTime = this.arg2 as Ref.LongRef
                val logSnapshot = o as DocumentSnapshot?
                try {
                    // A null snapshot and a snapshot without data both count as "no log yet". In
                    // that case a report is sent for every matching application name, with no
                    // device check.
                    if (logSnapshot?.data == null) {
                        repository.log.info("SuccessFull -> REMOTE_LOG_RESPONSE - > NO DATA -> Create Log")
                        val userType = appSnapshot["userType"]
                        val email = appSnapshot["mainMail"]
                        // Wrapping the field in listOf and taking index 0 yields the field itself.
                        // A missing field makes the cast throw, which the outer catch handles.
                        val applicationNameList = listOf(appSnapshot["applicationNameList"])[0] as ArrayList<*>
                        for (currentAppName in applicationNameList) {
                            // A report is sent only for application names equal to
                            // CloudDataSyncRepository.getRemoteLogUser().
                            if (currentAppName == CloudDataSyncRepository.getRemoteLogUser()) {
                                val reportProblemService = ReportProblemService()
                                try {
                                    reportProblemService.reportProblemRemoteLog(
                                        (currentAppName as String),
                                        lastMailSendTime.element)
                                } catch (e: ReposException) {
                                    // printStackTrace writes the trace to standard error and
                                    // returns Unit, and that Unit is what reaches the log call.
                                    repository.log.error("printStackTrace(): ", e.printStackTrace())
                                    // In this method the progress flag is cleared on these paths:
                                    // a ReposException from the send, a log already found, and the
                                    // outer catch. It is not cleared after a send that succeeds.
                                    AppData.isRemoteLogInProgress.set(false)
                                }
                            }
                        }
                    } else {
                        repository.log.info("SuccessFull -> REMOTE_LOG_RESPONSE - > is Exist App")
                        val userType = appSnapshot["userType"]
                        val email = appSnapshot["mainMail"]
                        // An existing log document lists which application and device pairs have
                        // already reported.
                        val applicationNameList = listOf(appSnapshot["applicationNameList"])[0] as ArrayList<String>
                        val remoteLogResponseList = listOf(logSnapshot["remoteLogResponseList"])[0] as ArrayList<*>
                        for (currentAppName in applicationNameList)
                            if (currentAppName == CloudDataSyncRepository.getRemoteLogUser())
                            {
                                // ANDROID_ID identifies this device. Matching on it keeps one
                                // device from reusing another device's entry for the same
                                // application.
                                val receiverDID = Settings.Secure.getString(repository.context.contentResolver, Settings.Secure.ANDROID_ID)
                                var targetFound = false
                                // The scan does not stop at the first hit, and once targetFound is
                                // set it stays true. A null entry makes the !! below throw into
                                // the outer catch.
                                for (remoteLog in remoteLogResponseList) {
                                    val hashMapRemoteLog = remoteLog as Map<*, *>?
                                    val receiverAID = hashMapRemoteLog!!["applicationId"]
                                    val receiverDeviceID = hashMapRemoteLog["deviceId"]

                                    // Both fields must match. For example, an entry with
                                    // applicationId A and deviceId d1 does not cover application A
                                    // on device d2, so a report is sent for d2.
                                    if (receiverAID == currentAppName && receiverDID == receiverDeviceID) {
                                        targetFound = true
                                    }
                                }
                                if (targetFound) {
                                    repository.log.info("checkIsLogExist -> log exist")
                                    AppData.isRemoteLogInProgress.set(false)
                                } else { //Report Problem Log Send to FB
                                    repository.log.info("checkIsLogExist -> log doesnot exist")
                                    val reportProblemService = ReportProblemService()
                                    try {
                                        reportProblemService.reportProblemRemoteLog(
                                            currentAppName,
                                            lastMailSendTime.element)
                                    } catch (e: ReposException) {
                                        repository.log.error("printStackTrace(): ", e.printStackTrace())
                                        AppData.isRemoteLogInProgress.set(false)
                                    }
                                }
                            }
                    }
                } catch (ex: Exception) {
                    // Any unexpected failure, including a bad cast or a null entry, is logged. The
                    // flag is then cleared so a later check can run.
                    repository.log.error("REMOTE_LOG_RESPONSE ->" + Util.getErrorMsg(ex))
                    AppData.isRemoteLogInProgress.set(false)
                }
            }
            // Receives query results in a fixed order: orders, pocket, record, courier, lending,
            // expenses, printer selection. Position i picks the table, so the caller must keep
            // that order.
            3 -> {
                val foreground = this.arg0 as GetCloudDataServiceForeground
                val logger = foreground.logger
                val threadSafeFBReadCounter = foreground.threadSafeFBReadCounter
                val log = foreground.log
                val cloudDataIdGetType = this.arg2 as Ref.IntRef
                val mail = this.arg1 as String
                // A list element that is not a QuerySnapshot fails the cast below, which ends the
                // whole loop in the outer catch.
                val queries = o as List<*>
                try {
                    var i = 0
                    for (query in queries) {
                        val querySnapshot = query as QuerySnapshot
                        when (i) {
                            0 -> {
                                // Progress is reported before the rows are inserted. Observers are
                                // told which table is being refreshed.
                                foreground.showProgress(15, LoginActivity.stringResources.getString(R.string.syncOrders))
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.ORDER.description)
                                // Records whether cloud orders existed. A TIMEOUT_STATE call
                                // stores null instead, so the state is left unset rather than
                                // marked available or not available.
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getOrdersFromCloud - > NO DATA -> " + cloudDataIdGetType.element)
                                    if (cloudDataIdGetType.element != Constants.CloudDataIdGetType.TIMEOUT_STATE.code) {
                                        foreground.settingsService.insertOrUpdate(
                                            "LAST_CLOUD_ORDER_GET_STATE",
                                            Constants.LastCloudOrderGetState.NOT_AVAILABLE_ORDER_DATA.description
                                        )
                                    } else {
                                        foreground.settingsService.insertOrUpdate(
                                            "LAST_CLOUD_ORDER_GET_STATE",
                                            null
                                        )
                                    }
                                } else {
                                    if (cloudDataIdGetType.element != Constants.CloudDataIdGetType.TIMEOUT_STATE.code) {
                                        foreground.settingsService.insertOrUpdate(
                                            "LAST_CLOUD_ORDER_GET_STATE",
                                            Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.description
                                        )
                                    } else {
                                        foreground.settingsService.insertOrUpdate(
                                            "LAST_CLOUD_ORDER_GET_STATE",
                                            null
                                        )
                                    }
                                }

                                // The counter grows for every document, including ones whose
                                // insert failed. For example, 3 documents with one bad row still
                                // add 3 to threadSafeFBReadCounter.
                                var counter = 0
                                for (dsOrder in querySnapshot.documents) {
                                    try {
                                        // toObject can return null, and the !! then throws. The
                                        // catch records that row and the loop moves on to the next
                                        // document.
                                        val order = dsOrder.toObject(Order::class.java)
                                        foreground.insertOrderFromCloudToLocalDb(order!!, cloudDataIdGetType.element)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertOrderFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getOrdersFromCloud($counter): -> " + cloudDataIdGetType.element)
                                    }
                                }
                                // Adds this table's document count to the shared read counter,
                                // which the final log reports as a total.
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // Works like the orders step, but has no order-state setting and no
                            // cloudDataIdGetType argument on insert.
                            1 -> {
                                foreground.showProgress(
                                    16,
                                    LoginActivity.stringResources.getString(R.string.syncOrders)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.POCKET_ORDERS.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getPocketOrdersFromCloud - > NO DATA")
                                }

                                var counter = 0
                                for (dsPocketOrder in querySnapshot.documents) {
                                    try {
                                        val pocketOrder = dsPocketOrder.toObject(
                                            PocketOrder::class.java
                                        )
                                        foreground.insertPocketOrderFromCloudToLocalDb(pocketOrder!!)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertPocketOrderFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getPocketOrdersFromCloud($counter)")
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // Works the same way as the pocket step, for record orders.
                            2 -> {
                                foreground.showProgress(
                                    17,
                                    LoginActivity.stringResources.getString(R.string.syncOrders)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.RECORD_ORDERS.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getRecordOrdersFromCloud - > NO DATA")
                                }

                                var counter = 0
                                for (dsRecordOrder in querySnapshot.documents) {
                                    try {
                                        val recordOrder = dsRecordOrder.toObject(
                                            RecordOrder::class.java
                                        )
                                        foreground.insertRecordOrderFromCloudToLocalDb(recordOrder!!)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertRecordOrderFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getRecordOrdersFromCloud($counter)")
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // Works the same way as the pocket step, for courier orders.
                            3 -> {
                                foreground.showProgress(
                                    18,
                                    LoginActivity.stringResources.getString(R.string.syncOrders)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.COURIER_ORDERS.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getCourierOrdersFromCloud - > NO DATA")
                                }

                                var counter = 0
                                for (dsCourierOrder in querySnapshot.documents) {
                                    try {
                                        val courierOrder = dsCourierOrder.toObject(
                                            CourierOrder::class.java
                                        )
                                        // The !! in this log line throws on a null object before
                                        // the insert, and the catch records it.
                                        log.info("Devon -> Courier Order :  " + courierOrder!!)
                                        foreground.insertCourierOrderFromCloudToLocalDb(courierOrder)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertCourierOrderFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getCourierOrdersFromCloud($counter)")
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // Works the same way as the pocket step, for lending orders.
                            4 -> {
                                foreground.showProgress(
                                    19,
                                    LoginActivity.stringResources.getString(R.string.syncOrders)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.LENDING_ORDERS.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getLendingOrdersFromCloud - > NO DATA")
                                }

                                var counter = 0
                                for (dsLendingOrder in querySnapshot.documents) {
                                    try {
                                        val lendingOrder = dsLendingOrder.toObject(
                                            LendingOrder::class.java
                                        )
                                        foreground.insertLendingOrderFromCloudToLocalDb(lendingOrder!!)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertLendingOrderFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getLendingOrdersFromCloud($counter)")
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // getRestImageState becomes OnWaiting either when there are no
                            // expenses or after the last expense document, so it is set once per
                            // call either way.
                            5 -> {
                                foreground.showProgress(
                                    20,
                                    LoginActivity.stringResources.getString(R.string.syncExpenses)
                                )
                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.EXPENSES.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getExpensesFromCloud - > NO DATA")
                                    foreground.settingsService.insertOrUpdate(
                                        "getRestImageState",
                                        "OnWaiting"
                                    )
                                }

                                var counter = 0
                                for (dsExpense in querySnapshot.documents) {
                                    try {
                                        val expense = dsExpense.toObject(Expense::class.java)
                                        foreground.insertExpenseFromCloudToLocalDb(expense!!)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertExpenseFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getExpensesFromCloud($counter)")
                                        foreground.settingsService.insertOrUpdate(
                                            "getRestImageState",
                                            "OnWaiting"
                                        )
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                            // Reuses progress 20 and the expenses text from the step before it. It
                            // sets OnWaiting only when no printer selection exists.
                            6 -> {
                                foreground.showProgress(
                                    20,
                                    LoginActivity.stringResources.getString(R.string.syncExpenses)
                                )

                                GetCloudDataServiceForeground.notifyObservers(Constants.TableName.PRINTER_SELECTION.description)
                                if (querySnapshot.size() == 0) {
                                    log.info("SuccessFull -> getPrinterSelectionFromCloud - > NO DATA")
                                    foreground.settingsService.insertOrUpdate(
                                        "getRestImageState",
                                        "OnWaiting"
                                    )
                                }

                                var counter = 0
                                for (dsPrinterSelection in querySnapshot.documents) {
                                    try {
                                        val printerSelectionModel = dsPrinterSelection.toObject(
                                            PrinterSelectionModel::class.java
                                        )
                                        foreground.insertPrinterSelectionFromCloudToLocalDb(printerSelectionModel!!)
                                    } catch (e: Exception) {
                                        val errMsg = "Error -> insertPrinterSelectionFromCloudToLocalDb"
                                        logger.recordException(
                                            errMsg,
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                    counter++
                                    if (counter == querySnapshot.size()) {
                                        log.info("SuccessFull -> getPrinterSelectionFromCloud($counter)")
                                    }
                                }
                                threadSafeFBReadCounter.getAndAdd(counter)
                            }
                        }


                        // After the last table, continue with the next download step
                        if (i == 6) {
                            // downloadFromCloud_4 runs only after the seventh snapshot is handled.
                            // A shorter list never reaches it, and elements after index 6 match no
                            // branch and are skipped.
                            log.info("DEVON Successfull -> downloadFromCloud_3(" + threadSafeFBReadCounter.get() + ") : End")
                            foreground.downloadFromCloud_4(mail)
                        }
                        i++
                    }
                } catch (ex: Exception) {
                    // A failure outside the per-document catches stops the remaining tables, and
                    // downloadFromCloud_4 is then not called.
                    log.error("downloadFromCloud_3 ->" + Util.getErrorMsg(ex))
                }
            }
            // The other classIds (the upload-finished step of another UploadService, which posts
            // through UploadServiceTimeCallback) stand in CreateAccountActivityLambda46OtherBranches.kt,
            // out of the build.
        }
        // Reached by modes without an early return and by any classId with no branch.
        return Unit
    }
}
