package com.fenmeria.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * The activity-result contract the screens register: classId 0 opens a document of the given mime
 * types (the chat's image picker), classId 2 starts the given Intent for a result (notification
 * settings, Google sign-in). The result is the ActivityResult in both cases; for 0 its data holds
 * the picked document's Uri.
 */
class MyOpenDocumentContract<I>(private val classId: Int) : ActivityResultContract<I, ActivityResult>() {

    override fun createIntent(context: Context, input: I): Intent {
        return when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val mimeTypes = input as Array<String>
                Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    .setType(if (mimeTypes.size == 1) mimeTypes[0] else "*/*")
            }
            else -> input as Intent
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(if (intent == null && classId == 0) Activity.RESULT_CANCELED else resultCode, intent)
    }
}
