/*
 * Handles Firebase value snapshots for the payment screen, choosing the work by classId and taking
 * its context from the thread passed in. Cases 0 and 1 scan the children for one whose vpsoid
 * equals the saved transaction code. On the first match they mark the debt as paid, clear
 * AppData.isDebtor, delete that child and send message 1 to the fragment's paymentHandler. Any
 * other classId merges every payment child into the local payment store, updates the expiry
 * settings for the active package and finally sends message 5. Results reach the fragment only
 * through these paymentHandler messages.
 */
package com.fenmeria.activity.market;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.FirebaseModelPayment;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.FirebaseUtil;
import com.fenmeria.util.FirebaseUtil$11;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * classId and thread must be paired: 0 and 1 with a Picasso$CleanupThread, any other value with a
 * FirebaseUtil$11, or the cast in onDataChange throws ClassCastException.
 */
public final class PaymentFragment$1$1 implements ValueEventListener {
    public final int classId;
    public final Thread thread;

    public PaymentFragment$1$1(Thread thread, int i) {
        this.classId = i;
        this.thread = thread;
    }

    /**
     * A cancelled read does nothing here, so no handler message follows it.
     */
    @Override // com.google.firebase.database.ValueEventListener
    public final void onCancelled(final DatabaseError databaseError) {
    }

    @Override // com.google.firebase.database.ValueEventListener
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        switch (this.classId) {
            case 0: {
                // The casts show the thread holds the fragment in handler and the transaction code
                // in referenceQueue.
                Picasso$CleanupThread checkThread = (Picasso$CleanupThread) this.thread;
                PaymentFragment paymentFragment = (PaymentFragment) checkThread.handler;
                String trxCode = (String) checkThread.referenceQueue;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String vpsoid = child.child("vpsoid").getValue(String.class);
                    PaymentFragment.log.info("AppData.trxCode2->" + trxCode);
                    PaymentFragment.log.info("vpsoid->" + vpsoid);
                    // Children without a vpsoid are skipped, only the first match is acted on, and
                    // if nothing matches no message is sent.
                    if (vpsoid != null && !vpsoid.equals("") && vpsoid.equals(trxCode)) {
                        PaymentFragment.log.info("isPaymentSuccessful true");
                        FirebaseUtil.updateDebtWithEmail(paymentFragment.debtModel, paymentFragment.requireActivity().getApplicationContext());
                        AppData.isDebtor = false;
                        // Deleting the matched child means a later read of the same node no longer
                        // finds this vpsoid.
                        child.getRef().removeValue();
                        paymentFragment.paymentHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                return;
            }
            case 1: {
                Picasso$CleanupThread checkThread = (Picasso$CleanupThread) this.thread;
                PaymentFragment paymentFragment = (PaymentFragment) checkThread.handler;
                String trxCode = (String) checkThread.referenceQueue;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String vpsoid = child.child("vpsoid").getValue(String.class);
                    PaymentFragment.log.info("AppData.trxCode2->" + trxCode);
                    PaymentFragment.log.info("vpsoid->" + vpsoid);
                    if (vpsoid != null && !vpsoid.equals("") && vpsoid.equals(trxCode)) {
                        PaymentFragment.log.info("isPaymentSuccessful true");
                        FirebaseUtil.updateDebtWithEmail(paymentFragment.debtModel, paymentFragment.requireActivity().getApplicationContext());
                        AppData.isDebtor = false;
                        child.getRef().removeValue();
                        paymentFragment.paymentHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                return;
            }
            default: {
                // The fragment is read from val$settingsService and the payment service from
                // val$paymentService, as the casts require.
                FirebaseUtil$11 refreshThread = (FirebaseUtil$11) this.thread;
                PaymentFragment paymentFragment = (PaymentFragment) refreshThread.val$settingsService;
                PaymentServiceImpl paymentServiceImpl = (PaymentServiceImpl) refreshThread.val$paymentService;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Each field comes from a fresh deserialisation of the child. A child that
                    // maps to null throws here, outside the try, which ends onDataChange before
                    // message 5 is sent.
                    FirebaseModelPayment value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    String packageName = value.getPackageName();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    String purcDate = value.getPurcDate();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    String expDate = value.getExpDate();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    String virtualPosOrderId = value.getVirtualPosOrderId();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    int active = value.getActive();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    double paidPrice = value.getPaidPrice();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    int type = value.getType();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    String status = value.getStatus();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    int refreshedMonths = value.getRefreshedMonths();
                    value = child.getValue(FirebaseModelPayment.class);
                    Objects.requireNonNull(value);
                    int state = value.getState();
                    DateFormat mDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    try {
                        // A missing or unparsable date skips only this child: the outer catch logs
                        // it and the loop goes on.
                        Objects.requireNonNull(purcDate);
                        Date purchasedDate = mDFormat.parse(purcDate);
                        Objects.requireNonNull(expDate);
                        Date endDate = mDFormat.parse(expDate);
                        FirebaseModelPayment payment = new FirebaseModelPayment(packageName, purchasedDate, endDate, virtualPosOrderId, active, paidPrice, type, status, refreshedMonths, state);
                        boolean checked = false;
                        // The local entry with the same virtual POS order id is overwritten field
                        // by field and saved, then the search stops; a local entry with a null
                        // order id throws, and the outer catch skips the child.
                        for (FirebaseModelPayment localPayment : (ArrayList<FirebaseModelPayment>) paymentServiceImpl.getPaymentList()) {
                            if (!localPayment.getVirtualPosOrderId().equals(payment.getVirtualPosOrderId())) {
                                checked = true;
                                continue;
                            }
                            localPayment.setPurchasedDate(mDFormat.parse(purcDate));
                            localPayment.setEndDate(mDFormat.parse(expDate));
                            localPayment.setPackageName(packageName);
                            localPayment.setActive(active);
                            localPayment.setPaidPrice(paidPrice);
                            localPayment.setType(type);
                            localPayment.setStatus(status);
                            localPayment.setRefreshedMonths(refreshedMonths);
                            localPayment.setState(state);
                            paymentServiceImpl.update(localPayment);
                            checked = true;
                            break;
                        }
                        // Only inserted when there are no local payments yet
                        if (!checked) {
                            paymentServiceImpl.insert(payment);
                        }
                        // Only an entry that is active with state 1 sets AppData.expireDate, the
                        // EXPIRE_DATE setting in the same date pattern, isUpgrade and
                        // lowPackageType; with several such children the last one wins.
                        if (active == 1 && state == 1) {
                            try {
                                AppData.expireDate = mDFormat.parse(expDate);
                                ((SettingsServiceImpl) paymentFragment.settingsService).insertOrUpdate("EXPIRE_DATE", mDFormat.format(AppData.expireDate));
                                PaymentFragment.log.info("getFirebasePayments Expire_Date : " + mDFormat.format(AppData.expireDate));
                                AppData.isUpgrade = true;
                                AppData.lowPackageType = payment.getType();
                            } catch (Throwable th) {
                                PaymentFragment.logger.recordException("RefreshFromFirebase", Util.getErrorMsg(th), th);
                            }
                        }
                    } catch (Throwable th) {
                        PaymentFragment.logger.recordException("RefreshFromFirebase", Util.getErrorMsg(th), th);
                    }
                }
                PaymentFragment.log.info("RefreshFromFirebase success!");
                // Sent after the loop, even when some children were skipped by the catches.
                paymentFragment.paymentHandler.sendEmptyMessage(5);
                return;
            }
        }
    }
}
