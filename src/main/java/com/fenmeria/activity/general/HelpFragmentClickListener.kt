/*
 * Handles clicks on the help fragment's floating button and contact dialog, with classId choosing
 * the action. Code 0 builds and shows the dialog and gives its mail, phone and WhatsApp rows new
 * listeners with codes 1 to 3. Those launch an email composer, the dialer or a WhatsApp web link
 * from the fragment. Unlike the activity version, the mail subject depends on the flavour. Every
 * launch catches ActivityNotFoundException, shows a toast and logs through the fragment's logger.
 * A classId outside 0 to 3 makes the click do nothing.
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

class HelpFragmentClickListener(private val fragment: HelpFragment, private val classId: Int): View.OnClickListener {
    override fun onClick(view: View?) {

        if (classId == SHOW_DIALOG){
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the click arrives.
            val dialogBuilder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
            val inflater = fragment.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_sub_help, null)
            dialogBuilder.setView(dialogView)

            val llClose = dialogView.findViewById<LinearLayout>(R.id.llcancelimg)
            val ivClose = dialogView.findViewById<ImageView>(R.id.cancelimg)

            val llMail = dialogView.findViewById<LinearLayout>(R.id.llmail)
            val txtMail = dialogView.findViewById<TextView>(R.id.txtmail)
            val llPhone = dialogView.findViewById<LinearLayout>(R.id.llphone)
            val llWhatsapp = dialogView.findViewById<LinearLayout>(R.id.llwhatsapp)
            // The shown address follows the flavour checks; when neither matches, the TextView
            // keeps its existing text.
            if ("buposPlay".equals(Constants.FlavorType.REPOS.description,false) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                txtMail.text = "info@shop-one.example"
            } else if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                txtMail.text = "info@shop-two.example"
            }
            // Built before the close listeners so their lambdas can capture it and dismiss it.
            val alertDialog = dialogBuilder.create()


            llClose.setOnClickListener {
                alertDialog.dismiss()
            }
            ivClose.setOnClickListener {
                alertDialog.dismiss()
            }
            // The same fragment is passed on, so each row's action starts its intent from this
            // fragment and logs through it.
            llMail.setOnClickListener(HelpFragmentClickListener(this.fragment,SEND_MAIL))
            llPhone.setOnClickListener(HelpFragmentClickListener(this.fragment,CALL_PHONE))
            llWhatsapp.setOnClickListener(HelpFragmentClickListener(this.fragment,OPEN_WHATSAPP))
            alertDialog.show()
        }
        else if (classId == SEND_MAIL){
            val intentSubmitAppeal = Intent(Intent.ACTION_SENDTO)

            // ACTION_SENDTO with mailto: data restricts the handlers to email apps; the recipient
            // goes in EXTRA_EMAIL as an array.
            intentSubmitAppeal.data = Uri.parse("mailto:")
            // Recipient and subject both follow the flavour: the first two branches prefix the
            // needHelp string with a product name, while the fallback uses the string alone.
            if ("buposPlay".equals(Constants.FlavorType.REPOS.description,false) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop-one.example"))
                intentSubmitAppeal.putExtra(Intent.EXTRA_SUBJECT,"RePos "+LoginActivity.getStringResources().getString(R.string.needHelp))
            } else if ("buposPlay".equals(Constants.FlavorType.BUPOS.description,false) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop-two.example"))
                intentSubmitAppeal.putExtra(Intent.EXTRA_SUBJECT,"MarketPos "+LoginActivity.getStringResources().getString(R.string.needHelp))
            } else {
                intentSubmitAppeal.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@company.example"))
                intentSubmitAppeal.putExtra(Intent.EXTRA_SUBJECT,LoginActivity.getStringResources().getString(R.string.needHelp))
            }


            try {
                // Started through the fragment; if no app handles the intent, the catch below
                // shows a long toast and logs the message.
                fragment.startActivity(intentSubmitAppeal)
            }catch (ex: ActivityNotFoundException){
                Toast.makeText(fragment.requireContext(), LoginActivity.getStringResources().getString(R.string.noActivityFoundError),Toast.LENGTH_LONG).show()
                fragment.log.info(ex.message)
            }
        }
        else if (classId == CALL_PHONE){
            try {
                val uri = Uri.parse("tel:" + "+90 555 000 00 00")

                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed
                // without the user.
                val it = Intent(Intent.ACTION_DIAL, uri)

                fragment.startActivity(it)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    fragment.requireContext(), LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                fragment.log.info(ex.message)

            }
        }
        else if (classId == OPEN_WHATSAPP){
            try {
                // A web URL opened with ACTION_VIEW, so whichever installed app claims the link
                // handles it.
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=+90 555 000 00 00")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                fragment.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    fragment.requireContext(), LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                fragment.log.info(ex.message)

            }
        }

    }
    companion object {
        /**
         * Action codes for classId; HelpFragment passes 0 for its floating button, and the dialog
         * rows use 1 to 3.
         */
        private const val SHOW_DIALOG = 0
        private const val SEND_MAIL = 1
        private const val CALL_PHONE = 2
        private const val OPEN_WHATSAPP = 3
    }
}
