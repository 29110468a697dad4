package com.fenmeria.activity.market;

import com.google.firebase.database.FirebaseDatabase;

/**
 * The payment screen's background look-up of a debt payment's result (the app's own class under a
 * library class's name): watches the card payment results (children with a "vpsoid") for the
 * transaction code; PaymentFragment$1$1 (classId - 1) acts on the one that matches.
 */
public final class Picasso$CleanupThread extends Thread {
    /** The payment screen (PaymentFragment). */
    public final Object handler;
    /** The transaction code of the payment looked for. */
    public final Object referenceQueue;
    public final int classId;

    public Picasso$CleanupThread(Object handler, Object referenceQueue, int classId) {
        this.handler = handler;
        this.referenceQueue = referenceQueue;
        this.classId = classId;
    }

    @Override
    public void run() {
        FirebaseDatabase.getInstance().getReference("PaymentResults/")
                .addValueEventListener(new PaymentFragment$1$1(this, classId - 1));
    }
}
