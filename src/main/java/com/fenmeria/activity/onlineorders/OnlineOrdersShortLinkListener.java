/*
 * Once the order page's short link is ready, builds the accepted-order message and delivers it to
 * the customer's phone in the way kind picks. All inputs are fixed at construction, so each
 * listener serves exactly one message.
 */
package com.fenmeria.activity.onlineorders;

import android.content.Intent;
import android.net.Uri;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.model.SmsUtil;
import com.fenmeria.util.DynamicLinkUtil;

import java.net.URLEncoder;

/**
 * Tells the customer of an accepted online order where to follow it, once the short link of the
 * order page is made. kind 0 sends an SMS through NetGSM, 1 opens WhatsApp, any other value the
 * device's SMS app.
 */
public final class OnlineOrdersShortLinkListener implements DynamicLinkUtil.OnResultListener {

    public final OnlineOrdersFragment fragment;
    public final CustomerHistory customerHistory;
    public final RestaurantData data;
    public final String phone;
    public final int kind;

    public OnlineOrdersShortLinkListener(OnlineOrdersFragment fragment, CustomerHistory customerHistory, RestaurantData data, String phone, int kind) {
        this.fragment = fragment;
        this.customerHistory = customerHistory;
        this.data = data;
        this.phone = phone;
        this.kind = kind;
    }

    @Override
    public void onResult(String shortLink) {
        // A missing restaurant or name gives an empty store name, so the message ends after the
        // blank line instead of showing "null".
        String storeName = data != null && data.getName() != null ? data.getName() : "";
        // Message layout: accepted text, newline, link, blank line, store name.
        String message = LoginActivity.getStringResources().getString(R.string.onlineorders_accepted_sms)
                + "\n" + shortLink + "\n\n" + storeName;
        switch (kind) {
            case 0:
                new SmsUtil.AsyncTaskNetGSM(message, phone, fragment.requireActivity()).execute();
                break;
            case 1:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The text is URL-encoded as UTF-8 so that spaces and newlines survive in the
                    // query. The number is "+" then the country code then the phone, e.g. code 90
                    // and phone 5551234567 give phone=+905551234567.
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+" + customerHistory.getCountryCode() + phone
                            + "&text=" + URLEncoder.encode(message, "UTF-8")));
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    OnlineOrdersFragment.log.error("OnlineOrdersShortLinkListener whatsapp error. " + e.getMessage());
                }
                break;
            default:
                // A fragment no longer attached to its activity cannot start one, so nothing is
                // sent in that case.
                if (!fragment.isAdded()) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phone));
                // The "sms_body" extra prefills the text in the SMS app; the user still sends it.
                intent.putExtra("sms_body", message);
                fragment.startActivity(intent);
                break;
        }
    }
}
