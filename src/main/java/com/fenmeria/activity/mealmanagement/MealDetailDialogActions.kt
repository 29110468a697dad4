/*
 * Handles clicks on buttons in MealDetailActivity's dialogs, with classId choosing the action when
 * the listener is built. The actions are: crop the chosen image, take a photo, pick an image,
 * delete the current meal, or reset the unit spinner. Every branch dismisses the dialog it was
 * given, except the delete branch when deletion throws. The activity supplies the image URIs,
 * services, spinner and logger used here.
 */
package com.fenmeria.activity.mealmanagement

import android.app.AlertDialog
import android.app.Dialog
import android.hardware.Camera
import android.net.Uri
import android.view.View
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ErrorLogHelper
import com.fenmeria.model.Constants
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util

class MealDetailDialogActions(
    private val alertDialog: AlertDialog,
    private val mealDetailActivity: MealDetailActivity,
    private val classId: Int
) : View.OnClickListener {

    /**
     * This secondary constructor takes the activity first; MealDetailSpinnerListener uses it with
     * classId 8 and 9 for its cancel buttons.
     */
    constructor(mealDetailActivity: MealDetailActivity, alertDialog: AlertDialog, classId: Int) : this(
        alertDialog,
        mealDetailActivity,
        classId
    )

    override fun onClick(view: View?) {
        val dialog: Dialog = this.alertDialog
        val activity: MealDetailActivity = this.mealDetailActivity
        when (classId) {
            0 -> {
                // Both URIs must be set on the activity before this branch runs; a null throws at
                // !! before dismiss, so the dialog stays open.
                val sourceUri: Uri = activity.mSourceUri!!
                val destinationUri: Uri = activity.mDestinationUri!!
                activity.openCropActivity(sourceUri, destinationUri)
                dialog.dismiss()
            }

            1 -> {
                // Cases 1, 3 and 5 are identical: they open the camera only when the device
                // reports at least one camera, otherwise they show an alert, and they dismiss the
                // dialog either way.
                if (Camera.getNumberOfCameras() > 0) {
                    activity.openCamera()
                } else {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.MealManagement_Alert15)
                    )
                }
                dialog.dismiss()
            }

            2 -> {
                // Cases 2, 4 and 6 are identical and dismiss the dialog before opening the image
                // picker.
                dialog.dismiss()
                activity.openImagesDocument()
            }

            3 -> {
                if (Camera.getNumberOfCameras() > 0) {
                    activity.openCamera()
                } else {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.MealManagement_Alert15)
                    )
                }
                dialog.dismiss()
            }

            4 -> {
                dialog.dismiss()
                activity.openImagesDocument()
            }

            5 -> {
                if (Camera.getNumberOfCameras() > 0) {
                    activity.openCamera()
                } else {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.MealManagement_Alert15)
                    )
                }
                dialog.dismiss()
            }

            6 -> {
                dialog.dismiss()
                activity.openImagesDocument()
            }

            7 -> {
                try {
                    val mealService = activity.mealService as MealServiceImpl
                    // The meal is deleted first, then its properties by the same meal id. If the
                    // property delete throws, the meal is already removed, and the error is logged
                    // while the activity and dialog stay open.
                    mealService.delete(activity.mealIdUpdate, Constants.DataOperationAction.LOCALDB.action)
                    val propertyService =
                        activity.propertyService as PropertyServiceImpl
                    propertyService.deleteWitMealId(activity.mealIdUpdate)

                    // These run only after both deletes succeed.
                    activity.finishActivity()
                    dialog.dismiss()
                } catch (th: Throwable) {
                    ErrorLogHelper.logError(
                        "onCreateView error. ",
                        Util.getErrorAndShowMsg(th, activity),
                        activity.log
                    )
                }
            }

            8 -> {
                // Moving the selection back to position 0 makes MealDetailSpinnerListener run
                // again for that position when the selection actually changes.
                activity.spnUnitType.setSelection(0)
                dialog.dismiss()
            }

            else -> {
                // Any other classId, including the 9 used by the edit-unit dialog's cancel button,
                // logs this message and then does the same reset as case 8.
                activity.log.debug("Button.setOnClickListener:showUpdateUnitDialog->btnCancel")
                activity.spnUnitType.setSelection(0)
                dialog.dismiss()
            }
        }
    }
}
