/*
 * Runs the same cast-and-invoke dispatch as the sibling listener, but over a different table of
 * function types, including types from the activity and util packages and RestaurantDataUploadStep
 * itself. The task result reaches every target unchanged and uncast, so only the function's class
 * is checked at run time. RestaurantDataUploadStep attaches instances with ids 17 and 18 after a
 * banner upload or a document write. This table routes those ids to Lambda23 and Lambda26, the
 * very types that step passes in.
 */
package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnSuccessListener
import com.fenmeria.activity.`SplashCloudCheckActivity$$ExternalSyntheticLambda26`
import com.fenmeria.util.`VoteHelper$$ExternalSyntheticLambda5`

/**
 * An instance pairs one function with the id that names its class; a mismatch shows up only as
 * ClassCastException when the task succeeds.
 */
class `CloudDataSyncRepository$$ExternalSyntheticLambda21`(
    @JvmField val function: Function1<Any?, Any?>,
    @JvmField val classId: Int
) : OnSuccessListener<Any?> {

    // classId selects which merged lambda the wrapped function is
    override fun onSuccess(o: Any?) {
        // Several types answer more than one id: Lambda68 takes 1, 3, 4, 6, 8 and 9; Lambda71
        // takes 2, 5 and 7; Lambda23 takes 13, 17, 20, 25 and 27; Lambda26 takes 14, 15 and 18.
        // Within each group the id can change without changing behaviour.
        when (classId) {
            // Ids 0 and 12 both call into RestaurantDataUploadStep, which then picks its own
            // branch from its own classId, not from this one.
            0 -> {
                (function as RestaurantDataUploadStep).invoke(o)
                return
            }
            1 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            2 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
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
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                return
            }
            6 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            7 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda71`).invoke(o)
                return
            }
            8 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            9 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda68`).invoke(o)
                return
            }
            // Ids 10 and 11 target a function type declared in the activity package rather than in
            // the repository.
            10 -> {
                (function as `SplashCloudCheckActivity$$ExternalSyntheticLambda26`).invoke(o)
                return
            }
            11 -> {
                (function as `SplashCloudCheckActivity$$ExternalSyntheticLambda26`).invoke(o)
                return
            }
            12 -> {
                (function as RestaurantDataUploadStep).invoke(o)
                return
            }
            13 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda23`).invoke(o)
                return
            }
            14 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda26`).invoke(o)
                return
            }
            15 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda26`).invoke(o)
                return
            }
            16 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda239`).invoke(o)
                return
            }
            17 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda23`).invoke(o)
                return
            }
            18 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda26`).invoke(o)
                return
            }
            19 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda39`).invoke(o)
                return
            }
            20 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda23`).invoke(o)
                return
            }
            21 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda42`).invoke(o)
                return
            }
            22 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda52`).invoke(o)
                return
            }
            23 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda256`).invoke(o)
                return
            }
            24 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda259`).invoke(o)
                return
            }
            25 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda23`).invoke(o)
                return
            }
            // Id 26 is the only one that targets a type from the util package.
            26 -> {
                (function as `VoteHelper$$ExternalSyntheticLambda5`).invoke(o)
                return
            }
            27 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda23`).invoke(o)
                return
            }
            // Id 28 shares Lambda259 with id 24.
            28 -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda259`).invoke(o)
                return
            }
            else -> {
                (function as `CloudDataSyncRepository$$ExternalSyntheticLambda256`).invoke(o)
                // Ids outside 0 to 28 fall back to Lambda256, the same target as id 23.
                return
            }
        }
    }
}
