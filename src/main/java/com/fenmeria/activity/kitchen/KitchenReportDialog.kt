/*
 * Builds a dialog from dialog_reportproblem that can't be dismissed by tapping outside it. Its OK
 * button works only while the kvkk checkbox is ticked. Empty text raises an alert and keeps the
 * dialog open. Non-empty text closes the dialog and then either opens the support chat or hands a
 * mail intent to the system chooser. The mail body carries the signed-in user's name and role from
 * AppData.user.
 */
package com.fenmeria.activity.kitchen

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.services.SettingsService
import com.fenmeria.util.GuiUtil
import java.util.Locale

/**
 * The kitchen screen's "report a problem" dialog: the user writes the problem, accepts the
 * personal data notice and the report goes out by mail to the first support address (or, when
 * chosen, the support chat opens).
 */
class KitchenReportDialog(val activity: Activity, val settingsService: SettingsService) {

    companion object {
        val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(KitchenReportDialog::class.java)
    }

    /** The spinner shown while a report from this dialog is sent (ReviewRatingClickListener, id 6). */
    lateinit var progressDialog: ProgressDialog

    /**
     * Each call inflates a new view and builds a new dialog, so no input or checkbox state carries
     * over between reports.
     */
    fun show() {
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_reportproblem, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
        val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.btncancel)
        val txtError = dialogView.findViewById<EditText>(R.id.txterror)
        val txtKvk = dialogView.findViewById<TextView>(R.id.txtKvk)
        val kvkkCheckbox = dialogView.findViewById<CheckBox>(R.id.cbxkvkk)
        val chatLayout = dialogView.findViewById<LinearLayout>(R.id.cbxOpenChat_Layout)
        val chatOpen = dialogView.findViewById<CheckBox>(R.id.cbxOpenChat)
        // The chat option row is always made visible on this screen.
        chatLayout.visibility = View.VISIBLE
        confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        txtMessage.text = LoginActivity.getStringResources().getString(R.string.reporterrortitle)
        dialog.window?.setGravity(Gravity.TOP)
        // With cancel off, only the OK and Cancel buttons can close the dialog.
        dialog.setCancelable(false)
        // Without LinkMovementMethod the link in txtKvk would show but not respond to taps.
        txtKvk.movementMethod = LinkMovementMethod.getInstance()
        txtKvk.text = Html.fromHtml("<a href=http://vendor.example/kvkk-aydinlatma-metni?lang=${Locale.getDefault().language}>" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>")
        // The OK button starts in step with the checkbox, and the listener below keeps it in step
        // on every change.
        confirmButton.isEnabled = kvkkCheckbox.isChecked
        kvkkCheckbox.setOnCheckedChangeListener { _, isChecked -> confirmButton.isEnabled = isChecked }
        confirmButton.setOnClickListener {
            val text = txtError.text.toString().trim()
            // The text is trimmed first, so input made only of spaces also counts as empty and
            // leaves the dialog open.
            if (text.isEmpty()) {
                GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.emptyreport))
                return@setOnClickListener
            }
            // The dialog is closed before either path, so neither the chat nor the mail app opens
            // behind it.
            dialog.dismiss()
            if (chatOpen.isChecked) {
                GuiUtil.openChatActivity(activity, settingsService)
                return@setOnClickListener
            }
            // Builds the body as the text, a blank line, the user label with the username, then
            // the role label with the role on the next line.
            val body = text + "\n\n" + LoginActivity.getStringResources().getString(R.string.kullaniciBilgisi) + " " +
                AppData.user.username + "\n" + LoginActivity.getStringResources().getString(R.string.kullaniciRolu) + " " + AppData.user.role
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle mail.
            val mailIntent = Intent(Intent.ACTION_SENDTO)
            mailIntent.data = Uri.parse("mailto:")
            // Only the first address in AppData.eMailList receives the report.
            mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppData.eMailList[0]))
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.reporterror))
            mailIntent.putExtra(Intent.EXTRA_TEXT, body)
            try {
                activity.startActivity(Intent.createChooser(mailIntent, LoginActivity.getStringResources().getString(R.string.reporterror)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
            }
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
