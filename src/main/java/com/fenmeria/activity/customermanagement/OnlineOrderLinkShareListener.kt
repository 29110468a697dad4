/*
 * Shares an online-order link once DynamicLinkUtil hands it to onResult. The text greets the
 * customer by name, adds the sms2 string, then the link after a line break. It is sent as plain
 * text with a subject through the system app chooser. Both kind branches run the same steps, so
 * the kind value changes nothing.
 */
package com.fenmeria.activity.customermanagement

import android.content.Intent

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Customer
import com.fenmeria.util.DynamicLinkUtil

/** Shares the created link through the system chooser. */
class OnlineOrderLinkShareListener(
    val customer: Customer,
    val activity: CustomerDetailActivity,
    val kind: Int
) : DynamicLinkUtil.OnResultListener {

    override fun onResult(link: String) {
        when (kind) {
            0 -> {
                val shareText = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\n" + link
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.SUBJECT", LoginActivity.getStringResources().getString(R.string.shareorderDetail))
                intent.putExtra("android.intent.extra.TEXT", shareText)
                // createChooser makes the system ask which app to use each time rather than using
                // a default. No catch wraps this call.
                activity.startActivity(Intent.createChooser(intent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
                // Logged after startActivity returns, so the line records that the chooser was
                // opened, not that anything was sent.
                activity.log.info("CustomerDetailActivity -> shareOnlineOrderAddress -> URL Created")
                return
            }
            else -> {
                val shareText = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\n" + link
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra("android.intent.extra.SUBJECT", LoginActivity.getStringResources().getString(R.string.shareorderDetail))
                intent.putExtra("android.intent.extra.TEXT", shareText)
                activity.startActivity(Intent.createChooser(intent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
                activity.log.info("CustomerDetailActivity -> shareOnlineOrderAddress -> URL Created")
                return
            }
        }
    }
}
