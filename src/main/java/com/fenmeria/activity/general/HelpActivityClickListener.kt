/*
 * Handles clicks on the help activity's floating button and its contact dialog with one listener
 * class, where classId picks the action. Code 0 builds and shows the dialog and gives its mail,
 * phone and WhatsApp rows new listeners with codes 1 to 3. Those open an email composer, the
 * dialer or a WhatsApp web link. Each launch catches ActivityNotFoundException, shows a toast and
 * logs the message through the activity's logger. A classId outside 0 to 3 makes the click do
 * nothing.
 */
package com.fenmeria.activity.general

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Constants

class HelpActivityClickListener(private val activity: HelpActivity, private val classId: Int): View.OnClickListener {
    override fun onClick(view: View?) {

        // Each instance is tied to one action when it is built, so the same class serves both the
        // button and the dialog rows.
        if (classId == SHOW_DIALOG){
            val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_sub_help, null)
            dialogBuilder.setView(dialogView)

            val llClose = dialogView.findViewById<LinearLayout>(R.id.llcancelimg)
            val ivClose = dialogView.findViewById<ImageView>(R.id.cancelimg)

            val llMail = dialogView.findViewById<LinearLayout>(R.id.llmail)
            val txtMail = dialogView.findViewById<TextView>(R.id.txtmail)
            val llPhone = dialogView.findViewById<LinearLayout>(R.id.llphone)
            val llWhatsapp = dialogView.findViewById<LinearLayout>(R.id.llwhatsapp)
            // The shown address follows the flavour checks; if neither the REPOS nor the BUPOS
            // test matches, the TextView keeps the text it already had.
            if ("buposPlay".equals(Constants.FlavorType.REPOS.description,false) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                txtMail.text = "info@shop-one.example"
            } else if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                txtMail.text = "info@shop-two.example"
            }
            // Created before the listeners below so the close handlers can capture it and dismiss
            // it.
            val alertDialog = dialogBuilder.create()


            llClose.setOnClickListener {
                alertDialog.dismiss()
            }
            ivClose.setOnClickListener {
                alertDialog.dismiss()
            }
            // Each row gets its own listener holding the same activity, so every action below
            // starts from that activity and logs through it.
            llMail.setOnClickListener(HelpActivityClickListener(activity,SEND_MAIL))
            llPhone.setOnClickListener(HelpActivityClickListener(activity,CALL_PHONE))
            llWhatsapp.setOnClickListener(HelpActivityClickListener(activity,OPEN_WHATSAPP))
            alertDialog.show()
        }
        else if (classId == SEND_MAIL){
            val intentSubmitAppeal = Intent(Intent.ACTION_SENDTO)

            // ACTION_SENDTO with mailto: data limits the handlers to email apps, and the recipient
            // is supplied through EXTRA_EMAIL as an array.
            intentSubmitAppeal.data = Uri.parse("mailto:")
            if ("buposPlay".equals(Constants.FlavorType.REPOS.description,false) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop-one.example"))
            } else if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop-two.example"))
            } else {
                // Fallback recipient, used when neither flavour check matches.
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@company.example"))
            }

            // The subject is the same for every flavour and is read through LoginActivity's string
            // resources.
            intentSubmitAppeal.putExtra(Intent.EXTRA_SUBJECT,LoginActivity.getStringResources().getString(R.string.repossub))

            // When no app can take the intent, the user sees a long toast and the exception
            // message is logged at info level.
            try {
                activity.startActivity(intentSubmitAppeal)
            }catch (ex: ActivityNotFoundException){
                Toast.makeText(activity,LoginActivity.getStringResources().getString(R.string.noActivityFoundError),Toast.LENGTH_LONG).show()
                activity.log.info(ex.message)
            }
        }
        else if (classId == CALL_PHONE){
            try {
                val uri = Uri.parse("tel:" + "+90 555 000 00 00")

                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                val it = Intent(Intent.ACTION_DIAL, uri)

                activity.startActivity(it)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    activity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                activity.log.info(ex.message)

            }
        }
        else if (classId == OPEN_WHATSAPP){
            try {
                // A web URL opened with ACTION_VIEW, so whichever installed app claims the link
                // handles it.
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=+90 555 000 00 00")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        activity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                        Toast.LENGTH_LONG
                    ).show()
                activity.log.info(ex.message)

            }
        }

    }
    companion object {
        /**
         * Action codes for classId; HelpActivity passes 0 for its floating button, and the dialog
         * rows use 1 to 3.
         */
        private const val SHOW_DIALOG = 0
        private const val SEND_MAIL = 1
        private const val CALL_PHONE = 2
        private const val OPEN_WHATSAPP = 3
    }
}
