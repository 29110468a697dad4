/*
 * Records the first remote-log-response entry for an uploaded log file once the server time
 * arrives, then calls uploadService.sendS3UpdateFile with the same path and extension. The fetched
 * time serves as the document id and as all three time values of the entry. If the write fails,
 * S3UploadFailureListener with id 0 deletes the uploaded object under pathOfS3.extension and shows
 * an error toast, leaving isRemoteLogInProgress alone.
 */
package com.fenmeria.s3

import android.provider.Settings
import com.amazonaws.services.s3.AmazonS3Client
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.chat.RemoteLogResponseListModel
import com.fenmeria.chat.RemoteLogResponseModel
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.RemoteLogUser
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.timeutil.TimeCallback

class S3UploadTimeCallback(private val uploadService: UploadService, private val firebaseAuth: FirebaseAuth, private val pathOfS3: String, private val extension: String, private val s3: AmazonS3Client) : TimeCallback {
    override fun onError(e: Exception?) {
        uploadService.log.error("UploadService fetchTimeOnce Error: ${e?.message}")
    }

    override fun onTimeReceived(time: Long) {
        uploadService.log.info("UploadService -> fetchTimeOnce -> getTime $time")
        // This is the same user choice as RemoteLogTimeCallback: a non-empty "mastermail" setting,
        // else the signed-in user's email, with !! throwing when nobody is signed in.
        val strUser = if ((uploadService.settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (uploadService.settingsService as SettingsServiceImpl).getValue("mastermail") != null)
            (uploadService.settingsService as SettingsServiceImpl).getValue("mastermail")
        else
            firebaseAuth.currentUser!!.email
        val strGmail = strUser.toString()
        val firestoreInstance = FirebaseFirestore.getInstance()
        val pathUserCollection = firestoreInstance.collection(FireStoreCollections.VERSION.description).document(FireStoreCollections.USERS.description).collection(strGmail)
        val ref1 = pathUserCollection.document(FireStoreCollections.DB_TABLES.description).collection(FireStoreCollections.REMOTE_LOG_RESPONSE.description).document(time.toString())
        // The first matching flavor picks the app name; BUPOS flavors map to MARKETPOS and an
        // unmatched value falls back to REPOS.
        val appName: String = if ("buposPlay" == FlavorType.REPOS.description || "buposPlay" == FlavorType.REPOS_PLAY_STORE.description)
            RemoteLogUser.REPOS.description
        else if ("buposPlay" == FlavorType.WAITER.description)
            RemoteLogUser.WAITER.description
        else if ("buposPlay" == FlavorType.KITCHEN.description)
            RemoteLogUser.KITCHEN.description
        else if ("buposPlay" == FlavorType.BUPOS.description || "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description)
            RemoteLogUser.MARKETPOS.description
        else
            RemoteLogUser.REPOS.description


        // The list starts fresh with one entry. Unlike RemoteLogResponseUpdater, no existing
        // document is read, so set replaces any list already stored under this time.
        val remoteLogs = arrayListOf<RemoteLogResponseModel>()
        // Here the entry carries 0 where RemoteLogResponseUpdater writes 1, and the same 0 goes to
        // the failure listener.
        val map = RemoteLogResponseModel(time, pathOfS3 + "." + extension, Settings.Secure.getString(AppData.mainApplication.applicationContext.contentResolver, Settings.Secure.ANDROID_ID), 0, time, time, AppData.masterMail, appName)
        remoteLogs.add(map)
        val remoteLogResponseListModel = RemoteLogResponseListModel(remoteLogs)
        ref1.set(remoteLogResponseListModel)
                .addOnFailureListener { it.printStackTrace() }
                .addOnSuccessListener { uploadService.sendS3UpdateFile(pathOfS3, extension) }
                .addOnFailureListener(S3UploadFailureListener(s3, pathOfS3, extension, uploadService, 0))
    }

}
