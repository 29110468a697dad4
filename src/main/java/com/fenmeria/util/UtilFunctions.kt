package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bupos.R
import com.fenmeria.cloud.dagger.MainApplication

/**
 * A dialog with the message and a positive button (and, when given, a title and a negative
 * button). Back and touches outside don't close it unless cancelable.
 */
fun showAlertDialog(
    context: Context,
    message: String,
    positiveButtonText: String,
    onPositiveButtonClick: () -> Unit = {},
    title: String? = null,
    negativeButtonText: String? = null,
    onNegativeButtonClick: () -> Unit = {},
    cancelable: Boolean = false
) {
    if (context is Activity && context.isFinishing) {
        return
    }
    val builder = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(positiveButtonText) { dialog, _ ->
            dialog.dismiss()
            onPositiveButtonClick()
        }
    if (title != null) {
        builder.setTitle(title)
    }
    if (negativeButtonText != null) {
        builder.setNegativeButton(negativeButtonText) { dialog, _ ->
            dialog.dismiss()
            onNegativeButtonClick()
        }
    }
    builder.show()
}

/** The app's logo, as the large icon of its notifications. */
fun getLargeIconForNotification(): Bitmap? {
    val logo = if (Util.isMarketPOSApp()) R.drawable.marketpos_logo else R.drawable.repos_logo_final
    return BitmapFactory.decodeResource(MainApplication.getAppContext().resources, logo)
}

/** The tag of the group's checked radio button as text, or "" when none is checked or it has no tag. */
fun getCheckedRadioButtonTag(radioGroup: RadioGroup, activity: Activity): String {
    val checkedId = radioGroup.checkedRadioButtonId
    if (checkedId == View.NO_ID) {
        return ""
    }
    val button = radioGroup.findViewById<RadioButton>(checkedId) ?: activity.findViewById(checkedId)
    return button?.tag?.toString() ?: ""
}
