package com.fenmeria.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.fenmeria.activity.mealmanagement.MealDetailActivity;
import com.fenmeria.activity.menumanagement.MenuManagementFragment;

/**
 * OK of the camera permission explanation, picked by classId: after the user read why the
 * camera is needed, the permission is asked for. 8: the meal detail screen, 9: the menus screen.
 */
public final class LoginActivityPositiveClickListener implements DialogInterface.OnClickListener {
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    private final Object target;
    private final int classId;

    public LoginActivityPositiveClickListener(Object target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 8:
                ActivityCompat.requestPermissions((MealDetailActivity) target, ((MealDetailActivity) target).PERMISSION_CAMERA,
                        REQUEST_CAMERA_PERMISSION);
                return;
            case 9:
                ((MenuManagementFragment) target).requestPermissions(MenuManagementFragment.PERMISSION_CAMERA,
                        REQUEST_CAMERA_PERMISSION);
                return;
            default:
                dialog.dismiss();
        }
    }
}
