/*
 * Finishes a courier notification once a shortened link comes back. onResult assembles the message
 * from the pieces captured in the constructor plus the link, then delivers it according to
 * variant. Variants 0 and 1 build the same text and run the same checks (verification, message
 * count, country code) before starting AsyncTaskNetGSM; they differ only in the owner type they
 * cast to. Variant 2 opens a WhatsApp chat, and any other value opens the device SMS app. The
 * owner must be an SmsUtil for variant 0 and a QuickOrderInteractor otherwise, or the cast in
 * onResult throws ClassCastException.
 */
package com.fenmeria.util.courierutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.Toast;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.util.DynamicLinkUtil;
import com.fenmeria.util.GuiUtil;

import java.net.URLEncoder;
import java.util.Objects;

// variant 0: NetGSM for SmsUtil; 1: NetGSM, 2: WhatsApp, other: device SMS for QuickOrderInteractor
public final class SmsUtilResultListener implements DynamicLinkUtil.OnResultListener {
    public final Activity activity;
    public final User user;
    public final String customerNameStr;
    public final String orderCustomerPhone;
    public final String orderCustomerAddress;
    /**
     * Kept as the builders the caller filled. They are read only when onResult runs.
     */
    public final StringBuilder msgOrderStr;
    public final String orderTotalstr;
    public final StringBuilder orderPaymentBuff;
    public final String storeNameStr;
    /**
     * Chooses the delivery path in onResult. Every value other than 0, 1 and 2 takes the default
     * branch.
     */
    public final int variant;
    /**
     * Typed as Object because it holds either an SmsUtil or a QuickOrderInteractor, depending on
     * variant. Its settingsService stores the message count, and for the interactor,
     * sendCommonException receives delivery errors.
     */
    public final Object owner;

    public SmsUtilResultListener(Object owner, User user, String customerNameStr, String orderCustomerPhone, String orderCustomerAddress, StringBuilder msgOrderStr, String orderTotalstr, StringBuilder orderPaymentBuff, String storeNameStr, Activity activity, int variant) {
        this.variant = variant;
        this.owner = owner;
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
            // In this branch and in case 1, line breaks are written as the two characters
            // backslash and n, not as newline characters. The WhatsApp and device branches use
            // CRLF and newline instead.
            case 0: {
                SmsUtil smsUtil = (SmsUtil) this.owner;
                String smsBody;
                StringBuilder smsBodyBuff = new StringBuilder();
                // With order content on, the item lines sit between the address and the total;
                // with it off, only the total and payment line follow the address. Here the
                // customer name follows its label after a space, while the content-off form
                // appends it directly.
                if (AppData.useOrderContentCourierSMS) {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",").append("\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(" ").append(this.customerNameStr);
                    smsBodyBuff.append("\\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\\n\\n\\n").append(this.msgOrderStr).append("\\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\\n\\n").append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\\n");
                    smsBody = smsBodyBuff.append(string).append("\\n\\n").append(storeNameStr).toString();
                } else {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(this.customerNameStr).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(":  ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\\n").append(string);
                    smsBody = smsBodyBuff.append("\\n\\n").append(storeNameStr).toString();
                }
                Activity activity = this.activity;
                // The checks run in order, and the first one that fails shows an alert and stops.
                // The cash register must be SMS-verified, the count must not exceed SMS_LIMIT, and
                // the courier's country code must equal "90".
                if (!AppData.isCashRegisterSMSVerified) {
                    GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.settingsalertsms3)));
                } else if (AppData.smsCount > AppData.SMS_LIMIT) {
                    // The alert text depends only on whether a flavor description equals the fixed
                    // literal. The country-code branch below uses the same test to pick its alert.
                    if (Objects.equals("buposPlay", Constants.FlavorType.BUPOS.getDescription()) || Objects.equals("buposPlay", Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.smscounterrormarketpos)));
                    } else {
                        GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.smscounterror)));
                    }
                } else {
                    if (!user.getCountry_code().equals("90")) {
                        if (Objects.equals("buposPlay", Constants.FlavorType.BUPOS.getDescription()) || Objects.equals("buposPlay", Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                            GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.netgsmerrormarketpos)));
                        } else {
                            GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.netgsmerror)));
                        }
                    } else {
                        // The count is raised and saved before the task starts. It therefore grows
                        // for every task started, whatever that task's outcome.
                        ++AppData.smsCount;
                        smsUtil.settingsService.insertOrUpdate("CASH_REGISTER_SMS_COUNT ", String.valueOf(AppData.smsCount));
                        // The courier's phone is passed without the country code, together with
                        // the escaped body built above.
                        com.fenmeria.model.SmsUtil.AsyncTaskNetGSM asyncNetGSM = new com.fenmeria.model.SmsUtil.AsyncTaskNetGSM(smsBody, user.getPhone(), activity);
                        asyncNetGSM.execute();
                    }
                }
                break;
            }
            // Same text and checks as case 0. Here the owner is a QuickOrderInteractor, and its
            // settingsService stores the count.
            case 1: {
                QuickOrderInteractor interactor = (QuickOrderInteractor) this.owner;
                String smsBody;
                StringBuilder smsBodyBuff = new StringBuilder();
                if (AppData.useOrderContentCourierSMS) {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",").append("\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(" ").append(this.customerNameStr);
                    smsBodyBuff.append("\\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\\n\\n\\n").append(this.msgOrderStr).append("\\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\\n\\n").append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\\n");
                    smsBody = smsBodyBuff.append(string).append("\\n\\n").append(storeNameStr).toString();
                } else {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(this.customerNameStr).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(":  ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\\n\\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\\n").append(string);
                    smsBody = smsBodyBuff.append("\\n\\n").append(storeNameStr).toString();
                }
                Activity activity = this.activity;
                if (!AppData.isCashRegisterSMSVerified) {
                    GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.settingsalertsms3)));
                } else if (AppData.smsCount > AppData.SMS_LIMIT) {
                    if (Objects.equals("buposPlay", Constants.FlavorType.BUPOS.getDescription()) || Objects.equals("buposPlay", Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.smscounterrormarketpos)));
                    } else {
                        GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.smscounterror)));
                    }
                } else {
                    if (!user.getCountry_code().equals("90")) {
                        if (Objects.equals("buposPlay", Constants.FlavorType.BUPOS.getDescription()) || Objects.equals("buposPlay", Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                            GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.netgsmerrormarketpos)));
                        } else {
                            GuiUtil.showAlert(activity, (LoginActivity.getStringResources().getString(R.string.netgsmerror)));
                        }
                    } else {
                        ++AppData.smsCount;
                        interactor.settingsService.insertOrUpdate("CASH_REGISTER_SMS_COUNT ", String.valueOf(AppData.smsCount));
                        com.fenmeria.model.SmsUtil.AsyncTaskNetGSM asyncNetGSM = new com.fenmeria.model.SmsUtil.AsyncTaskNetGSM(smsBody, user.getPhone(), activity);
                        asyncNetGSM.execute();
                    }
                }
                break;
            }
            // No verification or count checks apply here. The body uses CRLF breaks and is sent by
            // opening a WhatsApp send address built from plus, country code and phone.
            case 2: {
                QuickOrderInteractor interactor = (QuickOrderInteractor) this.owner;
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
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(this.customerNameStr).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\r\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\r\n\r\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\r\n").append(string);
                    smsBody = smsBodyBuff.append("\r\n\r\n").append(storeNameStr).toString();
                }

                Intent intent = new Intent("android.intent.action.VIEW");

                // If UTF-8 encoding throws, the error goes to the interactor's
                // sendCommonException. startActivity sits outside the try block, so it runs either
                // way.
                try {
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+" + this.user.getCountry_code() + this.user.getPhone() + "&text=" + URLEncoder.encode(smsBody, "UTF-8")));
                } catch (Exception e) {
                    interactor.sendCommonException(e);
                }

                this.activity.startActivity(intent);
                break;
            }
            // Any variant other than 0, 1 and 2 lands here. It uses plain newline breaks and
            // requires AppData.issupportsms; otherwise it only shows a toast.
            default: {
                QuickOrderInteractor interactor = (QuickOrderInteractor) this.owner;
                String smsBody;
                StringBuilder smsBodyBuff = new StringBuilder();
                if (AppData.useOrderContentCourierSMS) {
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.pocketOrdermsg1)).append(" ").append(this.user.getUsername()).append(",").append("\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.customername)).append(this.customerNameStr).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.Phone)).append(this.orderCustomerPhone).append(" \n\n");
                    smsBodyBuff.append(LoginActivity.getStringResources().getString(R.string.addressSelected)).append(": ").append(this.orderCustomerAddress);
                    smsBodyBuff.append("\n\n\n").append(this.msgOrderStr).append("\n").append(this.orderTotalstr).append(this.orderPaymentBuff).append("\n\n").append(LoginActivity.getStringResources().getString(R.string.onlinecourieraddress)).append("\n");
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
                Activity activity = this.activity;
                if (AppData.issupportsms) {
                    try {
                        // Uses ACTION_SENDTO with an smsto: number plus "address", "sms_body" and
                        // standard text extras. The intent is pinned to the default SMS app when
                        // the platform reports one; otherwise the system picks the handler.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // The number goes through Uri.encode for the smsto: address, while the
                        // address extra holds the same plus, country code and phone unencoded.
                        intent.setData(Uri.parse("smsto:" + Uri.encode("+" + user.getCountry_code() + user.getPhone())));
                        intent.putExtra("address", "+" + user.getCountry_code() + user.getPhone());
                        intent.putExtra("sms_body", smsBody);
                        intent.putExtra(Intent.EXTRA_TEXT, smsBody);
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                        if (defaultSmsPackageName != null) {
                            intent.setPackage(defaultSmsPackageName);
                        }

                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // If the SMS app fails to start, a short toast is shown and the exception
                        // is also reported through the interactor.
                        CharSequence toastMsg = (LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError));
                        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();

                        interactor.sendCommonException(e);
                    }
                } else {
                    CharSequence toastMsg = (LoginActivity.getStringResources().getString(R.string.nosupportsms));
                    Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
