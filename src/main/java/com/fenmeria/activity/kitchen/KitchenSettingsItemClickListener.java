package com.fenmeria.activity.kitchen;

import android.content.DialogInterface;

import com.fenmeria.activity.onlineorders.OnlineOrdersFragment;
import com.fenmeria.model.User;

import java.util.HashMap;

/**
 * Item listener of a picker dialog; classId chooses the screen. 2: the courier picked for an
 * online order (target the online orders screen, items the couriers by list position).
 */
public final class KitchenSettingsItemClickListener implements DialogInterface.OnClickListener {

    public final int classId;
    public final Object target;
    public final Object items;

    public KitchenSettingsItemClickListener(int classId, Object target, Object items) {
        this.classId = classId;
        this.target = target;
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 2: {
                OnlineOrdersFragment fragment = (OnlineOrdersFragment) target;
                User courier = ((HashMap<Integer, User>) items).get(which);
                dialog.dismiss();
                if (courier != null) {
                    fragment.SendOrder(courier.getId());
                }
                break;
            }
            default:
                break;
        }
    }
}
