/*
 * Adapts a one-argument function to a Play services success listener: onSuccess casts the stored
 * function to the type that classId names and passes the task result straight to its invoke. The
 * function and the id must be chosen together, because the cast is only checked at run time. A
 * function whose class does not match its id throws ClassCastException when the task succeeds, not
 * when the listener is built. Nothing is kept between calls, so one instance can serve several
 * tasks.
 */
package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/**
 * Both fields are final and exposed as plain JVM fields, so the branch an instance takes is fixed
 * when it is built and the same function object runs on every success.
 */
class `CloudDataSyncRepository$$ExternalSyntheticLambda18`(
    @JvmField val function: Function1<Any?, Any?>,
    @JvmField val classId: Int
) : OnSuccessListener<Any?> {

    // classId selects which merged lambda the wrapped function is
    override fun onSuccess(o: Any?) {
        // Each branch returns right after its call, so exactly one function runs per success, and
        // the value it returns is dropped because onSuccess returns nothing.
        when (classId) {
            // Id 0 is the only id routed to Lambda17.
            0 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda17`).invoke(o)
                return
            }
            // Lambda68 alone covers ids 1, 3-5, 11-17, 19, 22-25 and 28, so a caller can move
            // between those ids with no change in behaviour here. The same holds for 8, 9 and 21
            // (Lambda127), for 26 and 27 (CloudDataSyncRepositoryOrderSnapshotListener), and for 6, 7, 20 and else (Lambda71).
            1 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            // Ids 2, 10 and 18 each name a type that no other id uses: Lambda98, Lambda65 and
            // Lambda157 in that order.
            2 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda98`).invoke(o)
                return
            }
            3 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            4 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            5 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            6 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                return
            }
            7 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                return
            }
            8 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda127`).invoke(o)
                return
            }
            9 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda127`).invoke(o)
                return
            }
            // Id 10 requires function to be a Lambda65, so a Lambda68 paired with id 10 throws,
            // while the same object with id 11 would run.
            10 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda65`).invoke(o)
                return
            }
            11 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            12 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            13 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            14 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            15 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            16 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            17 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            18 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda157`).invoke(o)
                return
            }
            19 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            20 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                return
            }
            21 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda127`).invoke(o)
                return
            }
            22 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            23 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            24 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            25 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            // Only ids 26 and 27 also cast the result, to a nullable QuerySnapshot. A null result
            // passes, but a result of any other type throws ClassCastException even when the
            // function has the right type.
            26 -> {
                (function as CloudDataSyncRepositoryOrderSnapshotListener).invoke(o as QuerySnapshot?)
                return
            }
            27 -> {
                (function as CloudDataSyncRepositoryOrderSnapshotListener).invoke(o as QuerySnapshot?)
                return
            }
            28 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            else -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                // Any id outside 0 to 28, negatives included, lands here and is treated as
                // Lambda71, so a wrong id paired with a Lambda71 function still runs instead of
                // failing.
                return
            }
        }
    }
}
