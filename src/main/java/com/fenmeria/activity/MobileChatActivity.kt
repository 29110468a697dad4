package com.fenmeria.activity

import android.app.Activity
import android.app.AlertDialog

import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil

import org.slf4j.LoggerFactory

/**
 * The support chat as reached from a role screen: a chat command (ChatObserver.onChatActionCalled)
 * closes the screen's notification dialog if it is showing and opens the chat screen.
 */
object MobileChatActivity {

    private val log = LoggerFactory.getLogger(MobileChatActivity::class.java)

    @JvmStatic
    fun onChatActionCalled(cmd: String, chatContent: Any?, dialog: AlertDialog?, activity: Activity) {
        log.info("onChatActionCalled $cmd $chatContent")
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        GuiUtil.openChatActivity(activity, AppData.mainApplication.component.settingsService)
    }
}
