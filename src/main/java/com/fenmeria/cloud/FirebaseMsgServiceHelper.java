package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.model.Order;
import com.fenmeria.services.SettingsService;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Small steps shared by the settings screens, the quick order and the cloud writes: preference
 * summaries from the app's strings, a dialog view, a new order line builder and the settings of
 * the device a cloud write runs on.
 */
public final class FirebaseMsgServiceHelper {

    private FirebaseMsgServiceHelper() {
    }

    /** Shows the string resId as the preference's summary. */
    public static void setSummary(int resId, Preference preference) {
        preference.setSummary(LoginActivity.getStringResources().getString(resId));
    }

    /**
     * Shows the chosen option (its string resId) and selects its entry, found by that text: a list
     * without the device entry puts the options at other indexes than their codes.
     */
    public static void setSmsSummary(int resId, ListPreference preference, int option) {
        setSummary(resId, preference);
        int index = preference.findIndexOfValue(LoginActivity.getStringResources().getString(resId));
        if (index >= 0) {
            preference.setValueIndex(index);
        }
    }

    /** Inflates the layout and makes it the dialog's view. */
    public static View inflateView(Context context, int layoutId, ViewGroup root, AlertDialog.Builder builder) {
        View view = LayoutInflater.from(context).inflate(layoutId, root);
        builder.setView(view);
        return view;
    }

    /** A builder for a line of the order orderId; an orderItemId of -1 marks a line not yet stored. */
    public static Order.OrderItem.OrderItemBuilder newOrderItemBuilder(long orderId, long orderItemId) {
        Order.OrderItem.OrderItemBuilder builder = new Order.OrderItem.OrderItemBuilder();
        builder.id(orderId, orderItemId);
        return builder;
    }

    /** The settings of the repository's device, read while the user of auth is signed in. */
    public static SettingsService settingsService(FirebaseAuth auth, boolean signedIn, CloudDataOperationRepository repository) {
        return repository.getSettingsService();
    }
}
