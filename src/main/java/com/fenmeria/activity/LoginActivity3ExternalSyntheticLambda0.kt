package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.work.DialogTaskDoneRunnable

import com.bupos.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForegroundGetCloudUserData1
import com.fenmeria.cloud.services.OnlineSystemServiceForegroundGetDeviceCloudStatus1
import com.fenmeria.model.Constants

import org.slf4j.Logger

/**
 * Both constructors only store values; the fixed classId picks which branch of onSuccess runs and
 * how f$0, f$1 and the result are cast.
 */
class LoginActivity3ExternalSyntheticLambda0 : OnSuccessListener<Any?> {
    @JvmField val `$r8$classId`: Int

    @JvmField val `f$0`: Any?

    @JvmField val `f$1`: Any?

    constructor(i: Int, obj: Any?, obj2: Any?) {
        `$r8$classId` = i
        `f$0` = obj
        `f$1` = obj2
    }

    /**
     * The classId is fixed at 9. The dialog goes into f$1 and the runnable into f$0, which matches
     * the casts in branch 9.
     */
    constructor(progressDialog: ProgressDialog, workerKtExternalSyntheticLambda2: DialogTaskDoneRunnable) {
        `$r8$classId` = 9
        `f$1` = progressDialog
        `f$0` = workerKtExternalSyntheticLambda2
    }

    /**
     * Every branch casts the stored values and the result to fixed types, so a classId paired with
     * the wrong values throws ClassCastException here.
     */
    override fun onSuccess(obj: Any?) {
        when (`$r8$classId`) {
            0 -> {
                val loginActivity3 = `f$0` as LoginActivity3
                val progressDialog = `f$1` as ProgressDialog
                // The dialog is dismissed only if it is still showing, so a dialog that is already
                // closed is left alone.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                // The enclosing LoginActivity is needed as both the dialog's context and its
                // inflater.
                val loginActivity = loginActivity3.`this$0` as LoginActivity
                val builder = AlertDialog.Builder(loginActivity, R.style.AlertDialogTheme)
                val inflate = loginActivity.layoutInflater.inflate(R.layout.dialog_enter_password, null)
                builder.setView(inflate)
                val textView = inflate.findViewById<TextView>(R.id.tvEnterPassword)
                val editText = inflate.findViewById<EditText>(R.id.etPassword)
                val button = inflate.findViewById<Button>(R.id.btnConfirm)
                val button2 = inflate.findViewById<Button>(R.id.btnCancel)
                textView.text = loginActivity.getString(R.string.forgot_password_code_label)
                editText.hint = loginActivity.getString(R.string.forgot_password_code_hint)
                // 2 is InputType.TYPE_CLASS_NUMBER, so the code field opens a numeric keyboard.
                editText.inputType = 2
                // The dialog is built before the listeners are attached, because the cancel and
                // confirm handlers are given this instance to close.
                val create = builder.create()
                create.setOnDismissListener(LoginActivityExternalSyntheticLambda33(loginActivity, 0))
                button2.setOnClickListener(LoginActivityExternalSyntheticLambda5(create, 10))
                button.setOnClickListener(LoginActivityExternalSyntheticLambda35(loginActivity, 0, editText, create))
                create.show()
                return
            }
            9 -> {
                // The dialog is closed before the runnable runs, so work started by the runnable
                // is not hidden behind it.
                val progressDialog2 = `f$1` as ProgressDialog
                val workerKtExternalSyntheticLambda2 = `f$0` as DialogTaskDoneRunnable
                if (progressDialog2.isShowing) {
                    progressDialog2.dismiss()
                }
                workerKtExternalSyntheticLambda2.run()
                return
            }
            10 -> {
                val cloudDevicesSyncAndStatusServiceImp = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val onlineSystemServiceForegroundGetDeviceCloudStatus1 = `f$1` as OnlineSystemServiceForegroundGetDeviceCloudStatus1
                val documentSnapshot = obj as DocumentSnapshot?
                val log: Logger = cloudDevicesSyncAndStatusServiceImp.log
                // A null snapshot and a missing document both count as a new device and report
                // ADD_OR_UPDATE.
                if (documentSnapshot == null || !documentSnapshot.exists()) {
                    log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceStatusState -> addSnapshotListener -> New Device")
                    onlineSystemServiceForegroundGetDeviceCloudStatus1.onSuccessListener(Constants.ConnectedDeviceState.ADD_OR_UPDATE.state)
                    return
                } else {
                    val data: Map<String, Any>? = documentSnapshot.data
                    // With no data map the state is "". With a map that has no "state" key it is
                    // null, and null is passed on as is.
                    val string: String? = if (data != null) data["state"] as String? else ""
                    log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceStatusState -> addSnapshotListener state : " + string)
                    onlineSystemServiceForegroundGetDeviceCloudStatus1.onSuccessListener(string)
                    return
                }
            }
            11 -> {
                val cloudDevicesSyncAndStatusServiceImp2 = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val onlineSystemServiceForegroundGetCloudUserData1 = `f$1` as OnlineSystemServiceForegroundGetCloudUserData1
                // The result is ignored. Any success is reported as TRUE.
                cloudDevicesSyncAndStatusServiceImp2.log.info("CloudDevicesSyncAndStatusServiceImp -> addDeviceCloudStatusState : > addOnSuccessListener()")
                onlineSystemServiceForegroundGetCloudUserData1.onSuccessListener(java.lang.Boolean.TRUE)
                return
            }
            12 -> {
                val cloudDevicesSyncAndStatusServiceImp3 = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val onlineSystemServiceForegroundGetCloudUserData12 = `f$1` as OnlineSystemServiceForegroundGetCloudUserData1
                cloudDevicesSyncAndStatusServiceImp3.log.info("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateCloudUserData addOnSuccessListener()")
                onlineSystemServiceForegroundGetCloudUserData12.onSuccessListener(java.lang.Boolean.TRUE)
                return
            }
            // The other classIds (FirebaseUI's sign-in handlers, and the online orders
            // presenter's cloud operation of another version) stand in
            // LoginActivity3ExternalSyntheticLambda0LibraryBranches.kt, out of the build.
        }
    }
}
