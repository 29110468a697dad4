package androidx.work

import android.app.AlertDialog
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.model.Constants
import com.fenmeria.util.GuiUtil
import java.io.File

/**
 * The app's runnable under a library name (a merged lambda): classId picks the job.
 * 13: the password reset was confirmed: the new password of the reset's user is saved on this
 * device (LoginActivity logs in with it) and the new-password dialog closes.
 * 14: the report's Excel export finished (LoginActivityLambda36 26, on the UI thread): the
 * progress dialog closes, another export may start, and the file is offered to share.
 */
class DialogTaskDoneRunnable(
    private val owner: Any?,
    private val classId: Int,
    private val first: Any?,
    private val second: Any?
) : Runnable {

    override fun run() {
        when (classId) {
            13 -> {
                val activity = owner as LoginActivity
                val password = first as String
                val dialog = second as AlertDialog
                val user = activity.pendingPasswordResetUser!!
                activity.userService.update(user, password, Constants.DataOperationAction.LOCALDB.action)
                LoginActivity.logger.userAction("PASSWORD RESET: " + user.username)
                dialog.dismiss()
                Toast.makeText(activity, activity.getString(R.string.login_forgot_password_saved), Toast.LENGTH_LONG).show()
            }
            14 -> {
                val fragment = owner as ReportFragment
                val dialog = first as AlertDialog
                val filePath = second as String?
                dialog.dismiss()
                fragment.isExcelFileCreating.set(false)
                val activity = fragment.activity ?: return
                if (filePath == null) {
                    GuiUtil.showAlert(activity, activity.getString(R.string.report_export_failed))
                    return
                }
                val uri = FileProvider.getUriForFile(activity, "com.bupos.provider", File(filePath))
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                fragment.startActivity(Intent.createChooser(intent, activity.getString(R.string.report11)))
            }
        }
    }
}
