package com.fenmeria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.activity.login.LoginPresenter;
import com.fenmeria.activity.login.LoginView;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.PreferenceServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.CarouselPicker;
import com.fenmeria.util.CarouselPicker$CarouselViewAdapter;
import com.fenmeria.util.CarouselPicker$DrawableItem;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.SecurityUtil;
import com.fenmeria.util.UserManager;
import com.fenmeria.util.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctionsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

/**
 * The login screen: the local users on a carousel of cards, the password of the picked user
 * (salted SHA-256, as the password screens store it), remember-me, and the hand-over to the
 * role's main screen. It is also the hub the rest of the app reads its resources through.
 */
public class LoginActivity extends AppCompatActivity implements LoginView {

    public static final Logger log = LoggerFactory.getLogger(LoginActivity.class);
    public static final LoggerUtil logger = new LoggerUtil(LoginActivity.class);

    /** The salt users' passwords are hashed with (as the password screens hash them). */
    private static final String PASSWORD_SALT = "_56%rdr";

    /** The app's resources, for the code that has no context of its own. */
    public static Resources stringResources;

    /** The login screen created last; a context for code that has none. */
    public static LoginActivity mInstance;

    /** The main screen of each role, started by name (Admin and Service share one). */
    static final String CASHIER_SCREEN = "com.fenmeria.activity.CashierUserActivity";
    static final String SERVICE_SCREEN = "com.fenmeria.activity.ServiceUserActivity";
    static final String WAITER_SCREEN = "com.fenmeria.activity.WaiterUserActivity";
    static final String KITCHEN_SCREEN = "com.fenmeria.activity.KitchenUserActivity";
    /** The owner's account creation and a remote device's sign-in, started by name as well. */
    static final String CREATE_ACCOUNT_SCREEN = "com.fenmeria.cloud.CreateAccountActivity";
    static final String REMOTE_LOGIN_SCREEN = "com.fenmeria.cloud.LoginRemoteUser";

    public CarouselPicker carouselPicker;
    public LinearLayout llPassword1;
    public EditText etPassword;
    public Button btnLogin;
    public CheckBox cbRememberMe;
    public TextView txtSelectedUser;
    public TextView txtForgotPassword;
    public TextView txtCreateAccount;
    public TextView txtRemoteLogin;

    /** The users on the carousel, in the order of their cards. */
    public ArrayList<Object> arrangedUserList = new ArrayList<>();
    /** The user picked on the carousel (name and role code); none while the code is 0. */
    public String selectedUserName;
    public int selectedUserCode;

    public UserService userService;
    public LoginPresenter loginPresenter;
    /** The licence payments, which the expiry broadcast (AppBroadcastReceiver 0) deactivates. */
    public PaymentServiceImpl paymentService;

    /** The problem report sent from this screen and its progress. */
    public String sorunOneriMsg;
    public ProgressDialog progressDialog;

    /** The password reset in progress: the user, its e-mail and the token of the verified code. */
    public boolean isPasswordResetFlowActive;
    public String passwordResetLockedUserName;
    public int passwordResetLockedUserCode;
    public User pendingPasswordResetUser;
    public String pendingPasswordResetEmail;
    public String pendingPasswordResetToken;
    public String pendingPasswordResetPasswordHash;
    public CountDownTimer forgotPasswordCooldownTimer;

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
        setContentView(R.layout.activity_login);
        userService = new UserServiceImpl();
        loginPresenter = new LoginPresenter(new LoginInteractor(), this);
        // The settings the screens read from AppData are loaded (and missing ones seeded) first.
        loginPresenter.loginInteractor.initDefaultSettings(this);
        paymentService = AppData.mainApplication.component.getPaymentService();

        carouselPicker = findViewById(R.id.carouselPicker);
        llPassword1 = findViewById(R.id.llPassword1);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        cbRememberMe = findViewById(R.id.cbRememberMe);
        txtSelectedUser = findViewById(R.id.txtSelectedUser);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtCreateAccount = findViewById(R.id.txtCreateAccount);
        txtRemoteLogin = findViewById(R.id.txtRemoteLogin);

        // Waiter and kitchen devices sign in through the owner's cloud account; the others can
        // create one.
        boolean remoteDevice = "buposPlay".equals(Constants.FlavorType.WAITER.getDescription())
                || "buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription());
        txtRemoteLogin.setVisibility(remoteDevice ? View.VISIBLE : View.GONE);
        txtCreateAccount.setVisibility(remoteDevice ? View.GONE : View.VISIBLE);

        btnLogin.setOnClickListener(v -> login());
        txtCreateAccount.setOnClickListener(v -> startActivity(new Intent().setClassName(this, CREATE_ACCOUNT_SCREEN)));
        txtRemoteLogin.setOnClickListener(v -> startActivity(new Intent().setClassName(this, REMOTE_LOGIN_SCREEN)));
        txtForgotPassword.setOnClickListener(v -> LoginActivityPasswordResetKt.showForgotPasswordDialog(this));

        // The cards' clicks reach this screen through the carousel observers.
        AppData.mCarouselObserver.remove(this);
        AppData.mCarouselObserver.add(this);
        initUsers();
    }

    @Override
    protected void onDestroy() {
        AppData.mCarouselObserver.remove(this);
        super.onDestroy();
    }

    /**
     * Puts the local enabled users on the carousel (couriers and disabled users never log in) and picks the user who logged
     * in last; when that user asked to be remembered, logs in at once (unless a role screen asked
     * to change the user).
     */
    public void initUsers() {
        arrangedUserList.clear();
        for (User user : userService.getUserList()) {
            if (user.getRoleCode() != Constants.RoleCode.COURIER.getDescription() && user.getEnabled() == 1) {
                arrangedUserList.add(user);
            }
        }
        ArrayList<CarouselPicker$DrawableItem> images = new ArrayList<>();
        images.add(new CarouselPicker$DrawableItem(R.drawable.cash));
        images.add(new CarouselPicker$DrawableItem(R.drawable.profile));
        images.add(new CarouselPicker$DrawableItem(R.drawable.account_icon));
        images.add(new CarouselPicker$DrawableItem(R.drawable.waiter));
        images.add(new CarouselPicker$DrawableItem(R.drawable.kitchen));
        images.add(new CarouselPicker$DrawableItem(R.drawable.delivery_van_big_icon));
        CarouselPicker$CarouselViewAdapter.imageItems = images;
        CarouselPicker$CarouselViewAdapter adapter = new CarouselPicker$CarouselViewAdapter();
        adapter.userList = arrangedUserList;
        adapter.context = this;
        carouselPicker.setAdapter(adapter);

        User lastUser = UserManager.getInstance(getApplicationContext()).getUser();
        if (lastUser == null || findUser(lastUser.getUsername(), lastUser.getRoleCode()) == null) {
            lastUser = arrangedUserList.isEmpty() ? null : (User) arrangedUserList.get(0);
        }
        if (lastUser == null) {
            return;
        }
        changeUser(lastUser.getRoleCode(), lastUser.getUsername());
        carouselPicker.setCurrentItem(arrangedUserList.indexOf(findUser(selectedUserName, selectedUserCode)));
        String remember = getSharedPreferences("settings", MODE_PRIVATE).getString("remember_" + selectedUserName, "false");
        cbRememberMe.setChecked("true".equals(remember));
        // A user change asked on a role screen shows the users instead of logging in again.
        if (AppData.changeUser) {
            AppData.changeUser = false;
            return;
        }
        if ("true".equals(remember)) {
            log.info("LoginActivity -> remembered user " + selectedUserName);
            startUserScreen(findUser(selectedUserName, selectedUserCode));
        }
    }

    /**
     * Picks the user: shows the name, and the password row only when the user has a password.
     */
    public void changeUser(int roleCode, String userName) {
        selectedUserCode = roleCode;
        selectedUserName = userName;
        User user = findUser(userName, roleCode);
        txtSelectedUser.setText(userName);
        etPassword.setText("");
        etPassword.setError(null);
        boolean hasPassword = user != null && user.getPassword() != null && !user.getPassword().isEmpty();
        llPassword1.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        cbRememberMe.setChecked("true".equals(getSharedPreferences("settings", MODE_PRIVATE)
                .getString("remember_" + userName, "false")));
    }

    /**
     * A card of the carousel was tapped: picks its user, turns the carousel to it, and logs in at
     * once when the user has no password.
     */
    public void onDataChanged(String userName, int rolecode) {
        changeUser(rolecode, userName);
        try {
            if (selectedUserName != null && selectedUserCode != 0) {
                int i = 0;
                for (Object c : arrangedUserList) {
                    User user = (User) c;
                    if (user.getUsername().equals(selectedUserName) && user.getRoleCode() == selectedUserCode) {
                        break;
                    }
                    i++;
                }
                carouselPicker.setCurrentItem(i);
            }
            if (llPassword1.getVisibility() != View.VISIBLE) {
                btnLogin.performClick();
            }
        } catch (Throwable e) {
            log.error("LoginActivity -> onDataChanged(String userName , int rolecode) -> error ->" + Util.getErrorMsg(e));
            logger.recordException("onDataChanged", Util.getErrorMsg(e), e);
        }
    }

    /** The carousel's user with this name and role, or null. */
    public User findUser(String userName, int roleCode) {
        for (Object c : arrangedUserList) {
            User user = (User) c;
            if (user.getUsername().equals(userName) && user.getRoleCode() == roleCode) {
                return user;
            }
        }
        return null;
    }

    /**
     * Checks the typed password against the picked user's salted hash (a user without a password
     * needs none), keeps the remember-me choice and opens the role's screen.
     */
    public void login() {
        User user = findUser(selectedUserName, selectedUserCode);
        if (user == null) {
            Toast.makeText(this, getString(R.string.login_select_user), Toast.LENGTH_SHORT).show();
            return;
        }
        logger.userAction("LOGIN: " + user.getUsername());
        String hash = user.getPassword();
        if (hash != null && !hash.isEmpty()
                && !hash.equals(SecurityUtil.getHash(etPassword.getText().toString(), "SHA-256", PASSWORD_SALT))) {
            etPassword.setError(getString(R.string.About_Wrong_Password));
            return;
        }
        try {
            new PreferenceServiceImpl().put(this, "remember_" + user.getUsername(),
                    String.valueOf(cbRememberMe.isChecked()), null);
        } catch (Throwable e) {
            log.info("Settings Auto_login is failed.");
        }
        startUserScreen(user);
    }

    /** Makes the user the current one and opens the main screen of its role. */
    public void startUserScreen(User user) {
        String screen;
        int role = user.getRoleCode();
        if (role == Constants.RoleCode.CASH_REGISTER.getDescription()) {
            screen = CASHIER_SCREEN;
        } else if (role == Constants.RoleCode.ADMIN.getDescription() || role == Constants.RoleCode.SERVICE.getDescription()) {
            screen = SERVICE_SCREEN;
        } else if (role == Constants.RoleCode.WAITER.getDescription()) {
            screen = WAITER_SCREEN;
        } else if (role == Constants.RoleCode.KITCHEN.getDescription()) {
            screen = KITCHEN_SCREEN;
        } else {
            return;
        }
        AppData.user = user;
        AppData.roleCode = role;
        // The role screens take the role back from this setting when they resume.
        AppData.mainApplication.component.getSettingsService().setValue("lastRoleCode", String.valueOf(role));
        UserManager.getInstance(getApplicationContext()).writeUser(user.getId());
        log.info("LoginActivity -> " + user.getUsername() + " -> " + screen);
        Intent intent = new Intent().setClassName(this, screen);
        // What a notification or the splash screen asked to open goes on to the role's screen.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // The role screens read a notification's "Message" under "Type".
        if (getIntent().getStringExtra("Message") != null) {
            intent.putExtra("Type", getIntent().getStringExtra("Message"));
        }
        startActivity(intent);
        finish();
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
     * right, shows the development information: the libraries the app is built with.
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
            // The development information is the library page (KitchenUserActivityClickListener
            // 26 opens it for the user settings screen, the only caller, and closes this dialog).
            new KitchenUserActivityClickListener(dialog, activity, 26).onClick(v);
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * A cloud change to the logged-in user, shown on the role screen: the change's message, and
     * yes closes the screen (as on the cashier screen).
     */
    public void prepareDialogCloudSync(Feedback feedback, Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(getStringResources().getString(feedback.getMessageRes()))
                .setCancelable(false)
                .setPositiveButton(getStringResources().getString(R.string.yes), (dialog, which) -> activity.finish())
                .show();
    }

    /** A refused action, shown on the role screen with its message. */
    public void prepareAlertDialog(Feedback feedback, Activity activity) {
        GuiUtil.showAlert(activity, getStringResources().getString(feedback.getMessageRes()));
    }

    /**
     * Whether a callable function refused the call as unauthenticated (a stale sign-in); the
     * password reset's requests then sign out and try once more.
     */
    public boolean isUnauthenticatedCallableError(Exception e) {
        return e instanceof FirebaseFunctionsException
                && ((FirebaseFunctionsException) e).getCode() == FirebaseFunctionsException.Code.UNAUTHENTICATED;
    }

    /** Ends the password reset in progress: forgets its user, e-mail and token. */
    public void endPasswordResetFlow() {
        isPasswordResetFlowActive = false;
        passwordResetLockedUserName = null;
        passwordResetLockedUserCode = 0;
        pendingPasswordResetUser = null;
        pendingPasswordResetEmail = null;
        pendingPasswordResetToken = null;
        pendingPasswordResetPasswordHash = null;
    }
}
