/*
 * Runs one of several actions against a PaymentFragment, chosen by classId. Case 0 builds and
 * sends a card payment. It picks the amount from the open debt, a package refresh or a new
 * purchase, and stores a fresh transaction code in AppData and in settings. For refresh and
 * purchase it also saves a pending payment record. It then posts JSON to the 3D Secure or the
 * direct endpoint, according to is3D. Case 0 reads the card fields, is3D, paymentAction, debtModel
 * and paymentPackageSelected from the fragment, so these must be set before it runs. The other
 * cases only show a toast on the UI thread; case 0 posts a new instance with case 2 or 3 there
 * when it ends.
 */
package com.fenmeria.activity.market;

import android.widget.Toast;

import com.bupos.R;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.FirebaseModelPayment;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.FirebaseUtil;
import com.fenmeria.util.MokaJavaLib;
import com.fenmeria.util.MokaJavaLib$ApiResponse3D;
import com.fenmeria.util.MokaJavaLib$ApiResponseDirect;
import com.fenmeria.util.MokaJavaLib$PaymentDealerAuthentication;
import com.fenmeria.util.MokaJavaLib$PaymentDealerRequest;
import com.fenmeria.util.MokaJavaLib$Values;
import com.fenmeria.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * classId selects the branch in run, and fragment is the screen whose state that branch reads and
 * writes.
 */
public final class PaymentFragment$$ExternalSyntheticLambda6 implements Runnable {
    public final int classId;
    public final PaymentFragment fragment;

    public PaymentFragment$$ExternalSyntheticLambda6(PaymentFragment paymentFragment, int i) {
        this.classId = i;
        this.fragment = paymentFragment;
    }

    @Override
    public final void run() {
        PaymentFragment paymentFragment = this.fragment;
        switch (this.classId) {
            case 0: {
                try {
                    // Waits one second before building the request; an interrupt is only logged
                    // and the payment still goes ahead.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    PaymentFragment.logger.recordException("startPayment", Util.getErrorMsg(e), e);
                }
                // Country code TR is charged in TL and every other country in USD; countryCode
                // must be non-null, as equals is called on it.
                String currency = !AppData.countryCode.equals("TR") ? "USD" : "TL";
                MokaJavaLib$PaymentDealerAuthentication authentication = new MokaJavaLib$PaymentDealerAuthentication(
                        "YOUR_DEALER_CODE", "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
                // Stays empty if the HTTP call throws, and the parse step after the call then
                // fails and is logged.
                String response = "";
                MokaJavaLib$PaymentDealerRequest request;
                // An open debt takes precedence over paymentAction: paymentAction is overwritten
                // with Debt, the debt amount is charged and no local payment record is written.
                if (AppData.isDebtor) {
                    paymentFragment.paymentAction = "Debt";
                    // The code is kept in AppData and in settings under trxCode so that the check
                    // started on back navigation can look for a record whose vpsoid equals it.
                    String trxCode = String.valueOf(PaymentFragment.generateRandomDigits());
                    // The result page is chosen by comparing the fixed flavor name with the REPOS
                    // and then the BUPOS flavor description, carrying the transaction code as
                    // vpsoid and the device language as lang; if neither matches, the URL is
                    // empty.
                    String redirectUrl = "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                            ? "http://vendor.example/paymentresult.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                            ? "http://vendor.example/paymentresultmarketpos.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "";
                    AppData.trxCode = trxCode;
                    ((SettingsServiceImpl) paymentFragment.settingsService).insertOrUpdate("trxCode", trxCode);
                    // Only a 3D request carries the redirect URL and the trailing 1, which the
                    // copy step reads back through getReturnHash.
                    if (paymentFragment.is3D) {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(paymentFragment.debtModel.getAmount()), currency, "0", AppData.localIPAddress,
                                redirectUrl, trxCode, 1);
                    } else {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(paymentFragment.debtModel.getAmount()), currency, "0", AppData.localIPAddress,
                                trxCode);
                    }
                } else if (paymentFragment.paymentAction.equals("Refresh")) {
                    // The update list is rebuilt from every local payment, while the purchase date
                    // and the months already refreshed come from the last entry that is active
                    // with a nonzero state.
                    AppData.firebaseModelPaymentsforUpdate.clear();
                    Date purchaseDate = null;
                    int refreshMonths = 0;
                    for (FirebaseModelPayment modelPayment : (ArrayList<FirebaseModelPayment>) paymentFragment.paymentService.getPaymentList()) {
                        if (modelPayment.getActive() == 1 && modelPayment.getState() != 0) {
                            purchaseDate = modelPayment.getPurchasedDate();
                            refreshMonths = modelPayment.getRefreshedMonths();
                        }
                        AppData.firebaseModelPaymentsforUpdate.add(modelPayment);
                    }
                    Calendar calendar = Calendar.getInstance();
                    // purchaseDate is still null when no local entry is active with a nonzero
                    // state, and Calendar.setTime then throws, so a refresh needs such an entry.
                    calendar.setTime(purchaseDate);
                    // New expiry is the original purchase date plus the package type plus the
                    // months already refreshed; for example, type 12 with 6 refreshed months gives
                    // 18 months after the purchase.
                    calendar.add(Calendar.MONTH, paymentFragment.paymentPackageSelected.getType() + refreshMonths);
                    Date dateAfterAddingMonth = calendar.getTime();
                    String title = paymentFragment.paymentPackageSelected.getTitle();
                    // Same pattern as the parser in PaymentFragment$1$1, so the stored text can be
                    // read back into dates there.
                    DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String purchaseDateText = format.format(purchaseDate);
                    String expireDateText = format.format(dateAfterAddingMonth);
                    String trxCode = String.valueOf(PaymentFragment.generateRandomDigits());
                    String month = String.valueOf(paymentFragment.paymentPackageSelected.getType() + refreshMonths);
                    String active = String.valueOf(1);
                    String payType = String.valueOf(paymentFragment.paymentPackageSelected.getType());
                    AppData.trxCode = trxCode;
                    ((SettingsServiceImpl) paymentFragment.settingsService).insertOrUpdate("trxCode", trxCode);
                    double price;
                    // Prices are held in TL; outside TR they are divided by
                    // AppData.currencyExchange and rounded half-up to two decimals, e.g. 100 / 30
                    // = 3.333… becomes 3.33.
                    if (AppData.countryCode.equals("TR")) {
                        price = paymentFragment.paymentPackageSelected.getPrice();
                    } else {
                        price = BigDecimal.valueOf(paymentFragment.paymentPackageSelected.getPrice()
                                / AppData.currencyExchange).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    }
                    // The record is saved before the card is charged, with status Refreshed and
                    // state 0, and is also kept in AppData.paymentModel; its month count is the
                    // type plus the refreshed months.
                    FirebaseModelPayment payment = AppData.paymentModel = new FirebaseModelPayment(title, purchaseDateText,
                            expireDateText, trxCode, 1, price, paymentFragment.paymentPackageSelected.getType(), "Refreshed",
                            paymentFragment.paymentPackageSelected.getType() + refreshMonths, 0);
                    paymentFragment.paymentService.insert(payment);
                    String redirectUrl = "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                            ? "http://vendor.example/paymentresult.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                            ? "http://vendor.example/paymentresultmarketpos.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "";
                    if (paymentFragment.is3D) {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(price), currency, "0", AppData.localIPAddress, redirectUrl, trxCode, 1);
                    } else {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(price), currency, "0", AppData.localIPAddress, trxCode);
                    }
                } else {
                    // Purchase path: local records are first synced from Firebase, then expiry is
                    // now plus type months, so type 6 expires six months from the moment of
                    // purchase.
                    FirebaseUtil.getFirebasePayments(paymentFragment.getContext(), paymentFragment.paymentService,
                            paymentFragment.settingsService);
                    String title = paymentFragment.paymentPackageSelected.getTitle();
                    Date purchaseDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(purchaseDate);
                    calendar.add(Calendar.MONTH, paymentFragment.paymentPackageSelected.getType());
                    Date dateAfterAddingMonth = calendar.getTime();
                    DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String purchaseDateText = format.format(purchaseDate);
                    String expireDateText = format.format(dateAfterAddingMonth);
                    String trxCode = String.valueOf(PaymentFragment.generateRandomDigits());
                    String month = String.valueOf(paymentFragment.paymentPackageSelected.getType());
                    String active = String.valueOf(1);
                    String payType = String.valueOf(paymentFragment.paymentPackageSelected.getType());
                    AppData.trxCode = trxCode;
                    ((SettingsServiceImpl) paymentFragment.settingsService).insertOrUpdate("trxCode", trxCode);
                    double price = AppData.countryCode.equals("TR") ? paymentFragment.paymentPackageSelected.getPrice()
                            : BigDecimal.valueOf(paymentFragment.paymentPackageSelected.getPrice()
                            / AppData.currencyExchange).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    // Saved as Purchased with state 0 and a month count equal to the type, before
                    // the card is charged, and also kept in AppData.paymentModel.
                    FirebaseModelPayment payment = AppData.paymentModel = new FirebaseModelPayment(title, purchaseDateText,
                            expireDateText, trxCode, 1, price, paymentFragment.paymentPackageSelected.getType(), "Purchased",
                            paymentFragment.paymentPackageSelected.getType(), 0);
                    paymentFragment.paymentService.insert(payment);
                    String redirectUrl = "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                            ? "http://vendor.example/paymentresult.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                            ? "http://vendor.example/paymentresultmarketpos.php?vpsoid=" + trxCode + "&lang=" + Locale.getDefault().getLanguage()
                            : "";
                    if (paymentFragment.is3D) {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(price), currency, "0", AppData.localIPAddress, redirectUrl, trxCode, 1);
                    } else {
                        request = new MokaJavaLib$PaymentDealerRequest(paymentFragment.Name, paymentFragment.CardNo,
                                paymentFragment.ExpireMonth, paymentFragment.ExpireYear, paymentFragment.Securtiy,
                                Double.valueOf(price), currency, "0", AppData.localIPAddress, trxCode);
                    }
                }
                // Both branches copy the credentials and the request into new objects, wrap them
                // in Values, serialise them with Jackson and POST them with OkHttp; execute blocks
                // until the reply arrives, so case 0 can't run on the main thread.
                if (paymentFragment.is3D) {
                    // Send the dealer credentials and card data as JSON to the 3D Secure payment endpoint
                    MokaJavaLib$Values values = new MokaJavaLib$Values();
                    MokaJavaLib$PaymentDealerAuthentication requestAuthentication = new MokaJavaLib$PaymentDealerAuthentication(
                            authentication.getDealerCode(), authentication.getUsername(), authentication.getPassword());
                    MokaJavaLib$PaymentDealerRequest dealerRequest = new MokaJavaLib$PaymentDealerRequest(
                            request.getCardHolderFullName(), request.getCardNumber(), request.getExpMonth(),
                            request.getExpYear(), request.getCvcNumber(), request.getAmount(), request.getCurrency(),
                            request.getInstallmentNumber(), request.getClientIP(), request.getRedirectUrl(),
                            request.getOtherTrxCode(), request.getReturnHash());
                    values.setPaymentDealerAuthentication(requestAuthentication);
                    values.setPaymentDealerRequest(dealerRequest);
                    ObjectMapper mapper = new ObjectMapper();
                    String json;
                    try {
                        json = mapper.writeValueAsString(values);
                    } catch (JsonProcessingException e) {
                        MokaJavaLib.logger.recordException("send3DRequest", Util.getErrorMsg(e), e);
                        json = "";
                    }
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MokaJavaLib.JSON, json);
                    Request httpRequest = new Request.Builder()
                            .url("https://service.moka.com/PaymentDealer/DoDirectPaymentThreeD").post(body).build();
                    try {
                        // An IOException from the call is logged and leaves response empty.
                        response = client.newCall(httpRequest).execute().body().string();
                    } catch (IOException e) {
                        MokaJavaLib.logger.recordException("send3DRequest", Util.getErrorMsg(e), e);
                    }
                    Util.log.info(response);
                    try {
                        // The parsed object is discarded: this step only logs a reply that is not
                        // valid JSON, and the reply does not decide which toast follows.
                        mapper.readValue(response, MokaJavaLib$ApiResponse3D.class);
                    } catch (IOException e) {
                        MokaJavaLib.logger.recordException("send3DRequest", Util.getErrorMsg(e), e);
                    }
                    // The dialog is dismissed from this thread, then a new instance with case 2
                    // goes to the UI thread, where it shows the paymenterror toast.
                    paymentFragment.progressDialog.dismiss();
                    paymentFragment.requireActivity()
                            .runOnUiThread(new PaymentFragment$$ExternalSyntheticLambda6(paymentFragment, 2));
                } else {
                    // Send the dealer credentials and card data as JSON to the direct payment endpoint
                    MokaJavaLib$Values values = new MokaJavaLib$Values();
                    MokaJavaLib$PaymentDealerAuthentication requestAuthentication = new MokaJavaLib$PaymentDealerAuthentication(
                            authentication.getDealerCode(), authentication.getUsername(), authentication.getPassword());
                    MokaJavaLib$PaymentDealerRequest dealerRequest = new MokaJavaLib$PaymentDealerRequest(
                            request.getCardHolderFullName(), request.getCardNumber(), request.getExpMonth(),
                            request.getExpYear(), request.getCvcNumber(), request.getAmount(), request.getCurrency(),
                            request.getInstallmentNumber(), request.getClientIP(), request.getOtherTrxCode());
                    values.setPaymentDealerAuthentication(requestAuthentication);
                    values.setPaymentDealerRequest(dealerRequest);
                    ObjectMapper mapper = new ObjectMapper();
                    String json;
                    try {
                        json = mapper.writeValueAsString(values);
                    } catch (JsonProcessingException e) {
                        MokaJavaLib.logger.recordException("sendDirectRequest", Util.getErrorMsg(e), e);
                        json = "";
                    }
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MokaJavaLib.JSON, json);
                    Request httpRequest = new Request.Builder()
                            .url("https://service.moka.com/PaymentDealer/DoDirectPayment").post(body).build();
                    try {
                        ResponseBody responseBody = client.newCall(httpRequest).execute().body();
                        // A missing body throws NullPointerException here, which the IOException
                        // handler does not catch.
                        Objects.requireNonNull(responseBody);
                        response = responseBody.string();
                    } catch (IOException e) {
                        MokaJavaLib.logger.recordException("sendDirectRequest", Util.getErrorMsg(e), e);
                    }
                    Util.log.info(response);
                    try {
                        // As in the 3D branch, the result of the parse is not kept; failures are
                        // only logged.
                        mapper.readValue(response, MokaJavaLib$ApiResponseDirect.class);
                    } catch (IOException e) {
                        MokaJavaLib.logger.recordException("sendDirectRequest", Util.getErrorMsg(e), e);
                    }
                    paymentFragment.progressDialog.dismiss();
                    // Case 3 has no branch of its own, so the default branch runs and shows the
                    // paymenterror toast.
                    paymentFragment.requireActivity()
                            .runOnUiThread(new PaymentFragment$$ExternalSyntheticLambda6(paymentFragment, 3));
                }
                return;
            }
            case 1:
                // Posted by onDataChanged when no Firebase user is signed in.
                Toast.makeText(paymentFragment.getContext(),
                        LoginActivity.getStringResources().getString(R.string.billingerror3), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText(paymentFragment.getActivity(),
                        LoginActivity.getStringResources().getString(R.string.paymenterror), Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(paymentFragment.getActivity(),
                        LoginActivity.getStringResources().getString(R.string.paymenterror), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
