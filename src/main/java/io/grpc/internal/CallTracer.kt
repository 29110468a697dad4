package io.grpc.internal

import android.app.Activity
import android.net.Uri

import com.google.firebase.storage.StorageReference
import com.fenmeria.chat.ChatMessages
import com.fenmeria.util.timeutil.TimeCallback

import org.slf4j.LoggerFactory

/**
 * App code under a library name (see README): a merged time callback. classId 10: a picture sent
 * to the support chat: once the time is known, the picked file is uploaded to the storage
 * reference, and the message entry (key) gets the file's download address and path.
 */
class CallTracer(
    private val activity: Activity,
    private val storageReference: StorageReference,
    private val uri: Uri,
    private val key: String,
    private val classId: Int
) : TimeCallback {

    override fun onTimeReceived(currentTimeMillis: Long) {
        when (classId) {
            10 -> {
                val stream = activity.contentResolver.openInputStream(uri)
                if (stream == null) {
                    log.error("CallTracer -> no stream for $uri")
                    return
                }
                storageReference.putStream(stream)
                    .addOnSuccessListener {
                        storageReference.downloadUrl.addOnSuccessListener { downloadUri ->
                            ChatMessages.write(key, null, downloadUri.toString(), storageReference.path, currentTimeMillis, false)
                        }
                    }
                    .addOnFailureListener { e -> log.error("Image upload task was not successful. $e") }
                    .addOnCompleteListener { stream.close() }
            }
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(CallTracer::class.java)
    }
}
