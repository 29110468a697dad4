package com.fenmeria.cloud

import android.view.View
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil
import com.google.firebase.auth.FirebaseAuth

/**
 * The confirm button of the business type picker of a new account (a merged lambda, classId 1):
 * without a picked type the user is asked to pick one; otherwise the type is kept as the business
 * name and the restaurant info dialog opens, as for the flavors that have no picker.
 */
class BusinessTypeConfirmClickListener(
    private val activity: CreateAccountActivity,
    private val mail: String,
    private val auth: FirebaseAuth,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            1 -> {
                if (AppData.businessType == -1) {
                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.create_account_pick_business_type))
                    return
                }
                activity.settingsService.insertOrUpdate("BUSINESS_NAME", AppData.businessTypeName)
                activity.clBusinessTypeContent.visibility = View.GONE
                activity.openRequestAdresInfoDialog(mail, auth)
            }
        }
    }
}
