/*
 * Handles the success of asynchronous tasks, choosing one of several behaviours by an integer tag
 * fixed at construction, with two stored objects cast to types that tag dictates. Tag 0 follows a
 * successful password reset code request: it closes the sending progress dialog, then builds and
 * shows a dialog asking for a numeric code, with its dismiss, cancel and confirm handlers
 * attached. Tag 9 closes a progress dialog and only then runs a follow-up task. Tags 10 to 12 log
 * and report a cloud device state or a plain success to a listener. The casts in each branch must
 * match what was passed to the constructor.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.text.InputType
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

class LoginActivity3ExternalSyntheticLambda0 : OnSuccessListener<Any?> {
    /**
     * Selects the branch in onSuccess; if the two stored values do not have the types that branch
     * casts to, the callback throws ClassCastException when it fires.
     */
    @JvmField val `$r8$classId`: Int

    @JvmField val `f$0`: Any?

    @JvmField val `f$1`: Any?

    constructor(classId: Int, first: Any?, second: Any?) {
        `$r8$classId` = classId
        `f$0` = first
        `f$1` = second
    }

    /**
     * Fixes the tag at 9 and stores the arguments crosswise to their parameter order (the runnable
     * first, the dialog second), which is the order branch 9 casts them back in.
     */
    constructor(progressDialog: ProgressDialog, onConfirmed: DialogTaskDoneRunnable) {
        `$r8$classId` = 9
        `f$1` = progressDialog
        `f$0` = onConfirmed
    }

    override fun onSuccess(result: Any?) {
        when (`$r8$classId`) {
            0 -> {
                val requestRunnable = `f$0` as LoginActivity3
                val progressDialog = `f$1` as ProgressDialog
                // The dialog is dismissed only if still visible, so a dialog the user already
                // closed is left alone.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                // The activity is reached through the request runnable's captured this$0, so that
                // runnable must have been built with a LoginActivity there.
                val loginActivity = requestRunnable.`this$0` as LoginActivity
                val builder = AlertDialog.Builder(loginActivity, R.style.AlertDialogTheme)
                val dialogView = loginActivity.layoutInflater.inflate(R.layout.dialog_enter_password, null)
                builder.setView(dialogView)
                val labelView = dialogView.findViewById<TextView>(R.id.tvEnterPassword)
                val codeField = dialogView.findViewById<EditText>(R.id.etPassword)
                val confirmButton = dialogView.findViewById<Button>(R.id.btnConfirm)
                val cancelButton = dialogView.findViewById<Button>(R.id.btnCancel)
                labelView.text = loginActivity.getString(R.string.forgot_password_code_label)
                codeField.hint = loginActivity.getString(R.string.forgot_password_code_hint)
                // The code field opens a numeric keyboard.
                codeField.inputType = InputType.TYPE_CLASS_NUMBER
                val dialog = builder.create()
                // All handlers are attached before show(), so no dismissal or click can happen
                // without them.
                dialog.setOnDismissListener(PasswordResetDismissListener(loginActivity, 0))
                cancelButton.setOnClickListener(PasswordResetCancelClickListener(dialog, 10))
                // The confirm handler gets the activity, the code field and the dialog itself.
                confirmButton.setOnClickListener(LoginActivityClickListener(loginActivity, 0, codeField, dialog))
                dialog.show()
                return
            }
            9 -> {
                val progressDialog = `f$1` as ProgressDialog
                val onConfirmed = `f$0` as DialogTaskDoneRunnable
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                // The follow-up runs only after the progress dialog has been dismissed.
                onConfirmed.run()
                return
            }
            10 -> {
                val service = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val statusListener = `f$1` as OnlineSystemServiceForegroundGetDeviceCloudStatus1
                val documentSnapshot = result as DocumentSnapshot?
                val log: Logger = service.log
                // A null snapshot or a missing document is reported as a new device, with the
                // ADD_OR_UPDATE state in place of a stored one.
                if (documentSnapshot == null || !documentSnapshot.exists()) {
                    log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceStatusState -> addSnapshotListener -> New Device")
                    statusListener.onSuccessListener(Constants.ConnectedDeviceState.ADD_OR_UPDATE.state)
                    return
                } else {
                    val data: Map<String, Any>? = documentSnapshot.data
                    // An existing document with null data yields "", a missing or null "state"
                    // entry yields null, and a non-String value throws ClassCastException; for
                    // example {"state": "X"} reports "X".
                    val state: String? = if (data != null) data["state"] as String? else ""
                    log.info("CloudDevicesSyncAndStatusServiceImp -> getDeviceStatusState -> addSnapshotListener state : " + state)
                    statusListener.onSuccessListener(state)
                    return
                }
            }
            11 -> {
                val service = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val listener = `f$1` as OnlineSystemServiceForegroundGetCloudUserData1
                service.log.info("CloudDevicesSyncAndStatusServiceImp -> addDeviceCloudStatusState : > addOnSuccessListener()")
                // Branches 11 and 12 differ only in their log text; both ignore the result and
                // report TRUE.
                listener.onSuccessListener(java.lang.Boolean.TRUE)
                return
            }
            12 -> {
                val service = `f$0` as CloudDevicesSyncAndStatusServiceImp
                val listener = `f$1` as OnlineSystemServiceForegroundGetCloudUserData1
                service.log.info("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateCloudUserData addOnSuccessListener()")
                listener.onSuccessListener(java.lang.Boolean.TRUE)
                return
            }
            // The other classIds (FirebaseUI's sign-in handlers, and the online orders
            // presenter's cloud operation of another version) stand in
            // LoginActivity3ExternalSyntheticLambda0LibraryBranches.kt, out of the build.
        }
    }
}
