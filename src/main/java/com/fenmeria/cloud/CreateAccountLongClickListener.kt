/*
 * Responds to a long press in one of two ways: it forwards the press to a layout, or it opens a
 * two-button confirmation dialog whose buttons hand off to other click listeners. The dialog comes
 * from the dialog_2button layout, and both button handlers receive the dialog itself.
 */
package com.fenmeria.cloud

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bupos.R
import com.fenmeria.activity.AccountFormTexts
import com.fenmeria.activity.KitchenUserActivityClickListener
import com.fenmeria.util.GuiUtilClickListener

/**
 * Long-click handler: [classId] 0 shows a confirmation dialog for a [CreateAccountActivity],
 * any other value passes the long click on to a [LinearLayout].
 */
class CreateAccountLongClickListener(
    @JvmField val target: KeyEvent.Callback,
    @JvmField val classId: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // Returning true marks the long press as consumed; branch 0 returns false, so the press is
        // not reported as handled even though a dialog opens.
        return if (classId != 0) {
            (target as LinearLayout).performLongClick()
            true
        } else {
            val activity = target as CreateAccountActivity
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            val dialogView: View = activity.getLayoutInflater().inflate(R.layout.dialog_2button, null as ViewGroup?)
            builder.setView(dialogView)
            val dialog: AlertDialog = builder.create()
            val txtMessage: TextView = dialogView.findViewById(R.id.txtMessage)
            val buttonyes: Button = dialogView.findViewById(R.id.confirm_button)
            val buttonno: Button = dialogView.findViewById(R.id.cancel_button)
            // The message text comes from AccountFormTexts.joinButtonLabels, which receives both
            // buttons with their string ids plus the playtestcloudmsg id.
            txtMessage.setText(
                AccountFormTexts.joinButtonLabels(
                    R.string.vtd_dialog_yes,
                    buttonyes,
                    R.string.cancel,
                    buttonno,
                    R.string.playtestcloudmsg
                )
            )
            // The yes and no actions are handed to other listener classes, each of which receives
            // the dialog.
            buttonyes.setOnClickListener(KitchenUserActivityClickListener(dialog, activity, 29))
            buttonno.setOnClickListener(GuiUtilClickListener(dialog, 15))
            dialog.show()
            false
        }
    }
}
