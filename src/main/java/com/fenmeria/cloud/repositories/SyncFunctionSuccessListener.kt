package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnSuccessListener
import com.fenmeria.cloud.CreateAccountActivityLambda46

// `classId` tells which callback type `function` holds.
class SyncFunctionSuccessListener(
    val function: (Any?) -> Any?,
    val classId: Int
) : OnSuccessListener<Any?> {
    /**
     * classId must match the concrete type of `function`, or the cast throws ClassCastException.
     * Several ids share a type; CloudDataSyncRepositoryLambda26 serves 0, 4, 5, 8, 9, 13 and 16.
     * Id 12 is the remote log response read chained from branch 7 of
     * CloudDataSyncRepositoryLambda26. The else branch catches 29 and every unlisted id, expecting
     * SyncHandlerReadCallback. The ids of callbacks that are not in the tree (the image and
     * splash chains of another version) stand in SyncFunctionSuccessListenerOtherBranches.kt,
     * out of the build.
     */
    override fun onSuccess(task: Any?) {
        when (this.classId) {
            0 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            3 -> (function as UserSyncReadCallback).invoke(task)
            4 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            5 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            8 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            9 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            12 -> (function as CreateAccountActivityLambda46).invoke(task)
            13 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            16 -> (function as CloudDataSyncRepositoryLambda26).invoke(task)
            26 -> (function as TableUpdateSyncReadCallback).invoke(task)
            27 -> (function as SyncHandlerReadCallback).invoke(task)
            28 -> (function as TableUpdateSyncReadCallback).invoke(task)
            else -> (function as SyncHandlerReadCallback).invoke(task)
        }
    }
}
