package com.fenmeria.cloud

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.bupos.R
import com.fenmeria.util.GuiUtil

/**
 * The create-account screen's "continue" button once the new-account dialog is confirmed
 * (ReviewRatingClickListener id 119 sets it). classId 2: with the KVKK box ticked the new
 * business's address dialog opens for the signed-in mail; without it the user is told to accept
 * the notice first.
 */
class CreateAccountActivityClickListener(
    private val activity: CreateAccountActivity,
    private val mail: String,
    private val auth: FirebaseAuth,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (classId) {
            2 -> {
                if (activity.cbxkvkk.isChecked) {
                    activity.openRequestAdresInfoDialog(mail, auth)
                } else {
                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.error_kvkk))
                }
            }
        }
    }
}
