/*
 * Runs the camera or gallery choice from the add-image dialog, picked by classId: ids 0, 1 and 3
 * try the camera, and 2, 4 and any other id open the gallery. The dialog is dismissed in every
 * case.
 */
package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.View;

import com.bupos.R;
import com.fenmeria.util.GuiUtil;

public final class RestauranFragmentDialogClickListener implements View.OnClickListener{

    private final  RestauranFragment fragment;
    private final AlertDialog dialog;
    private final  int classId;
    public RestauranFragmentDialogClickListener(RestauranFragment fragment, AlertDialog adialog, int classId) {
        this.classId = classId;
        this.fragment = fragment;
        dialog = adialog;
    }
    @Override
    public void onClick(View v) {
       // Camera cases first check that the device reports at least one camera; with none an alert
       // is shown instead.
       switch(classId){
           case 0->{
               if (Camera.getNumberOfCameras() > 0) {
                   fragment.openCamera();
               } else {
                   GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.MealManagement_Alert15));
               }

               dialog.dismiss();
           }
           case 1->{
               if (Camera.getNumberOfCameras() > 0) {
                   fragment.openCamera();
               } else {
                   GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.MealManagement_Alert15));
               }

               dialog.dismiss();
           }
           // Gallery cases dismiss the dialog before starting the picker.
           case 2->{
               dialog.dismiss();
               fragment.openImagesDocument();
           }
           case 3->{
               if (Camera.getNumberOfCameras() > 0) {
                   fragment.openCamera();
               } else {
                   GuiUtil.showAlert(fragment.getActivity(), fragment.getString(R.string.MealManagement_Alert15));
               }

               dialog.dismiss();
           }
           case 4->{
               dialog.dismiss();
               fragment.openImagesDocument();
           }
           default -> {// case 5
               dialog.dismiss();
               fragment.openImagesDocument();
           }
       }
    }
}
