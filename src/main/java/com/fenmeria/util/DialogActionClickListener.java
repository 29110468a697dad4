package com.fenmeria.util;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.QuickOrderPresenter;

/**
 * A dialog button that closes the dialog and goes on:
 * classId 1: runs the task (owner is the screen, action a Runnable), e.g. opening the partial
 * payment screen after the discount warning;
 * classId 2: the discount dialog's cancel (owner is the interactor, action the presenter): the
 * order keeps its discount as it was.
 */
public final class DialogActionClickListener implements View.OnClickListener {

    private final Object owner;
    private final Object action;
    private final Dialog dialog;
    private final int classId;

    public DialogActionClickListener(Object owner, Object action, Dialog dialog, int classId) {
        this.owner = owner;
        this.action = action;
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (classId == 1) {
            ((Runnable) action).run();
        } else if (classId == 2) {
            ((QuickOrderPresenter) action).onFailSetDiscount();
        }
    }
}
