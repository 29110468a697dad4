package com.fenmeria.activity.kitchen

import android.app.Activity
import com.fenmeria.activity.KitchenActivityCallback
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The kitchen screen's support chat: the screen and settings the chat opens with, and the warning
 * that new chat messages can't notify while notifications are off (at most once in 15 minutes,
 * as on the cashier screen).
 */
class KitchenChatActions(
    val activity: Activity,
    val settingsService: SettingsService,
    private val callback: KitchenActivityCallback
) {

    fun showNotificationWarningIfNeeded() {
        if (!callback.isNotificationAllowed() &&
            System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 1000L * 60 * 15
        ) {
            AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
            callback.showNotificationWarning(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
        }
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(KitchenChatActions::class.java)
    }
}
