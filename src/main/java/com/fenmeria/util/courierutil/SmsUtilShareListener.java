/*
 * Finishes a courier message for SmsUtil's WhatsApp and device-SMS options once DynamicLinkUtil
 * returns the shortened courier link. The constructor captures the customer, order, total, payment
 * and store texts. onResult joins them with the link, using CRLF breaks for WhatsApp and plain
 * newlines for SMS, and opens the matching app through an intent. Unlike SmsUtilResultListener, it
 * needs no owner object and runs no verification or count checks, so nothing is counted or
 * persisted here.
 */
package com.fenmeria.util.courierutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.Toast;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.User;
import com.fenmeria.util.DynamicLinkUtil;
import com.fenmeria.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// variant 0: WhatsApp message, other: device SMS
public final class SmsUtilShareListener implements DynamicLinkUtil.OnResultListener {
    public final Activity activity;
    public final User user;
    public final String customerNameStr;
    public final String orderCustomerPhone;
    public final String orderCustomerAddress;
    public final StringBuilder msgOrderStr;
    public final String orderTotalstr;
    public final StringBuilder orderPaymentBuff;
    public final String storeNameStr;
    /**
     * 0 selects WhatsApp; every other value selects the device SMS path.
     */
    public final int variant;

    public SmsUtilShareListener(User user, String customerNameStr, String orderCustomerPhone, String orderCustomerAddress, StringBuilder msgOrderStr, String orderTotalstr, StringBuilder orderPaymentBuff, String storeNameStr, Activity activity, int variant) {
        this.variant = variant;
        this.user = user;
        this.customerNameStr = customerNameStr;
        this.orderCustomerPhone = orderCustomerPhone;
        this.orderCustomerAddress = orderCustomerAddress;
        this.msgOrderStr = msgOrderStr;
        this.orderTotalstr = orderTotalstr;
        this.orderPaymentBuff = orderPaymentBuff;
        this.storeNameStr = storeNameStr;
        this.activity = activity;
    }

    @Override
    public final void onResult(String string) {
        switch (variant) {
            case 0: {
                String smsBody;
                StringBuilder smsBodyBuff = new StringBuilder();
                if (AppData.useOrderContentCourierSMS) {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",").append("\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(this.customerNameStr).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\r\n\r\n\r\n").append(this.msgOrderStr).append("\r\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\r\n\r\n").append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\r\n");
                    smsBody = smsBodyBuff.append(string).append("\r\n\r\n").append(storeNameStr).toString();
                } else {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(user.getUsername()).append(",\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(customerNameStr).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(orderCustomerPhone).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(orderCustomerAddress);
                    smsBodyBuff.append("\r\n").append(orderTotalstr).append(orderPaymentBuff).append("\r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\r\n").append(string);
                    smsBody = smsBodyBuff.append("\r\n\r\n").append(storeNameStr).toString();
                }

                Intent intent = new Intent("android.intent.action.VIEW");

                // An encoding failure is recorded through SmsUtil's shared logger under the
                // "sendSMSCourier" tag. startActivity sits outside the try block and runs either
                // way.
                try {
                    // The body is percent-encoded as UTF-8. The number is written as plus, country
                    // code and phone, the same shape the device path uses.
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+" + user.getCountry_code() + user.getPhone() + "&text=" + URLEncoder.encode(smsBody, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    String errorMessage = Util.getErrorMsg(e);
                    SmsUtil.logger.recordException("sendSMSCourier", errorMessage, e);
                }

                activity.startActivity(intent);
                break;
            }
            default: {
                StringBuilder smsBodyBuff = new StringBuilder();
                String smsBody;
                if (AppData.useOrderContentCourierSMS) {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(user.getUsername()).append(",\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(customerNameStr).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(orderCustomerPhone).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(orderCustomerAddress);
                    smsBodyBuff.append("\n\n\n").append(msgOrderStr).append("\n").append(orderTotalstr).append(orderPaymentBuff).append("\n\n").append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\n");
                    smsBody = smsBodyBuff.append(string).append("\n\n").append(storeNameStr).toString();
                } else {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(user.getUsername()).append(",\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(customerNameStr).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(orderCustomerPhone).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(orderCustomerAddress);
                    smsBodyBuff.append("\n").append(orderTotalstr).append(orderPaymentBuff).append("\n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\n").append(string);
                    smsBody = smsBodyBuff.append("\n\n").append(storeNameStr).toString();
                }
                Activity smsActivity = activity;
                // Without AppData.issupportsms, only a toast is shown and no intent is built.
                if (AppData.issupportsms) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        // The number goes through Uri.encode for the smsto: address, while the
                        // address extra holds it as plain text.
                        sendIntent.setData(Uri.parse("smsto:" + Uri.encode("+" + user.getCountry_code() + user.getPhone())));
                        sendIntent.putExtra("address", "+" + user.getCountry_code() + user.getPhone());
                        sendIntent.putExtra("sms_body", smsBody);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                        // Restricts the intent to the default SMS package when the platform
                        // reports one; with null, the intent stays open to any matching app.
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(smsActivity);
                        if (defaultSmsPackageName != null) {
                            sendIntent.setPackage(defaultSmsPackageName);
                        }

                        smsActivity.startActivity(sendIntent);
                    } catch (Exception e) {
                        CharSequence toastMsg = LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError);
                        Toast errorToast = Toast.makeText(smsActivity, toastMsg, Toast.LENGTH_SHORT);
                        errorToast.show();
                    }
                } else {
                    CharSequence toastMsg = LoginActivity.getStringResources().getString(R.string.nosupportsms);
                    Toast noSupportToast = Toast.makeText(smsActivity, toastMsg, Toast.LENGTH_SHORT);
                    noSupportToast.show();
                }
                break;
            }
        }
    }
}
