/*
 * Handles the success results of several Firestore tasks in one Function1, and `function` picks
 * which body runs. Branches 0, 2, 3 and 4 close the Rest image update step. Branches 1, 5, 6 and 8
 * close the initial Rest image step and start the meal image upload. Branch 7 checks a remote log
 * request and, if it is recent enough, reads the matching response and hands it to
 * CreateAccountActivityLambda46. The else branch compares the cloud interface version with the
 * stored one. If they differ, it stops the online foreground service and opens LoginActivity.
 */
package com.fenmeria.cloud.repositories

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.google.firebase.firestore.DocumentSnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.CreateAccountActivityLambda46
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import java.util.Date
import kotlin.jvm.internal.Ref

// `function` selects which call site's callback body runs.
class CloudDataSyncRepositoryLambda26(
    val repository: CloudDataSyncRepository,
    val function: Int
) : Function1<Any?, Unit> {
    /**
     * `it` is the task result. Only branch 7 and the else branch read it; the image branches
     * ignore it.
     */
    override fun invoke(it: Any?) {
        when (this.function) {
            0 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                // The update branches (0, 2, 3 and 4) only log and set UpdateRestImageState to
                // Completed.
                repository.settingsService.insertOrUpdate("UpdateRestImageState", "Completed")
            }

            1 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("InitRestImageState", "Completed")
                // Before starting the meal image upload, the init branches (1, 5, 6 and 8) set
                // InitRestImageState to Completed and InitMealImageState to InProgress. The stored
                // states therefore already show the meal phase when uploadMealImagesToCloud starts
                // at index 0 of mealList.
                repository.settingsService.insertOrUpdate("InitMealImageState", "InProgress")
                repository.uploadMealImagesToCloud(repository.mealService.mealList, 0)
            }

            2 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("UpdateRestImageState", "Completed")
            }

            3 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("UpdateRestImageState", "Completed")
            }

            4 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("UpdateRestImageState", "Completed")
            }

            5 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("InitRestImageState", "Completed")
                repository.settingsService.insertOrUpdate("InitMealImageState", "InProgress")
                repository.uploadMealImagesToCloud(repository.mealService.mealList, 0)
            }

            6 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("InitRestImageState", "Completed")
                repository.settingsService.insertOrUpdate("InitMealImageState", "InProgress")
                repository.uploadMealImagesToCloud(repository.mealService.mealList, 0)
            }

            7 -> {
                val querySnapshot: DocumentSnapshot? = it as DocumentSnapshot?
                try {
                    // This path clears AppData.isRemoteLogInProgress, and so does every path here
                    // that ends without chaining the response read.
                    if (querySnapshot == null) {
                        repository.log.info("SuccessFull -> getRemoteLogRequest - > NO DATA")
                        AppData.isRemoteLogInProgress.set(false)
                    } else {
                        repository.log.info("SuccessFull -> getRemoteLogRequest - > requestTimeMillis: -> " + querySnapshot.get("requestTimeMillis"))
                        val requestTimeMillis = Ref.LongRef()
                        requestTimeMillis.element =
                            if (querySnapshot.get("requestTimeMillis") != null) (querySnapshot.get("requestTimeMillis") as Long) else 5L
                        val dateRequest = Date(requestTimeMillis.element)
                        val currentTimeMillis =
                            System.currentTimeMillis() + repository.settingsService.getValue("timeDifferenceOnCloud")
                                .toLong()
                        val currentDate = Date(currentTimeMillis)
                        val dateDiffInDays =
                            ((currentDate.time - dateRequest.time) / (1000 * 60 * 60 * 24)).toInt()
                        if (dateDiffInDays <= 2) {
                            // The response document's id is the request time as a decimal string.
                            // Listener id 12 passes the response to CreateAccountActivityLambda46
                            // together with the request snapshot and the same time holder.
                            repository.db.collection(Constants.FireStoreCollections.VERSION.description)
                                .document(Constants.FireStoreCollections.USERS.description)
                                .collection(AppData.masterMail)
                                .document(Constants.FireStoreCollections.DB_TABLES.description)
                                .collection(Constants.FireStoreCollections.REMOTE_LOG_RESPONSE.description)
                                .document(requestTimeMillis.element.toString()).get()
                                .addOnSuccessListener(
                                    SyncFunctionSuccessListener(
                                        CreateAccountActivityLambda46(
                                            repository,
                                            2,
                                            querySnapshot,
                                            requestTimeMillis
                                        ), 12
                                    )
                                )
                        } else {
                            AppData.isRemoteLogInProgress.set(false)
                        }
                    }
                } catch (ex: Exception) {
                    repository.log.error("getRemoteLogRequest ->", ex)
                    AppData.isRemoteLogInProgress.set(false)
                }
            }

            8 -> {
                repository.log.info("uploadRestImagesToCloud successfull")
                repository.settingsService.insertOrUpdate("InitRestImageState", "Completed")
                repository.settingsService.insertOrUpdate("InitMealImageState", "InProgress")
                repository.uploadMealImagesToCloud(repository.mealService.mealList, 0)
            }

            else -> {
                // This branch needs a non-null DocumentSnapshot whose interface_version field is a
                // String; otherwise a cast throws, and this branch has no catch. Null data does
                // nothing.
                val data = (it as DocumentSnapshot).data
                if (data != null) {
                    val appVersion: String = data["interface_version"] as String
                    if (appVersion != repository.settingsService.getValue("cloudappversion")) {
                        repository.log.info("getStateOfCloudVersion version upgraded")

                        // The new status and version are stored before the restart. A later check
                        // against cloudappversion then finds the versions equal.
                        AppData.cloudstatus = Constants.ConnectedDeviceState.UPGRADED_VERSION.state
                        repository.settingsService.insertOrUpdate(
                            "cloudstatus", (AppData.cloudstatus)
                        )
                        repository.settingsService.insertOrUpdate("cloudappversion", appVersion)

                        val context = repository.context
                        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        // Only the first running OnlineSystemServiceForeground found is stopped.
                        // If none is running, the code goes straight on to start the login screen.
                        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                            if (OnlineSystemServiceForeground::class.java.getName() == service.service.className) {
                                context.stopService(Intent(context, OnlineSystemServiceForeground::class.java))
                                break
                            }
                        }

                        val i = Intent(context, LoginActivity::class.java)
                        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
                        // context that is not an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(i)
                    }
                }
            }
        }
    }
}
