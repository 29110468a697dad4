package com.fenmeria.activity.onlineorders

import android.content.Intent
import android.net.Uri
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityHelper
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.SmsUtil
import com.fenmeria.util.DynamicLinkUtil
import java.net.URLEncoder

/**
 * Receives the order link made when an online order is accepted and tells the customer: 0 through
 * the SMS gateway (NetGSM), 1 through WhatsApp, 2 through the device's SMS app.
 */
class OnlineOrdersShortLinkListener(
    private val fragment: OnlineOrdersFragment,
    private val customerHistory: CustomerHistory?,
    private val restaurantData: RestaurantData?,
    private val phone: String?,
    private val classId: Int
) : DynamicLinkUtil.OnResultListener {
    override fun onResult(shortLink: String) {
        val activity = fragment.activity ?: return
        val message = LoginActivity.getStringResources().getString(R.string.onlineorders_accepted_sms) + " " + shortLink +
                "\n" + (restaurantData?.name ?: "")
        val countryCode = customerHistory?.countryCode ?: ""
        try {
            when (classId) {
                0 -> SmsUtil.AsyncTaskNetGSM(message, phone, activity).execute()
                1 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("http://api.whatsapp.com/send?phone=+" + countryCode + phone + "&text=" + URLEncoder.encode(message, "UTF-8"))
                    activity.startActivity(intent)
                }
                else -> {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("smsto:+$countryCode$phone")
                    intent.putExtra("sms_body", message)
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            LoginActivityHelper.showMessageWithDuration(R.string.pocketOrdermsgError, activity, 0)
        }
    }
}
