/*
 * Long-click handler that, for an online-orders fragment, opens a payment-type chooser for the
 * given text view. It filters the selectable payment types, keeps a map from dialog position to
 * type, and passes the choice on to a LoginActivityClickListener with code 3.
 */
package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.services.SettingsServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class FragmentLongClickListener implements View.OnLongClickListener {
    public final int classId;
    public final Fragment fragment;
    public final TextView view;

    public FragmentLongClickListener(Fragment fragment, TextView textView, int classId) {
        this.classId = classId;
        this.fragment = fragment;
        this.view = textView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View tView) {
        int i = this.classId;
        TextView button = this.view;
        switch (i) {
            default:
                OnlineOrdersFragment onlineOrdersFragment = (OnlineOrdersFragment) this.fragment;
                HashMap hashMap = new HashMap();
                AlertDialog.Builder builder = new AlertDialog.Builder(onlineOrdersFragment.requireActivity(), R.style.AlertDialogTheme);
                builder.setTitle(LoginActivity.getStringResources().getString(R.string.selectpaymenttype));
                SettingsServiceImpl settingsServiceImpl = (SettingsServiceImpl) onlineOrdersFragment.settingsService;
                ArrayList paymentTypeListSelectable = settingsServiceImpl.getPaymentTypeListSelectable();
                ArrayList arrayList = new ArrayList();
                int index = 0;
                Iterator it = paymentTypeListSelectable.iterator();
                while (it.hasNext()) {
                    Payment_Type payment_Type = (Payment_Type) it.next();
                    // Types whose enabled value is 3 are left out, and index only advances for the
                    // types kept, so a dialog position maps to its own type in hashMap.
                    if (payment_Type.getEnabled() != 3) {
                        arrayList.add(payment_Type.getName());
                        hashMap.put(Integer.valueOf(index), payment_Type);
                        index++;
                    }
                }
                builder.setItems((String[]) arrayList.toArray(new String[0]), new LoginActivityClickListener(onlineOrdersFragment, 3, hashMap, button));
                builder.create().show();
                break;
        }
        // Returning true consumes the long press.
        return true;
    }
}
