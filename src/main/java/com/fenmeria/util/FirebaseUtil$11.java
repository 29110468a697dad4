package com.fenmeria.util;

import android.content.Context;

import com.fenmeria.activity.market.PaymentFragment$1$1;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The payment screen's refresh of the account's licence payments (PaymentFragment.RefreshFromFirebase):
 * reads the signed-in user's payments and hands them to PaymentFragment$1$1 (classId 2), which keeps
 * them on the device. Without a signed-in user nothing is read.
 */
public final class FirebaseUtil$11 extends Thread {
    /** The payment screen (PaymentFragment). */
    public final Object val$settingsService;
    public final Object val$paymentService;
    public final Context val$context;

    public FirebaseUtil$11(Object paymentFragment, Object paymentService, Context context) {
        this.val$settingsService = paymentFragment;
        this.val$paymentService = paymentService;
        this.val$context = context;
    }

    @Override
    public void run() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        FirebaseDatabase.getInstance().getReference("Payments/" + user.getUid())
                .addListenerForSingleValueEvent(new PaymentFragment$1$1(this, 2));
    }
}
