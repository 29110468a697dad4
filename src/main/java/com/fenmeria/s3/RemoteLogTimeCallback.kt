/*
 * Runs once the server time arrives for a remote log request. It works out the user's mail, reads
 * that user's remote-log-response document keyed by the request time, and hands the snapshot to
 * RemoteLogResponseUpdater to append an entry. The constructor's time names the document, while
 * the fetched currentTime stamps the new entry.
 */
package com.fenmeria.s3

import android.provider.Settings
import com.amazonaws.services.s3.AmazonS3Client
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.timeutil.TimeCallback

class RemoteLogTimeCallback(private val uploadService: UploadService, private val firebaseAuth: FirebaseAuth, private val time: Long, private val pathOfS3: String, private val extension: String, private val appName: String, private val s3: AmazonS3Client) : TimeCallback {
    /**
     * Only logs; nothing is read or written, and isRemoteLogInProgress is not cleared here.
     */
    override fun onError(e: Exception?) {
        uploadService.log.error("UploadSerice fetchTimeOnce Error: " + e?.message)
    }

    override fun onTimeReceived(currentTime: Long) {
        uploadService.log.info("UploadService -> fetchTimeOnce -> getTime $currentTime")
        // A stored non-empty "mastermail" setting wins; otherwise the signed-in Firebase user's
        // email is used, and the !! throws when nobody is signed in.
        val strUser = if ((uploadService.settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (uploadService.settingsService as SettingsServiceImpl).getValue("mastermail") != null)
            (uploadService.settingsService as SettingsServiceImpl).getValue("mastermail")
        else
            firebaseAuth.currentUser!!.email

        // toString turns a null email into the text "null", which then becomes a collection name.
        val strGmail = strUser.toString()
        val firestore = FirebaseFirestore.getInstance()
        val androidId = Settings.Secure.getString(AppData.mainApplication.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        // This is the same path RemoteLogResponseUpdater writes to, so the read and the later set
        // touch one document.
        val ref = (firestore.collection(FireStoreCollections.VERSION.description)
                .let { it.document(FireStoreCollections.USERS.description).collection(strGmail).document(FireStoreCollections.DB_TABLES.description) }.collection(FireStoreCollections.REMOTE_LOG_RESPONSE.description)
                .document(time.toString()))

        ref.get().addOnSuccessListener(
                RemoteLogResponseUpdater(
                        firestore = firestore,
                        email = strGmail,
                        time = time,
                        currentTime = currentTime,
                        pathOfS3 = pathOfS3,
                        extension = extension,
                        androidId = androidId,
                        appName = appName,
                        service = uploadService,
                        s3 = s3
                )::invoke
        )
    }
}
