package com.fenmeria;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): plays the host's part. It launches the manifest's launcher activity through the
 * launcher intent, lets the main looper run, answers the permission requests as a user who allows them,
 * follows each activity that gets started, and writes a PNG and the visible texts of each screen to
 * target/start/. Run with: mvn test -Pstart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartHost {

    static final File OUT = new File("target/start");

    /** The launcher intent of this package, as the system's launcher sends it. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return intent;
    }

    /** Runs the main looper for a while, granting each permission request the activity makes. */
    public static void settle(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        }
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The device's id, which a device always has and Robolectric leaves empty.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        startProviders(app);
        Intent intent = launcherIntent();
        for (int screen = 1; intent != null && screen <= 12; screen++) {
            Activity activity = open(intent);
            settle(activity);
            String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
                name += "-dialog";
            }
            write(name, root);
            System.out.println("start: screen " + name + " -> " + new File(OUT, name + ".png").getAbsolutePath());
            intent = nextStartedScreen();
            if (intent == null && activity instanceof LoginActivity) {
                wayIn((LoginActivity) activity);
            }
        }
    }

    /** As the system does when the app's process starts: creates each content provider of the manifest. */
    static void startProviders(Application app) throws Exception {
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            @SuppressWarnings("unchecked")
            Class<? extends android.content.ContentProvider> cls = (Class<? extends android.content.ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(cls).create(provider);
        }
    }

    /**
     * The way in, as the owner does it on the app's own screens: at the login screen the first user (the app's
     * own, with no password) taps his card; on the service screen he opens the users screen from the drawer and
     * adds a cash register user there, and sets his own password on the account screen (the drawer header's user
     * row, shown while the device's Google account is signed in). He changes the user there; at the login screen a
     * wrong password is refused (the app's message goes to target/start/login-refused.txt) and the right one lets
     * him in. Then the cashier taps his card. Each role's main screen is written with its drawer.
     */
    static void wayIn(LoginActivity login) throws Exception {
        signInDeviceAccount();
        Started service = follow(tapCard(login, Constants.Role.SERVICE.getDescription()), "role-SERVICE-first");
        if (service == null) {
            return;
        }
        addUserOnUsersScreen(service.activity, CASHIER, CASHIER_MAIL, Constants.Role.CASH_REGISTER.getDescription());
        LoginActivity again = setPasswordAndChangeUser(service.activity, PASSWORD);
        if (again != null) {
            loginRefusedThenRight(again);
        }
        login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        settle(login);
        walk(follow(tapCard(login, CASHIER), "role-CASH_REGISTER"));
        // NOT THROUGH THE APP'S SCREENS: waiter and kitchen users reach a device of this flavour only from the
        // account's cloud data (its users screen does not offer these roles), which another device of the account
        // sends; the start plays one device only, so these two users alone are added here directly through the
        // user service, as the sync would store them (CLOUD action).
        UserServiceImpl users = new UserServiceImpl();
        for (Constants.RoleCode role : new Constants.RoleCode[]{Constants.RoleCode.WAITER, Constants.RoleCode.KITCHEN}) {
            if (users.getUserList(role.getDescription()).isEmpty()) {
                users.insert(new User(0, role.name(), "", role.getDescription(), 1), Constants.DataOperationAction.CLOUD.getAction());
            }
            login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
            settle(login);
            walk(follow(tapCard(login, users.getUserList(role.getDescription()).get(0).getUsername()), "role-" + role.name()));
        }
    }

    static final String CASHIER = "Kasa";
    static final String CASHIER_MAIL = "kasa.start@gmail.com";
    static final String PASSWORD = "2468";

    /** A role screen the start has built, with the intent that started it. */
    static final class Started {
        final Activity activity;
        final Intent intent;
        final String name;

        Started(Activity activity, Intent intent, String name) {
            this.activity = activity;
            this.intent = intent;
            this.name = name;
        }
    }

    /**
     * The device's Google account, signed in as Google's sign-in leaves it (the host's part: the sign-in screens
     * are Google's, and the auth stand-in keeps the accounts of this machine).
     */
    static void signInDeviceAccount() throws Exception {
        java.util.Map<String, Object> account = new java.util.HashMap<>();
        account.put("idToken", "start-device-account");
        account.put("displayName", "Start");
        com.google.firebase.local.LocalCloud.write(new File(new File(com.google.firebase.local.LocalCloud.folder(), "auth"), "accounts.json"),
                java.util.Collections.singletonMap("owner.start@gmail.com", account));
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.GoogleAuthProvider.getCredential("start-device-account", null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At the login screen, turns the carousel to the user's card and taps its picture; the screen that follows. */
    static Intent tapCard(LoginActivity login, String userName) {
        for (int i = 0; i < login.arrangedUserList.size(); i++) {
            if (((User) login.arrangedUserList.get(i)).getUsername().equals(userName)) {
                login.carouselPicker.setCurrentItem(i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        login.carouselPicker.findViewsWithText(found, userName, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            System.out.println("start: no card for " + userName + " on the login screen");
            return null;
        }
        int iv = login.getResources().getIdentifier("iv", "id", login.getPackageName());
        ((View) found.get(0).getParent()).findViewById(iv).performClick();
        settle(login);
        return nextStartedScreen();
    }

    /** Builds and starts the activity that the intent names, as the system does for a started screen. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the started screen, lets it run and writes it. */
    static Started follow(Intent intent, String prefix) throws Exception {
        if (intent == null) {
            System.out.println("start: " + prefix + ": no screen started");
            return null;
        }
        Activity activity = open(intent);
        settle(activity);
        String name = prefix + "-" + activity.getClass().getSimpleName();
        write(name, activity.getWindow().getDecorView());
        System.out.println("start: screen " + name + " -> " + new File(OUT, name + ".png").getAbsolutePath());
        return new Started(activity, intent, name);
    }

    static void walk(Started role) throws Exception {
        if (role != null) {
            StartDrawer.walk(role.activity, role.intent, role.name);
        }
    }

    /** Opens the users screen from the drawer entry and adds a user with the form's fields and its add button. */
    static void addUserOnUsersScreen(Activity screen, String userName, String mail, String role) throws Exception {
        int navigationId = screen.getResources().getIdentifier("navigation_view", "id", screen.getPackageName());
        int entry = screen.getResources().getIdentifier("menu_userman", "id", screen.getPackageName());
        com.google.android.material.navigation.NavigationView navigation = screen.findViewById(navigationId);
        // The users entry is on the drawer's admin tab, as a user finds it.
        View adminTab = navigation.getHeaderView(0).findViewById(id(screen, "lladmin"));
        if (adminTab != null) {
            adminTab.performClick();
        }
        navigation.getMenu().performIdentifierAction(entry, 0);
        settle(screen);
        View form = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fenmeria.activity.usermanagement.UserManagementFragment && f.getView() != null) {
                form = f.getView();
            }
        }
        if (form == null) {
            System.out.println("start: the users screen did not open");
            return;
        }
        android.widget.Spinner roles = form.findViewById(id(screen, "spnUserRole"));
        for (int i = 0; i < roles.getCount(); i++) {
            if (role.equals(roles.getItemAtPosition(i))) {
                roles.setSelection(i);
            }
        }
        settle(screen);
        ((TextView) form.findViewById(id(screen, "txtUserName"))).setText(userName);
        ((TextView) form.findViewById(id(screen, "txtUserMail"))).setText(mail);
        write("users-screen-filled", screen.getWindow().getDecorView());
        form.findViewById(id(screen, "btnVerify")).performClick();
        settle(screen);
        write("users-screen-added", screen.getWindow().getDecorView());
        System.out.println("start: users screen: added " + userName + " (" + role + ", " + mail + "): "
                + (new UserServiceImpl().getUserList(new UserServiceImpl().getRoleCode(role)).stream()
                .anyMatch(u -> u.getUsername().equals(userName)) ? "stored" : "NOT stored"));
    }

    /**
     * On the account screen (the drawer header's user row) sets the logged-in user's password in the password
     * dialog, then changes the user there; returns the login screen that follows.
     */
    static LoginActivity setPasswordAndChangeUser(Activity screen, String password) throws Exception {
        int navigationId = screen.getResources().getIdentifier("navigation_view", "id", screen.getPackageName());
        com.google.android.material.navigation.NavigationView navigation = screen.findViewById(navigationId);
        View userRow = navigation.getHeaderView(0).findViewById(id(screen, "lluser"));
        if (userRow.getVisibility() != View.VISIBLE) {
            System.out.println("start: the drawer header shows no user row");
            return null;
        }
        userRow.performClick();
        Started profile = follow(nextStartedScreen(), "account");
        if (profile == null) {
            return null;
        }
        profile.activity.findViewById(id(screen, "btnPassword")).performClick();
        settle(profile.activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(id(screen, "txtNewPassword"))).setText(password);
        ((TextView) dialog.findViewById(id(screen, "txtNewPassword2"))).setText(password);
        write("account-password-dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(id(screen, "confirm_button")).performClick();
        settle(profile.activity);
        System.out.println("start: account screen: password set: " + !AppData.user.getPassword().isEmpty());
        profile.activity.findViewById(id(screen, "btnChangeUser")).performClick();
        settle(profile.activity);
        Started next = follow(nextStartedScreen(), "login-again");
        return next != null && next.activity instanceof LoginActivity ? (LoginActivity) next.activity : null;
    }

    /** At the login screen, the picked user's wrong password is refused with the app's message; the right one lets him in. */
    static void loginRefusedThenRight(LoginActivity login) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        ShadowDialog.reset();
        login.etPassword.setText(PASSWORD + "0");
        login.btnLogin.performClick();
        settle(login);
        String refusal = null;
        if (login.etPassword.getError() != null) {
            refusal = login.etPassword.getError().toString();
        } else if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            refusal = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        } else if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            List<String> texts = new ArrayList<>();
            collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
            refusal = String.join(" / ", texts);
        }
        Intent started = nextStartedScreen();
        write("login-refused", login.getWindow().getDecorView());
        Files.write(new File(OUT, "login-refused.txt").toPath(), java.util.Collections.singletonList(
                login.selectedUserName + ": wrong password -> " + (started == null ? "refused: " + refusal : "LET IN to " + started.getComponent())),
                StandardCharsets.UTF_8);
        System.out.println("start: wrong password for " + login.selectedUserName + " -> "
                + (started == null ? "refused: " + refusal : "LET IN"));
        login.etPassword.setText(PASSWORD);
        login.btnLogin.performClick();
        settle(login);
        walk(follow(nextStartedScreen(), "role-SERVICE"));
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The app's own activity started last (the system's permission screen is the host's, not a screen). */
    public static Intent nextStartedScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) {
                found = i;
            }
        }
        return found;
    }

    static void write(String name, View root) throws IOException {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        Files.write(new File(OUT, name + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        for (String t : texts) {
            System.out.println("  | " + t.replace("\n", "\n  | "));
        }
    }

    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
