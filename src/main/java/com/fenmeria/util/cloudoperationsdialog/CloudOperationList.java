/*
 * Builds a read-only list dialog of pending cloud operations from the DAO's stored list. Each
 * operation whose state is COMPLETED or PUSHED is skipped; each other one becomes a text row with
 * table name, item id, type and state names and, when present, the operation time. With no rows
 * left the dialog shows an empty-list message instead of items, and its one button dismisses it.
 */
package com.fenmeria.util.cloudoperationsdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.dao.CloudOperationDaoImpl;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cloud operations that have not reached the cloud yet (waiting, unsent, in progress or
 * failed), in the order they were kept; opened from the "no cloud connection" icon of the role
 * screens.
 */
public class CloudOperationList extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        // Locale.US keeps the timestamp digits and layout the same whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (Object item : CloudOperationDaoImpl.getCloudOperationList()) {
            // The DAO's list is read as plain objects, so each entry is cast; an entry of another
            // type would throw here.
            CloudOperation operation = (CloudOperation) item;
            if (operation.getOperationState() == Constants.CloudOperationState.COMPLETED.getCode()
                    || operation.getOperationState() == Constants.CloudOperationState.PUSHED.getCode()) {
                continue;
            }
            // Row layout: table name, a hash and the item id, then the type and state names two
            // spaces apart, with the time on a second line.
            rows.add(operation.getTableName() + " #" + operation.getItemId()
                    + "  " + typeName(operation.getOperationType())
                    + "  " + stateName(operation.getOperationState())
                    + (operation.getOperationTime() != null ? "\n" + format.format(operation.getOperationTime()) : ""));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(LoginActivity.getStringResources().getString(R.string.cloud_operation_list_title))
                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        // An AlertDialog shows a message or an item list, so only one of the two is set.
        if (rows.isEmpty()) {
            builder.setMessage(LoginActivity.getStringResources().getString(R.string.cloud_operation_list_empty));
        } else {
            builder.setItems(rows.toArray(new String[0]), null);
        }
        return builder.create();
    }

    /**
     * Maps a stored type code back to its enum constant's name; a code with no matching constant
     * is shown as the bare number, and stateName does the same for states.
     */
    private static String typeName(int code) {
        for (Constants.CloudOperationType type : Constants.CloudOperationType.values()) {
            if (type.getCode() == code) {
                return type.name();
            }
        }
        return String.valueOf(code);
    }

    private static String stateName(int code) {
        for (Constants.CloudOperationState state : Constants.CloudOperationState.values()) {
            if (state.getCode() == code) {
                return state.name();
            }
        }
        return String.valueOf(code);
    }
}
