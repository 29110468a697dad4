package com.fenmeria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.SecurityUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

/**
 * The hub the rest of the app reads its resources through. The login screen itself (user picker,
 * password, routing by role) comes with UserManager and CarouselPicker into the build.
 */
public class LoginActivity extends AppCompatActivity {

    public static final Logger log = LoggerFactory.getLogger(LoginActivity.class);
    public static final LoggerUtil logger = new LoggerUtil(LoginActivity.class);

    /** The salt users' passwords are hashed with (as the password screens hash them). */
    private static final String PASSWORD_SALT = "_56%rdr";

    /** The app's resources, for the code that has no context of its own. */
    public static Resources stringResources;

    /** The login screen created last; a context for code that has none. */
    public static LoginActivity mInstance;

    public static Resources getStringResources() {
        if (stringResources == null) {
            stringResources = MainApplication.appContext.getResources();
        }
        return stringResources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringResources = getResources();
        mInstance = this;
    }

    /**
     * Runs onToken once the signed-in Firebase user's token is valid (refreshed when it has
     * expired), or at once when no user is signed in; a failed refresh goes to onError.
     */
    public static void refreshFirebaseAuthTokenIfNeeded(Runnable onToken, OnFailureListener onError) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            onToken.run();
            return;
        }
        user.getIdToken(false)
                .addOnSuccessListener(result -> onToken.run())
                .addOnFailureListener(onError);
    }

    /**
     * Asks the admin user's password (the service user's where there is no admin) and, when it is
     * right, shows the development information.
     */
    public static void showAdminPasswordDialog(Activity activity) {
        UserService users = new UserServiceImpl();
        ArrayList<User> admins = users.getUserList(Constants.RoleCode.ADMIN.getDescription());
        if (admins.isEmpty()) {
            admins = users.getUserList(Constants.RoleCode.SERVICE.getDescription());
        }
        final User adminUser = admins.isEmpty() ? null : admins.get(0);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_secret_place, null);
        EditText password = view.findViewById(R.id.text_password);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(getStringResources().getString(R.string.About_EnterPassword))
                .setView(view)
                .create();
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            String typed = password.getText().toString();
            String hash = adminUser == null ? null : adminUser.getPassword();
            boolean right = hash != null && (hash.isEmpty()
                    ? typed.isEmpty()
                    : hash.equals(SecurityUtil.getHash(typed, "SHA-256", PASSWORD_SALT)));
            if (!right) {
                Toast.makeText(activity, getStringResources().getString(R.string.About_Wrong_Password), Toast.LENGTH_LONG).show();
                return;
            }
            dialog.dismiss();
            GuiUtil.showAlert(activity, getStringResources().getString(R.string.Development_Info) + "\n"
                    + getStringResources().getString(R.string.Database_Version) + ": " + DatabaseHelper.DATABASE_VERSION + "\n"
                    + "Android SDK: " + android.os.Build.VERSION.SDK_INT);
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
