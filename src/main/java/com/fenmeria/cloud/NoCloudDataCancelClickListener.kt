package com.fenmeria.cloud

import android.app.AlertDialog
import android.view.View
import com.google.firebase.auth.FirebaseAuth

/**
 * The cancel button of the "no cloud data, create a new account?" dialog (a merged lambda,
 * classId 1): signs out of Firebase, closes the dialog and returns to the first screen, as the
 * restaurant info dialog's cancel does, so no half-created account stays signed in.
 */
class NoCloudDataCancelClickListener(
    private val activity: CreateAccountActivity,
    private val auth: FirebaseAuth,
    private val dialog: AlertDialog,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            1 -> {
                auth.signOut()
                dialog.dismiss()
                activity.setItemsToInitState()
            }
        }
    }
}
