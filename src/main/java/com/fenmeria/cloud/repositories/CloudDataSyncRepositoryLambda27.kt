package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnSuccessListener
import com.fenmeria.activity.SplashCloudCheckActivityLambda26
import com.fenmeria.cloud.CreateAccountActivityLambda46

// `classId` tells which callback type `function` holds.
class CloudDataSyncRepositoryLambda27(
    val function: (Any?) -> Unit,
    val classId: Int
) : OnSuccessListener<Any?> {
    /**
     * classId must match the concrete type of `function`, or the cast throws ClassCastException.
     * Several ids share a type; CloudDataSyncRepositoryLambda26 serves 0, 4, 5, 8, 9, 13 and 16.
     * Id 12 is the remote log response read chained from branch 7 of
     * CloudDataSyncRepositoryLambda26. The else branch catches 29 and every unlisted id, expecting
     * CloudDataSyncRepositoryLambda68.
     */
    override fun onSuccess(task: Any?) {
        when (this.classId) {
            0 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            1 -> (function as CloudDataSyncRepositoryLambda39).invoke(task)
            2 -> (function as CloudDataSyncRepositoryLambda20).invoke(task)
            3 -> (function as CloudDataSyncRepositoryLambda157).invoke(task)
            4 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            5 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            6 -> (function as CloudDataSyncRepositoryLambda239).invoke(task)
            7 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            8 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            9 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            10 -> (function as SplashCloudCheckActivityLambda26).invoke(task)
            11 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            12 -> (function as CreateAccountActivityLambda46).invoke(task)
            13 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            14 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            15 -> (function as SplashCloudCheckActivityLambda26).invoke(task)
            16 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            17 -> (function as CloudDataSyncRepositoryLambda39).invoke(task)
            18 -> (function as CloudDataSyncRepositoryLambda42).invoke(task)
            19 -> (function as CloudDataSyncRepositoryLambda20).invoke(task)
            20 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            21 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            22 -> (function as CloudDataSyncRepositoryLambda52).invoke(task)
            23 -> (function as CloudDataSyncRepositoryLambda52).invoke(task)
            24 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            25 -> (function as CloudDataSyncRepositoryLambda17).invoke(task)
            26 -> (function as CloudDataSyncRepositoryLambda71).invoke(task)
            27 -> (function as CloudDataSyncRepositoryLambda68).invoke(task)
            28 -> (function as CloudDataSyncRepositoryLambda71).invoke(task)
            else -> (function as CloudDataSyncRepositoryLambda68).invoke(task)
        }
    }
}
