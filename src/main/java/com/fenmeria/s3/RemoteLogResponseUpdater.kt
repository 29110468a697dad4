/*
 * Appends one entry to a user's remote-log-response list and writes the list back, as the success
 * handler of the read started in RemoteLogTimeCallback. A successful write clears
 * AppData.isRemoteLogInProgress. A failed write also reaches S3UploadFailureListener with id 1,
 * which clears that flag, deletes the uploaded object and shows an error toast.
 */
package com.fenmeria.s3

import com.amazonaws.services.s3.AmazonS3Client
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.chat.RemoteLogResponseListModel
import com.fenmeria.chat.RemoteLogResponseModel
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.FireStoreCollections

class RemoteLogResponseUpdater(
    private val firestore: FirebaseFirestore,
    private val email: String,
    private val time: Long,
    private val currentTime: Long,
    private val pathOfS3: String,
    private val extension: String,
    private val androidId: String,
    private val appName: String,
    private val service: UploadService,
    private val s3: AmazonS3Client
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val remoteLogFilesFromDB = value as DocumentSnapshot

        // A snapshot without data starts an empty list; otherwise the stored list is kept, so
        // earlier entries survive the set below.
        val remoteLogFiles: MutableList<RemoteLogResponseModel> =
            if (remoteLogFilesFromDB.data == null)
                arrayListOf()
            else
                remoteLogFilesFromDB.data!!["remoteLogResponseList"] as MutableList<RemoteLogResponseModel>

        val pathUserCollection = firestore.collection(FireStoreCollections.VERSION.description)
            .document(FireStoreCollections.USERS.description)
            .collection(email)

        val ref1 = pathUserCollection.document(FireStoreCollections.DB_TABLES.description)
            .collection(FireStoreCollections.REMOTE_LOG_RESPONSE.description).document(time.toString())


        // For example, pathOfS3 "logs/a" and extension "txt" give "logs/a.txt", the same key the
        // failure listener deletes.
        var path = pathOfS3 + "." + extension
        // S3UploadTimeCallback puts 0 in the slot that holds 1 here.
        remoteLogFiles.add(
            RemoteLogResponseModel(
                currentTime,
                path,
                androidId,
                1,
                time,
                currentTime,
                AppData.masterMail,
                appName
            )
        )
        val remoteLogResponseListModel = RemoteLogResponseListModel(remoteLogFiles)
        ref1.set(remoteLogResponseListModel)
            .addOnFailureListener { it.printStackTrace() }
            // The answer is recorded: the next request can be answered.
            .addOnSuccessListener { AppData.isRemoteLogInProgress.set(false) }
            .addOnFailureListener(S3UploadFailureListener(s3, pathOfS3, extension, service, 1))

    }

}
