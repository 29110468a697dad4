/*
 * Runs the next step for a button inside a dialog opened by MenuManagementActionListener. The step
 * is chosen by the kind fixed at construction, and every branch closes that dialog. Kinds 1, 3 and
 * 5 open the camera, or show an alert when the device reports no camera. Kinds 2, 4 and 6 open the
 * document picker. Kinds 7, 8 and any other kind pass 0, 1 and 2 to selectContentType.
 */
package com.fenmeria.activity.menumanagement

import android.app.AlertDialog
import android.hardware.Camera
import android.view.View

import com.bupos.R
import com.fenmeria.activity.ResourceAlertHelper

class MenuManagementClickListener(private val fragment: MenuManagementFragment, private val dialog: AlertDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Passes the fragment's stored source and destination URIs to the crop screen.
                fragment.openCropActivity(fragment.mSourceUri, fragment.mDestinationUri)
                dialog.dismiss()
            }
            1 -> {
                if (Camera.getNumberOfCameras() > 0) {
                    fragment.openCamera()
                } else {
                    ResourceAlertHelper.showAlert(R.string.MealManagement_Alert15, fragment.getActivity())
                }
                dialog.dismiss()
            }
            2 -> {
                // These branches dismiss the dialog before the next screen opens, while the camera
                // branches dismiss it afterwards.
                dialog.dismiss()
                fragment.openImagesDocument()
            }
            3 -> {
                if (Camera.getNumberOfCameras() > 0) fragment.openCamera() else ResourceAlertHelper.showAlert(R.string.MealManagement_Alert15, fragment.getActivity())
                dialog.dismiss()
            }
            4 -> {
                dialog.dismiss()
                fragment.openImagesDocument()
            }
            5 -> {
                if (Camera.getNumberOfCameras() > 0) {
                    fragment.openCamera()
                } else {
                    ResourceAlertHelper.showAlert(R.string.MealManagement_Alert15, fragment.getActivity())
                }
                dialog.dismiss()
            }
            6 -> {
                dialog.dismiss()
                fragment.openImagesDocument()
            }
            7 -> {
                dialog.dismiss()
                fragment.selectContentType(0)
            }
            8 -> {
                dialog.dismiss()
                fragment.selectContentType(1)
            }
            else -> {
                dialog.dismiss()
                fragment.selectContentType(2)
            }
        }
    }

}
