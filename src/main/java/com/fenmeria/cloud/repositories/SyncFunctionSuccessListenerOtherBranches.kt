/*
 * Passes a task's success result to function, cast to the callback type that classId selects, and
 * returns nothing. Several ids map to one type, so classId picks the cast rather than the
 * behaviour.
 */
package com.fenmeria.cloud.repositories

import com.fenmeria.activity.SplashCloudCheckActivityLambda26

/**
 * The classIds of SyncFunctionSuccessListener that stay out of the build (this file is in
 * build/excluded.txt): their callbacks (CloudDataSyncRepositoryLambda17, 20, 23, 31, 39, 42, 52,
 * 239 and SplashCloudCheckActivityLambda26, the image and splash chains of another version) are
 * not in the tree.
 */
internal class SyncFunctionSuccessListenerOtherBranches(
    val function: (Any?) -> Unit,
    val classId: Int
) {
    fun onSuccess(task: Any?) {
        // The when has no else, so an id not listed here returns without calling anything and the
        // result is dropped.
        when (this.classId) {
            // Each id must match the concrete type of function, or the cast throws
            // ClassCastException. Ids 1 and 17 share one type, as do 7, 11 and 20, and 14, 21 and
            // 24.
            1 -> (function as CloudDataSyncRepositoryLambda39).invoke(task)
            2 -> (function as CloudDataSyncRepositoryLambda20).invoke(task)
            6 -> (function as CloudDataSyncRepositoryLambda239).invoke(task)
            7 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            10 -> (function as SplashCloudCheckActivityLambda26).invoke(task)
            11 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            14 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            15 -> (function as SplashCloudCheckActivityLambda26).invoke(task)
            17 -> (function as CloudDataSyncRepositoryLambda39).invoke(task)
            18 -> (function as CloudDataSyncRepositoryLambda42).invoke(task)
            19 -> (function as CloudDataSyncRepositoryLambda20).invoke(task)
            20 -> (function as CloudDataSyncRepositoryLambda23).invoke(task)
            21 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            22 -> (function as CloudDataSyncRepositoryLambda52).invoke(task)
            23 -> (function as CloudDataSyncRepositoryLambda52).invoke(task)
            24 -> (function as CloudDataSyncRepositoryLambda31).invoke(task)
            25 -> (function as CloudDataSyncRepositoryLambda17).invoke(task)
        }
    }
}
