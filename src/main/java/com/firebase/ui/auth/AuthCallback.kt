package com.firebase.ui.auth

import android.app.Activity
import android.widget.EditText

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.ClearCredentialException

import com.bupos.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.fenmeria.chat.ChatMessages
import com.fenmeria.util.timeutil.TimeCallback

import org.slf4j.LoggerFactory

/**
 * App code under a library name (see README): a merged callback. classId 0: the result of
 * clearing the stored credentials at the chat's sign-out, handed to the sign-out task (owner is
 * its TaskCompletionSource). classId 27: the time for the chat's send button (owner is the chat
 * screen): the typed text goes out as a message stamped with that time and the box is emptied.
 */
class AuthCallback(private val owner: Any, private val classId: Int) :
    CredentialManagerCallback<Void?, ClearCredentialException>, TimeCallback {

    override fun onResult(result: Void?) {
        @Suppress("UNCHECKED_CAST")
        (owner as TaskCompletionSource<Any?>).setResult(null)
    }

    override fun onError(e: ClearCredentialException) {
        @Suppress("UNCHECKED_CAST")
        (owner as TaskCompletionSource<Any?>).setException(e)
    }

    override fun onTimeReceived(currentTimeMillis: Long) {
        when (classId) {
            27 -> {
                val activity = owner as Activity
                activity.runOnUiThread {
                    val messageEditText = activity.findViewById<EditText>(R.id.messageEditText)
                    val text = messageEditText.text.toString().trim()
                    if (text.isNotEmpty()) {
                        ChatMessages.write(null, text, null, null, currentTimeMillis, false)
                        messageEditText.setText("")
                    }
                }
            }
            else -> log.info("AuthCallback $classId time $currentTimeMillis")
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(AuthCallback::class.java)
    }
}
