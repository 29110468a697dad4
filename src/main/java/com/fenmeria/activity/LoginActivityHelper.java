package com.fenmeria.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.Constants;
import com.fenmeria.util.GuiUtil;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;

/**
 * Small shared steps of the screens and the cloud code: string resources compared, shown and
 * appended, drawables set as backgrounds, and the cloud paths of an account.
 */
public final class LoginActivityHelper {

    private LoginActivityHelper() {
    }

    /** Whether the text is the string resource's text. */
    public static boolean equalsResource(int resId, String value) {
        return LoginActivity.getStringResources().getString(resId).equals(value);
    }

    /** Shows the string resource in an alert. */
    public static void showMessage(int resId, Context context) {
        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(resId));
    }

    /** Shows the string resource as a toast of this duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showMessageWithDuration(int resId, Context context, int duration) {
        Toast.makeText(context, LoginActivity.getStringResources().getString(resId), duration).show();
    }

    /** Appends the string resource, then the separator. */
    public static StringBuilder appendString(StringBuilder builder, String separator, int resId) {
        return builder.append(LoginActivity.getStringResources().getString(resId)).append(separator);
    }

    /** Sets the drawable as the view's background. */
    public static void setImageBackground(Resources resources, int drawableId, View view) {
        view.setBackground(ResourcesCompat.getDrawable(resources, drawableId, MainApplication.appContext.getTheme()));
    }

    /** Sets the drawable as the view's background and returns the resources, for the next view. */
    public static Resources setLayoutBackground(Resources resources, int drawableId, View view) {
        setImageBackground(resources, drawableId, view);
        return resources;
    }

    /** The collection of an account's data: VERSION/.../USERS/{account}. */
    public static CollectionReference userCollection(Constants.FireStoreCollections users, CollectionReference versionCollection, String account) {
        return versionCollection.document(users.getDescription()).collection(account);
    }

    /** The document under the account's collection that holds its tables (DB_TABLES). */
    public static DocumentReference userDocument(Constants.FireStoreCollections tables, CollectionReference usersCollection, String label) {
        return usersCollection.document(tables.getDescription());
    }
}
