/*
 * Shows a weight read from a scale in a dialog and, on confirm, hands that weight to the
 * quick-order screen. Creating the dialog registers the fragment in AppData.mScaleObserver, so
 * scale text arrives through onDataChanged until onDestroy unregisters it. Each valid reading is
 * stored in weight, and a ScaleDialogRunnable posted to the UI thread rewrites the message view.
 * The weight survives recreation through the saved-state bundle, and onViewCreated rebuilds the
 * same message from it.
 */
package com.fenmeria.util.scale

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.quickorder.QuickOrderScaleListener
import com.fenmeria.cashObserver.ScaleObserver
import com.fenmeria.model.AppData
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.squareup.picasso.ScaleSerialConnection
import java.util.regex.Pattern

class ScaleDialog : DialogFragment(), ScaleObserver {
    var listener: QuickOrderScaleListener? = null
    /**
     * Set in onCreateDialog, and both ScaleDialogRunnable and onViewCreated write the weight and
     * price text into it, so as a lateinit it must not be read before onCreateDialog has run.
     */
    lateinit var mTime: TextView
    /**
     * Last reading that matched the d.ddd pattern, for example "0.250"; it stays null until one
     * arrives and is read by the confirm button and by ScaleDialogRunnable.
     */
    var weight: String? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The connection is constructed with the activity, and no reference to it is kept here.
        ScaleSerialConnection(requireActivity())
        // Registration happens on each onCreateDialog call and is undone in onDestroy.
        AppData.mScaleObserver.add(this)
        val builder = AlertDialog.Builder(activity)
        var inflater: LayoutInflater?;
        inflater=layoutInflater;
        val container: View?

        if(ScreenOrientationManager.isScreenSetForTablet) container =inflater!!.inflate(R.layout.dialog_scale_big,null)
        else container= inflater!!.inflate(R.layout.dialog_scale,null)
        // Whichever layout the tablet check picked must contain txtMessage, confirm_button and
        // cancel_button.
        mTime = container!!.findViewById<TextView>(R.id.txtMessage)
        val confirmButton = container.findViewById<Button>(R.id.confirm_button)
        val cancelButton = container.findViewById<Button>(R.id.cancel_button)
        confirmButton.setText(LoginActivity.getStringResources().getString(R.string.confirm))
        cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
        confirmButton.setOnClickListener {

            // The listener and weight are copied to locals so the checks below work on one
            // consistent pair of values.
            val currentListener = listener
            if (currentListener != null) {
                val currentWeight = weight
                val fragment = currentListener.getFragment()
                // scaleamount is assigned even before any reading arrives; it then becomes null
                // and the button text is left unchanged.
                fragment.scaleamount = currentWeight
                if (currentWeight != null) {
                    fragment.btnSpecial.setText(currentWeight)
                    // a zero reading is shown but not applied
                    if (fragment.scaleamount != "0") {
                        // Fires btnSpecial's own click handler after the weight is already in
                        // scaleamount and on the button.
                        fragment.btnSpecial.callOnClick()
                    }
                }
            }
            // The dismiss runs whether or not a listener was set.
            dialog!!.dismiss()
        }
        cancelButton.setOnClickListener { dialog!!.dismiss() }
        builder.setView(container)
        return builder.create()
    }

    override fun onDataChanged(newData: String?) {

        // Shorter input is ignored; a line such as "ST,GS  0.250kg" passes this check.
        if (newData != null && newData.length >= 5) {
            // Keeps only digits and dots, so the example becomes "0.250".
            var realData = newData.replace("""[^\d.]""".toRegex(), "")
            if (realData.length >= 5) {
                // Only the first five kept characters count, so "01.2345" becomes "01.23".
                realData = realData.substring(0, 5)
            }
            if (realData.replace(" ", "").length == 5) {
                // The pattern is one digit, a dot, then three digits: "0.250" matches and is
                // stored, while "01.23" fails and that reading is dropped.
                val p = Pattern.compile("\\d{1}\\.\\d{3}")
                val m = p.matcher(realData)
                if (m.matches()) {
                    weight = realData
                    // requireActivity throws when the fragment is not attached, so a reading that
                    // arrives then updates weight but not the view.
                    if (isAdded) {
                        requireActivity().runOnUiThread(ScaleDialogRunnable(this))
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onViewCreated.
        outState.putString("WEIGHT", weight)
    }

    override fun onDestroy() {
        // Stops the observer list from calling this fragment after it is destroyed.
        AppData.mScaleObserver.remove(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // The restored value must parse as a number for the message below.
            weight = savedInstanceState.getString("WEIGHT")
            var message = LoginActivity.getStringResources().getString(
                R.string.totalwieght
            ) + " :\n"
            message = message + Util.FormatDecimal(weight!!.toDouble()) + " KG "
            var messages = LoginActivity.getStringResources().getString(
                R.string.TotalPrice
            ) + " \n"
            messages = messages + Util.formatPriceWithCurrencySymbol(
                AppData.currentSelectedProductPrice * weight!!.toDouble()
            )
            // For example, a weight of "0.250" and a price of 12.0 give a price line with the
            // formatted 3.0, appended only when the price is above zero, as in
            // ScaleDialogRunnable.
            if (AppData.currentSelectedProductPrice > 0.0) {
                message += "\n$messages"
            }
            mTime.text = message
        }
    }

    companion object {
        /**
         * The connection-lost question of the change-table screen: check the connection again or
         * go on with quick orders (ChangeTableDialogClickListener 1 and 0). It stays until one is
         * chosen.
         */
        @JvmStatic
        fun showFiscalPrinterProblemDialog(context: android.content.Context, message: String, quickOrderText: String,
                                           fragment: com.fenmeria.activity.tableorders.ChangeTableFragment) {
            // Not cancelable, so back presses and outside taps leave it open; the retry label
            // comes from resources, while the caller passes the other label.
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, com.fenmeria.activity.tableorders.ChangeTableDialogClickListener(fragment, 1))
                .setNegativeButton(quickOrderText, com.fenmeria.activity.tableorders.ChangeTableDialogClickListener(fragment, 0))
                .show()
        }
    }
}
