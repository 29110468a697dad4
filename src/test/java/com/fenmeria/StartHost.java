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
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(activity);
            String name = String.format("%02d-%s", screen, cls.getSimpleName());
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
                loginAsEachRole((LoginActivity) activity);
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
     * At the login screen, a user of each role taps his card (a user without a password logs in at once) and the
     * role's main screen is written; a role with no user yet gets one first, as the admin adds one.
     */
    static void loginAsEachRole(LoginActivity login) throws Exception {
        UserServiceImpl users = new UserServiceImpl();
        Constants.RoleCode[] roles = {Constants.RoleCode.SERVICE, Constants.RoleCode.CASH_REGISTER,
                Constants.RoleCode.WAITER, Constants.RoleCode.KITCHEN};
        for (Constants.RoleCode role : roles) {
            if (users.getUserList(role.getDescription()).isEmpty()) {
                users.insert(new User(0, role.name(), "", role.getDescription(), 1), Constants.DataOperationAction.LOCALDB.getAction());
            }
            User user = users.getUserList(role.getDescription()).get(0);
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
            screen.onDataChanged(user.getUsername(), user.getRoleCode());
            Intent intent = nextStartedScreen();
            if (intent == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(activity);
            String name = "role-" + role.name() + "-" + cls.getSimpleName();
            write(name, activity.getWindow().getDecorView());
            System.out.println("start: screen " + name + " -> " + new File(OUT, name + ".png").getAbsolutePath());
            StartDrawer.walk(activity, intent, name);
        }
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
