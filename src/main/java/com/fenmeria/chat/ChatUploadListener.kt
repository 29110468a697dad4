/*
 * Runs after the database write for an image message has finished. If the write failed, it logs
 * the error and stops. If the write succeeded, it shows a progress alert and builds a Storage path
 * from the user's uid, the new entry's key and the file name. It then passes that path, the uri
 * and the key to TimeUtil.fetchTimeOnce.
 */
package com.fenmeria.chat

import android.net.Uri

import com.bupos.R
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.FirebaseStorage
import com.fenmeria.activity.LoginActivity
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.timeutil.TimeUtil

import io.grpc.internal.CallTracer

class ChatUploadListener(private val activity: ChatActivity, private val user: FirebaseUser?, private val uri: Uri):
    DatabaseReference.CompletionListener{
    override fun onComplete(databaseError: DatabaseError?, ref: DatabaseReference) {
        // A failed write is logged at info level, and no upload starts.
        if (databaseError != null) {
            activity.log.info(
                "Unable to write message to database. " +
                        databaseError.toException(),
            )
            return
        }
        GuiUtil.showAlert(activity, LoginActivity.stringResources.getString(R.string.serviceMarketProgressDialog))

        // Build a StorageReference for the picked file
        val key = ref.key
        // For example, uid "u1", key "k1" and a uri ending in "img.jpg" give "u1/k1/img.jpg"; a
        // null user, key or last path segment throws here.
        val storageReference = FirebaseStorage.getInstance()
            .getReference(user!!.uid)
            .child(key!!)
            .child(uri.lastPathSegment!!)
        TimeUtil.fetchTimeOnce(CallTracer(activity, storageReference, uri, key, 10))
    }
}
