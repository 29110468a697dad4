package com.fenmeria.activity

import android.widget.Button
import com.fenmeria.util.Util
import org.slf4j.Logger

/** Small pieces shared by the role screens' dialogs and logs. */
object CashierUserActivityHelper {

    /**
     * Labels a two-button dialog from the string resources: the confirm and cancel buttons get
     * their texts, and the message text is returned for the dialog's message view.
     */
    @JvmStatic
    fun buildTwoButtonMessage(confirmText: Int, confirmButton: Button, cancelText: Int, cancelButton: Button, message: Int): String {
        confirmButton.text = LoginActivity.getStringResources().getString(confirmText)
        cancelButton.text = LoginActivity.getStringResources().getString(cancelText)
        return LoginActivity.getStringResources().getString(message)
    }

    /** The same labelling for the check-out dialogs (add money, payments). */
    @JvmStatic
    fun buildCheckOut(confirmText: Int, confirmButton: Button, cancelText: Int, cancelButton: Button, message: Int): String =
        buildTwoButtonMessage(confirmText, confirmButton, cancelText, cancelButton, message)

    /** Logs the error with its message under the given prefix. */
    @JvmStatic
    fun logError(prefix: String, error: Throwable, log: Logger) {
        log.error(prefix + Util.getErrorMsg(error))
    }
}
