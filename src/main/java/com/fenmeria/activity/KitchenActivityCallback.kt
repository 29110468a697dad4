package com.fenmeria.activity


/**
 * What the kitchen screen's chat actions call back into: the notification permission check and
 * the warning dialog of the kitchen screen.
 */
class KitchenActivityCallback(private val activity: KitchenUserActivity) {

    fun isNotificationAllowed(): Boolean = activity.checkIsNotificationAllowd()

    fun showNotificationWarning(content: String) {
        activity.showNotificationWarningDialog(content)
    }
}
