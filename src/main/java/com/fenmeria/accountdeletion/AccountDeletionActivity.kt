package com.fenmeria.accountdeletion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Constants
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import jxl.biff.DoubleHelper
import org.slf4j.LoggerFactory

/**
 * Deletes the signed-in owner's account: the account's cloud data (its USERS tree and the
 * CLOUD_USERS entries naming it), then the account itself. From the confirmation on, the
 * deletion is pending (DoubleHelper.hasPendingOperation), so the splash screen comes back here
 * and checkPendingStatus resumes it until it has finished.
 */
class AccountDeletionActivity : AppCompatActivity() {

    private lateinit var txtInfo: TextView
    private lateinit var progress: ProgressBar
    private lateinit var btnConfirm: Button
    private lateinit var btnCancel: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_deletion)
        ScreenOrientationManager.setScreenOrientaion(this)
        txtInfo = findViewById(R.id.txtAccountDeletionInfo)
        progress = findViewById(R.id.progressAccountDeletion)
        btnConfirm = findViewById(R.id.btnAccountDeletionConfirm)
        btnCancel = findViewById(R.id.btnAccountDeletionCancel)
        btnCancel.setOnClickListener { finish() }
        btnConfirm.setOnClickListener {
            setPending(this, true)
            checkPendingStatus()
        }
        if (DoubleHelper.hasPendingOperation(this)) {
            checkPendingStatus()
        } else {
            txtInfo.text = getString(R.string.accountDeletionInfo)
        }
    }

    /** Runs, or resumes, the pending deletion; when nothing is left to delete it is finished. */
    fun checkPendingStatus() {
        txtInfo.text = getString(R.string.accountDeletionPending)
        progress.visibility = View.VISIBLE
        btnConfirm.visibility = View.GONE
        btnCancel.visibility = View.GONE
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null || user.email == null) {
            finishDeletion()
            return
        }
        val mail = user.email!!
        deleteCloudData(mail)
            .continueWithTask<Void> { task ->
                if (!task.isSuccessful) throw task.exception!!
                user.delete()
            }
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    finishDeletion()
                } else {
                    log.error("account deletion failed" + Util.getErrorMsg(task.exception))
                    progress.visibility = View.GONE
                    txtInfo.text = getString(R.string.accountDeletionFailed)
                }
            }
    }

    /**
     * Deletes every document the app keeps for the account. The client can't list a document's
     * subcollections, so they are named here as the upload and the sync write them: the account's
     * own documents, its tables (DB_TABLES/<table>, SYNC_TABLES, the remote log answers, the
     * devices' database records), its devices (CONNECTED_USERS/STATUS and one collection per
     * signed-in mail of its users), its CLOUD_USERS entries and those of its users that name it.
     */
    private fun deleteCloudData(mail: String): Task<Void> {
        val version = FirebaseFirestore.getInstance().collection(Constants.FireStoreCollections.VERSION.description)
        val account = version.document(Constants.FireStoreCollections.USERS.description).collection(mail)
        val cloudUsers = version.document(Constants.FireStoreCollections.CLOUD_USERS.description)
        val tables = account.document(Constants.FireStoreCollections.DB_TABLES.description)
        val devices = account.document(Constants.FireStoreCollections.CONNECTED_USERS.description)
        val userMails = UserServiceImpl().userList.mapNotNull { it.mail }.filter { it.isNotEmpty() && it != mail }.distinct()
        val collections = listOf<Query>(
            account,
            cloudUsers.collection(mail),
            devices.collection(Constants.FireStoreCollections.STATUS.description),
            devices.collection(mail),
            tables.collection("SYNC_TABLES"),
            tables.collection(Constants.FireStoreCollections.REMOTE_LOG_RESPONSE.description),
            tables.collection(Constants.TableName.SETTINGS.description)
                .document(Constants.FireStoreCollections.DATABASE_IMPROVED.description)
                .collection(Constants.FireStoreCollections.DATABASE_IMPROVED_DEVICES.description),
        ) + Constants.TableName.values().map { tables.collection(it.description) } + userMails.flatMap {
            listOf(devices.collection(it), cloudUsers.collection(it).whereEqualTo("remoteMail", mail))
        }
        return Tasks.whenAll(collections.map { collection ->
            collection.get().continueWithTask<Void> { task ->
                if (!task.isSuccessful) throw task.exception!!
                Tasks.whenAll(task.result!!.documents.map { it.reference.delete() })
            }
        })
    }

    private fun finishDeletion() {
        FirebaseAuth.getInstance().signOut()
        setPending(this, false)
        Toast.makeText(this, getString(R.string.accountDeletionDone), Toast.LENGTH_LONG).show()
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    companion object {
        private val log = LoggerFactory.getLogger(AccountDeletionActivity::class.java)

        private fun setPending(context: Context, pending: Boolean) {
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean(DoubleHelper.PENDING_ACCOUNT_DELETION, pending).apply()
        }
    }
}
