/*
 * Shows the license packages and any open debt, and drives card payment for them. onCreateView
 * wires services and views and registers this fragment as the only entry in both AppData observer
 * lists. It then shows the current end date or the debt amount and starts a Firebase refresh
 * behind a progress dialog. A package card calls fragmentButtonClick, which reaches onDataChanged
 * and then showPaymentDialog for a signed-in user; the debt button opens the same dialog. The card
 * fields, is3D, paymentAction and paymentPackageSelected kept here are read by
 * PaymentFragment$$ExternalSyntheticLambda6 case 0, and background listeners report back through
 * paymentHandler messages.
 */
package com.fenmeria.activity.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.google.firebase.auth.FirebaseAuth;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityLambda36;
import com.fenmeria.activity.UserActivityHandler;
import com.fenmeria.adminObservers.AdminPaymentObserver;
import com.fenmeria.adminObservers.PaymentRefreshObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.DebtModel;
import com.fenmeria.model.FirebaseModelPayment;
import com.fenmeria.model.PaymentPackage;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.FirebaseUtil;
import com.fenmeria.util.FirebaseUtil$11;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;
import com.fenmeria.util.cardform.CardForm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Added to AppData.mPaymentRefreshObservers and mAdminPaymentObservers in onCreateView; because
 * both lists are cleared first, a newer instance replaces an older one there.
 */
public class PaymentFragment extends Fragment implements IOnBackPressed, PaymentRefreshObserver, AdminPaymentObserver
{

    public WebView webView;
    public FirebaseAuth auth;
    public PaymentServiceImpl paymentService;
    public LinearLayout llback;
    public LinearLayout lldebt;
    public GridView gridView;
    public LinearLayout llbackimg;
    public TextView tvLicenseState;
    public SettingsService settingsService;
    public DebtModel debtModel = null;
    public PaymentFragmentCardAdapter paymentFragmentCardAdapter;
    public ProgressDialog progressDialog;
    /**
     * Debt, Refresh or another value; PaymentFragment$$ExternalSyntheticLambda6 overrides it with
     * Debt for a debtor and treats every value other than Refresh as a new purchase.
     */
    public String paymentAction;
    /**
     * Name, CardNo, ExpireMonth, ExpireYear and Securtiy are read by
     * PaymentFragment$$ExternalSyntheticLambda6 case 0 to build the gateway request, so they must
     * hold the entered card before that runs.
     */
    public String Name;
    public String CardNo;
    public String ExpireMonth;
    public String ExpireYear;
    public String Securtiy;
    /**
     * True selects the 3D Secure endpoint with a redirect URL; false selects the direct endpoint.
     */
    public boolean is3D;
    /**
     * Built in onDataChanged; its type is used both as the package type and as the month count of
     * the payment record.
     */
    public PaymentPackage paymentPackageSelected;
    /**
     * Set when the card dialog opens and cleared when the web view is closed.
     */
    public boolean isPaymentState = false;
    /**
     * Receives message 1 from PaymentFragment$1$1 when a debt payment is matched, and message 5
     * when the Firebase refresh has merged all payments.
     */
    public final UserActivityHandler paymentHandler = new UserActivityHandler(this, 7);

    public static final Logger log = LoggerFactory.getLogger(PaymentFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(PaymentFragment.class);
    private static final SecureRandom secureRandom = new SecureRandom();

    public final void onDataChanged(final PaymentPackage paymentPackage, final String paymentAction) {
        PaymentFragment.this.paymentAction = paymentAction;
        // A new package is built from the title, price and type of the one passed in.
        paymentPackageSelected = new PaymentPackage(paymentPackage.getTitle(),paymentPackage.getPrice(),paymentPackage.getType());
        auth = FirebaseAuth.getInstance();
        // Only a signed-in Firebase user gets the card dialog; otherwise case 1 of
        // PaymentFragment$$ExternalSyntheticLambda6 shows the billingerror3 toast on the UI
        // thread.
        if (auth.getCurrentUser() != null) {
            showPaymentDialog();
        }else{
            requireActivity().runOnUiThread(new PaymentFragment$$ExternalSyntheticLambda6(this, 1));
        }

    }

    @Override
    public final void onDestroyView() {
        // Clears the flag that onCreateView sets.
        AppData.paymentDialogIsOpen = false;
        super.onDestroyView();
    }

    @Override
    public final boolean onBackPressed()
    {
        // Back acts only while the web view is shown: it brings back the package grid and then
        // checks whether the payment went through. The method returns false on every path.
        if(webView.getVisibility()==View.VISIBLE) {
            isPaymentState = false;
            webView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            tvLicenseState.setVisibility(View.VISIBLE);
            llback.setVisibility(View.GONE);
            if(AppData.isDebtor)
            {
                if(progressDialog!= null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getActivity().getResources().getString(R.string.checkpurchases));
                progressDialog.show();
                log.info("isPaymentSuccessful Started");
                log.info("AppData.trxCode1->"+AppData.trxCode);
                final String trxCodeFinal = AppData.trxCode;
                // Looks up in the background whether the debt payment with this transaction code has arrived
                new Picasso$CleanupThread(this, trxCodeFinal, 2).start();
            }else
            {
                // Without a debt, the last transaction code saved in settings is copied back to
                // AppData and its on-hold payment is checked with Firebase; if no code is saved,
                // nothing is checked.
                if(settingsService.getValue("trxCode") != null)
                {
                    AppData.trxCode = settingsService.getValue("trxCode");
                    new FirebaseUtil<>().checkFirebasePayment(requireContext(),paymentService,settingsService,paymentService.getPaymentonHold(AppData.trxCode));
                }

            }
        }
        return false;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        paymentService = AppData.mainApplication.component.getPaymentService();
        settingsService = AppData.mainApplication.component.getSettingsService();
        int ScreanHeight=0;
        int ScreanWidth=0;
        double ScreanInch=0;
        // Screen size is measured once and cached in AppData. For example, 1080 x 1920 pixels at
        // 420 dpi gives about 2.57 and 4.57 inches, so a diagonal of about 5.25. If measuring
        // throws, the cached size is 0.
        if(AppData.screenSize == null) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);

                ScreanWidth = dm.widthPixels;
                log.info("PaymentFragment ScreanWidth  ->" + ScreanWidth);
                ScreanHeight = dm.heightPixels;
                log.info("PaymentFragment ScreanHeight  " +
                        "->" + ScreanHeight);
                double x = Math.pow((double) dm.widthPixels / dm.xdpi, 2);
                double y = Math.pow((double) dm.heightPixels / dm.ydpi, 2);
                ScreanInch = Math.sqrt(x + y);
                log.info("PaymentFragment ScreanInch PaymentFragment ->" + ScreanInch);

            } catch (final Exception e) {
                log.error("PaymentFragment getInch -> Error -> " + e.toString());
            }

            AppData.screenSize = ScreanInch;
        }
        View v;
        try{
            log.info("AppData.screenSize PaymentFragment ->" + AppData.screenSize);
            // The layout follows ScreenOrientationManager.isScreenSetForTablet, not the measured
            // size; if inflation throws, the tablet layout is used and the cached size becomes
            // 6.0.
            if(!ScreenOrientationManager.isScreenSetForTablet) {
                v = inflater.inflate(R.layout.activity_admin_payment, container, false);
            } else {
                v = inflater.inflate(R.layout.activity_admin_payment_tablet, container, false);
            }
            log.info("SUCCESS AppData.screenSize PaymentFragment ->" + AppData.screenSize);
        }catch (Exception e){
            log.info("ERROR AppData.screenSize PaymentFragment ->" + AppData.screenSize + e.getMessage());
            AppData.screenSize = 6.0;
            v = inflater.inflate(R.layout.activity_admin_payment_tablet, container, false);
        }

        gridView = (GridView) v.findViewById(R.id.gridview);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        auth = FirebaseAuth.getInstance();
        webView =  v.findViewById(R.id.webview);
        llback =  v.findViewById(R.id.llback);
        llbackimg =  v.findViewById(R.id.llbackimg);
        ImageButton imgback =  v.findViewById(R.id.imgback);
        Button btnDebt = v.findViewById(R.id.btnDebt);
        lldebt =  v.findViewById(R.id.lldebt);
        tvLicenseState = v.findViewById(R.id.tvLicenseState);
        // The payment code calls equals on countryCode, so settings must hold a countryCode value.
        AppData.countryCode = settingsService.getValue("countryCode");
        AppData.paymentDialogIsOpen = true;
        new FirebaseUtil<>();
        ArrayList<PaymentRefreshObserver> mPaymentRefreshObservers = AppData.mPaymentRefreshObservers;
        // Clearing before adding leaves this fragment as the only refresh observer, so an earlier
        // instance gets no more callbacks.
        mPaymentRefreshObservers.clear();
        mPaymentRefreshObservers.add(PaymentFragment.this);
        btnDebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The debt button does nothing until a debt with state 0 has been found during
                // view setup.
                if(debtModel != null) {
                    showPaymentDialog();
                }
            }
        });
        llbackimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(webView.getVisibility()==View.VISIBLE) {
                    isPaymentState = false;
                    webView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    tvLicenseState.setVisibility(View.VISIBLE);
                    llback.setVisibility(View.GONE);
                    if(AppData.isDebtor)
                    {
                        if(progressDialog!= null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getActivity().getResources().getString(R.string.checkpurchases));
                        progressDialog.show();
                        log.info("isPaymentSuccessful Started");
                        log.info("AppData.trxCode1->"+AppData.trxCode);
                        final String trxCodeFinal = AppData.trxCode;
                        // Looks up in the background whether the debt payment with this transaction code has arrived
                        new Picasso$CleanupThread(PaymentFragment.this, trxCodeFinal, 1).start();
                    }else
                    {
                        if(settingsService.getValue("trxCode") != null)
                        {
                            AppData.trxCode = settingsService.getValue("trxCode");
                            new FirebaseUtil<>().checkFirebasePayment(requireContext(),paymentService,settingsService,paymentService.getPaymentonHold(AppData.trxCode));
                        }

                    }
                }
            }
        });
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The arrow button reuses the handler of the back area.
                llbackimg.performClick();
            }
        });
        paymentFragmentCardAdapter = new PaymentFragmentCardAdapter();
        AppData.mAdminPaymentObservers.clear();
        AppData.mAdminPaymentObservers.add(PaymentFragment.this);
        ArrayList<FirebaseModelPayment> paymentModelList = paymentService.getPaymentList();
        // Each entry that is active with a nonzero state rewrites the end-date text and
        // AppData.expireDate, so the last such entry in the list wins.
        for (FirebaseModelPayment paymentModel : paymentModelList) {
            if(paymentModel.getActive() == 1 && paymentModel.getState() != 0) {
                DateFormat mDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                tvLicenseState.setText(LoginActivity.getStringResources().getString(R.string.enddate) + "\n" + mDFormat.format(paymentModel.getEndDate()));
                AppData.expireDate = paymentModel.getEndDate();
            }
        }
        lldebt.setVisibility(View.GONE);
        FirebaseUtil.getPackagesFromFirebase();
        AppData.countryCode = settingsService.getValue("countryCode");
        paymentFragmentCardAdapter = new PaymentFragmentCardAdapter(getContext(), AppData.paymentPackageList, paymentModelList);
        gridView.setAdapter(paymentFragmentCardAdapter);
        if(AppData.isDebtor) {
            lldebt.setVisibility(View.VISIBLE);
            for(DebtModel debtModelt : (ArrayList<DebtModel>) paymentService.getDebtList()) {
                // The last debt with state 0 in the list becomes debtModel.
                if(debtModelt.getState()==0)
                    debtModel = debtModelt;
            }
            if(debtModel != null) {
                String debtamount = LoginActivity.getStringResources().getString(R.string.debtamountalert) + debtModel.getAmount();
                // The currency symbol is appended with the space before it when isSymbolOnLeft is
                // set, and after it otherwise.
                if(AppData.isSymbolOnLeft) {
                    tvLicenseState.setText(debtamount + " " + AppData.symbollocale);
                }else {
                    tvLicenseState.setText(debtamount+  AppData.symbollocale + " ");
                }
            }
        }
        try {
            // With no signed-in user getCurrentUser returns null and this line throws; the catch
            // logs it and the Firebase refresh is skipped.
            AppData.googleAccount = auth.getCurrentUser().getEmail();
            settingsService.insertOrUpdate("GOOGLE_ACCOUNT",AppData.googleAccount);
            log.info("getInstance GOOGLE_ACCOUNT ->" + AppData.googleAccount);
            if(AppData.isExpired)
            {
                for (FirebaseModelPayment paymentModel1 : (ArrayList<FirebaseModelPayment>) paymentService.getPaymentList()) {
                    requireActivity().runOnUiThread(new LoginActivityLambda36(19, this, paymentModel1));
                }

            }
            RefreshFromFirebase(requireContext(),paymentService);
        } catch (final Throwable e) {
            final String errorMsg = Util.getErrorMsg(e);
            logger.recordException("checkIsUserLogin", errorMsg, e);
        }
        return v;
    }

    public final void showPaymentDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_credit_card, null);
        CardForm mCardForm = view.findViewById(R.id.card_form);
        if(AppData.isDebtor) {
            // A debtor sees the debt amount, so debtModel must be set; otherwise the package price
            // is shown, converted and rounded to two decimals outside TR, the same way the amount
            // is later charged.
            mCardForm.setAmount(String.valueOf(debtModel.getAmount()));
        }
        else {
            if(AppData.countryCode.equals("TR")) {
                mCardForm.setAmount(String.valueOf(paymentPackageSelected.getPrice()));
            }else
                mCardForm.setAmount(String.valueOf(BigDecimal.valueOf(paymentPackageSelected.getPrice()/ AppData.currencyExchange).setScale(2, RoundingMode.HALF_UP).doubleValue()));
        }

        mCardForm.setCardNameError(LoginActivity.getStringResources().getString(R.string.cardnameerror));
        mCardForm.setCardNumberError(LoginActivity.getStringResources().getString(R.string.cardnumbererror));
        mCardForm.setCvcError(LoginActivity.getStringResources().getString(R.string.cardcvcerror));
        mCardForm.setExpiryDateError(LoginActivity.getStringResources().getString(R.string.carddateerror));
        mCardForm.invalidate();
        alert.setView(view);
        AlertDialog dialog = alert.create();
        // The dialog can't be cancelled with back or by touching outside it.
        dialog.setCancelable(false);
        mCardForm.setCancelBtnClickListner(new PaymentFragment$$ExternalSyntheticLambda4(this, dialog));
        mCardForm.setPayBtnClickListner(new PaymentFragment$$ExternalSyntheticLambda4(this, dialog));
        isPaymentState = true;
        dialog.show();
    }

    public final void RefreshFromFirebase(final Context context,final PaymentServiceImpl paymentService)
    {
        log.info("RefreshFromFirebase called");
        // Any earlier progress dialog is dismissed first so only one is shown. requireActivity
        // throws when the fragment is detached, and getActivity is tried instead.
        if(progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            progressDialog = new ProgressDialog(requireActivity());
        }catch (Exception e){
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getActivity().getResources().getString(R.string.checkpurchases));
        // The FirebaseUtil$11 branch of PaymentFragment$1$1 sends message 5 to paymentHandler once
        // all payments are merged.
        progressDialog.show();
        // Reloads the payments from Firebase into the local records
        new FirebaseUtil$11(this, paymentService, context).start();
    }

    public static int generateRandomDigits() {
        // m is 1,000,000,000 and the result is never below m and fits in an int, so String.valueOf
        // always gives a ten-digit transaction code.
        int m = (int) Math.pow(10, 9);
        return m + secureRandom.nextInt(9 * m);
    }

    /**
     * A package card's button on the payment screen (PaymentFragmentCardAdapter): the registered
     * payment screen starts the payment of the package; paymentAction is the button's tag
     * ("Purchase" or "Refresh").
     */
    public static void fragmentButtonClick(int position, PaymentPackage paymentPackage, String paymentAction) {
        // Iterating a copy lets an observer add or remove observers during its callback without
        // breaking this loop.
        for (AdminPaymentObserver observer : new ArrayList<>(AppData.mAdminPaymentObservers)) {
            observer.onDataChanged(paymentPackage, paymentAction);
        }
    }

}
