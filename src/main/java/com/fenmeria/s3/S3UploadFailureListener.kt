package com.fenmeria.s3

import android.widget.Toast
import com.amazonaws.services.s3.AmazonS3Client
import com.bupos.R
import com.google.android.gms.tasks.OnFailureListener
import com.fenmeria.model.AppData

/**
 * Handles a failed Firestore write after an S3 upload: removes the object and shows an error
 * toast.
 */
class S3UploadFailureListener(private val client: AmazonS3Client, private val prefix: String, private val suffix: String, private val service: UploadService, private val classId: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        // 0: initial log upload; any other id: remote log upload, which also clears the in-progress flag
        when (classId) {
            0 -> {
                val key = "$prefix.$suffix"
                // The key is prefix, a dot, then suffix.
                Thread { client.deleteObject("turkuazlogfile", key) }.start()
                // The service's application context is used.
                Toast.makeText(service.applicationContext, R.string.reportProblem_error, Toast.LENGTH_LONG).show()
            }
            else -> {
                // Only the remote-log path resets this flag.
                AppData.isRemoteLogInProgress.set(false)
                val key = "$prefix.$suffix"
                Thread { client.deleteObject("turkuazlogfile", key) }.start()
                Toast.makeText(service.applicationContext, R.string.reportProblem_error, Toast.LENGTH_LONG).show()
            }
        }

    }

}
