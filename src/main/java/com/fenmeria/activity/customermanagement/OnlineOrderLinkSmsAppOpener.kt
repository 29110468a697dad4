/*
 * Opens an SMS composer with an online-order link once DynamicLinkUtil delivers it to onResult.
 * The message holds the customer's name, the link and the restaurant name. It goes out as a SEND
 * intent addressed to the customer's stored number and pinned to the default SMS app when one is
 * set. Both kind branches do the same, so kind has no effect.
 */
package com.fenmeria.activity.customermanagement

import android.content.Intent
import android.provider.Telephony
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Customer
import com.fenmeria.model.RestaurantData
import com.fenmeria.util.DynamicLinkUtil

/** Opens the default SMS app with the created link addressed to the customer. */
class OnlineOrderLinkSmsAppOpener(
    val customer: Customer,
    val data: RestaurantData,
    val activity: CustomerDetailActivity,
    val kind: Int
) : DynamicLinkUtil.OnResultListener {

    override fun onResult(link: String) {
        when (kind) {
            0 -> {
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\n" + link + "\n " + data.name
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                // The same text is put both as EXTRA_TEXT and as sms_body, so a receiving app that
                // reads either key gets the message.
                intent.putExtra("android.intent.extra.TEXT", message)
                // Built from the customer's own fields, not a passed number: countryCode 44 with
                // phone 7000000000 gives +447000000000.
                intent.putExtra("address", "+" + customer.countryCode + customer.phone)
                intent.putExtra("sms_body", message)
                val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
                // getDefaultSmsPackage returns null when no default SMS app is set. The intent
                // then stays unpinned, and any app handling plain-text SEND may resolve it.
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage)
                }
                // If startActivity fails, for example when no app takes the intent, the catch
                // shows nosupportsms instead of crashing.
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.nosupportsms), Toast.LENGTH_SHORT).show()
                }
                return
            }
            else -> {
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\n" + link + "\n " + data.name
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.TEXT", message)
                intent.putExtra("address", "+" + customer.countryCode + customer.phone)
                intent.putExtra("sms_body", message)
                val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity)
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage)
                }
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.nosupportsms), Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }
}
