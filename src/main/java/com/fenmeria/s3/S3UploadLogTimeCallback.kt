/*
 * Posts a chat message announcing an uploaded log file once the server time arrives, then records
 * in settings that the initial log has been sent.
 */
package com.fenmeria.s3

import com.fenmeria.chat.FriendlyMessage
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.ChatAppType
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.timeutil.TimeCallback

class S3UploadLogTimeCallback(private val uploadService: UploadService, private val strUser: String, private val pathOfS3: String, private val extension: String) : TimeCallback {
    override fun onError(e: Exception?) {
        uploadService.log.error("UploadSerice fetchTimeOnce Error: " + e?.message)
    }

    override fun onTimeReceived(l: Long) {
        uploadService.log.info("UploadService -> fetchTimeOnce -> getTime $l")
        // The literal "buposPlay" is compared with each flavor description. REPOS and BUPOS
        // flavors and any unmatched value go to the cash chat, while WAITER and KITCHEN go to
        // their own. A null user2 puts "null" after the slash.
        val displayChatPath: String = if ("buposPlay" == FlavorType.REPOS.description || "buposPlay" == FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == FlavorType.BUPOS.description || "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description)
            ChatAppType.CASH.description + "/" + uploadService.user2?.uid
        else if ("buposPlay" == FlavorType.WAITER.description)
            ChatAppType.WAITER.description + "/" + uploadService.user2?.uid
        else if ("buposPlay" == FlavorType.KITCHEN.description)
            ChatAppType.KITCHEN.description + "/" + uploadService.user2?.uid
        else
            ChatAppType.CASH.description + "/" + uploadService.user2?.uid

        val friendlyMessage = FriendlyMessage(null, AppData.masterMail, strUser, uploadService.userName, uploadService.photoUrl, null, uploadService.user2?.email, l,
                pathOfS3 + "." + extension, false, false)
        // push adds the message under a new unique child key; the settings flag is written right
        // after, without waiting for this write.
        uploadService.realTimeDb.reference.child(displayChatPath).push().setValue(friendlyMessage)
        (uploadService.settingsService as SettingsServiceImpl).insertOrUpdate("IS_INITIAL_LOG_SENT", "1")
    }
}
