package com.fenmeria.activity.mealmanagement;

import android.app.AlertDialog;
import android.view.View;

/**
 * The buttons of the meal detail screen's dialogs (add-image choice, delete confirmation); the
 * work for each kind is done by MealDetailDialogActions.
 */
public class MealDetailDialogClickListener implements View.OnClickListener {
    private final MealDetailDialogActions action;

    public MealDetailDialogClickListener(MealDetailActivity activity, AlertDialog dialog, int kind) {
        this.action = new MealDetailDialogActions(activity, dialog, kind);
    }

    public MealDetailDialogClickListener(AlertDialog dialog, MealDetailActivity activity, int kind) {
        this(activity, dialog, kind);
    }

    @Override
    public void onClick(View view) {
        action.onClick(view);
    }
}
