/*
 * Turns a finished online-order link into a message for one phone number. When DynamicLinkUtil
 * reports the link through onResult, kinds 0 and 1 build a text with the customer's name, the
 * link, the restaurant name and the restaurant's phone number, and hand it to
 * SmsUtil.AsyncTaskNetGSM. Every other kind builds a shorter text and opens it in WhatsApp. The
 * number used is the phone argument, not the customer's phone field.
 */
package com.fenmeria.activity.customermanagement

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Customer
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.SmsUtil
import com.fenmeria.util.DynamicLinkUtil

import java.net.URLEncoder

/** Sends the created link by SMS (kinds 0 and 1) or by WhatsApp (other kinds) to the given phone number. */
class OnlineOrderLinkMessageSender(
    val customer: Customer,
    val data: RestaurantData,
    val activity: CustomerDetailActivity,
    val phone: String,
    val kind: Int
) : DynamicLinkUtil.OnResultListener {

    /**
     * Takes the same fields with phone and activity in the other order and only forwards to the
     * primary constructor.
     */
    constructor(customer: Customer, data: RestaurantData, phone: String, activity: CustomerDetailActivity, kind: Int) :
        this(customer, data, activity, phone, kind)

    override fun onResult(link: String) {
        when (kind) {
            0 -> {
                // Inside this Kotlin string each "\\n" is a backslash followed by the letter n,
                // not a line break, so those two characters are what SmsUtil receives.
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\\n" + link + "\\n " + data.name +
                    "\\n " + LoginActivity.getStringResources().getString(R.string.smsinfo) + " " + data.phoneNumber
                activity.log.info("CustomerDetailActivity -> sendOnlineOrderSms -> AsyncTaskNetGSM")
                // The log line is written before the send starts, so it appears even if sending
                // later fails.
                SmsUtil.AsyncTaskNetGSM(message, phone, activity).execute()
                return
            }
            1 -> {
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\\n" + link + "\\n " + data.name +
                    "\\n " + LoginActivity.getStringResources().getString(R.string.smsinfo) + " " + data.phoneNumber
                activity.log.info("CustomerDetailActivity -> sendOnlineOrderSms -> AsyncTaskNetGSM")
                SmsUtil.AsyncTaskNetGSM(message, phone, activity).execute()
                return
            }
            2 -> {
                // Here \r\n gives real line breaks, and the restaurant phone number is left out.
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\r\n" + link + "\r\n " + data.name
                val intent = Intent("android.intent.action.VIEW")
                // URLEncoder with UTF-8 turns spaces into plus signs and line breaks into %0D%0A.
                // The number gets a literal plus sign: countryCode 44 with phone 7000000000 gives
                // phone=+447000000000.
                intent.data = Uri.parse("http://api.whatsapp.com/send?phone=+" + customer.countryCode + phone +
                    "&text=" + URLEncoder.encode(message, "UTF-8"))
                // Limits the intent to the WhatsApp package. If WhatsApp is not installed,
                // startActivity throws and the catch shows noActivityFoundError instead of
                // crashing.
                intent.setPackage("com.whatsapp")
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
                }
                return
            }
            else -> {
                val message = LoginActivity.getStringResources().getString(R.string.sms1) + " " + customer.name + ", " +
                    LoginActivity.getStringResources().getString(R.string.sms2) + "..\r\n" + link + "\r\n " + data.name
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse("http://api.whatsapp.com/send?phone=+" + customer.countryCode + phone +
                    "&text=" + URLEncoder.encode(message, "UTF-8"))
                intent.setPackage("com.whatsapp")
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
                }
                return
            }
        }
    }
}
