package com.fenmeria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start's drawer walk (README): on a role's main screen, opens the drawer and taps each entry of it
 * in turn, as a user does, and writes what the entry opens (the screen, the activity it starts, or the
 * dialog it shows, or the message it gives as a toast or snackbar, e.g. that the user lacks the right) to
 * target/start/. A role screen that an entry closes (log out, change user) is
 * started again for the next entry. The entries that open nothing are listed at the end.
 */
public final class StartDrawer {

    private StartDrawer() {
    }

    /** Walks every entry of the drawer of the role screen built from roleIntent; returns the entries that failed. */
    public static List<String> walk(Activity screen, Intent roleIntent, String prefix) throws Exception {
        List<String> failed = new ArrayList<>();
        int navigationId = screen.getResources().getIdentifier("navigation_view", "id", screen.getPackageName());
        int drawerId = screen.getResources().getIdentifier("drawer", "id", screen.getPackageName());
        NavigationView navigation = screen.findViewById(navigationId);
        DrawerLayout drawer = screen.findViewById(drawerId);
        if (navigation == null || drawer == null) {
            failed.add(prefix + ": no navigation drawer");
            return failed;
        }
        drawer.openDrawer(navigation);
        StartHost.settle(screen);
        StartHost.write(prefix + "-drawer", screen.getWindow().getDecorView());
        List<Integer> ids = new ArrayList<>();
        collectIds(navigation.getMenu(), ids);
        screen = pass(screen, roleIntent, prefix, ids, failed);
        // An entry that opens the screen already shown (the kitchen's orders) is tapped again once the
        // other entries have changed the screen.
        List<Integer> again = new ArrayList<>();
        for (int id : ids) {
            if (failed.remove(prefix + "-" + screen.getResources().getResourceEntryName(id) + ": opened nothing")) {
                again.add(id);
            }
        }
        screen = pass(screen, roleIntent, prefix, again, failed);
        // The service screen's drawer has a second tab (lladmin) with the admin menu.
        int adminTab = screen.getResources().getIdentifier("lladmin", "id", screen.getPackageName());
        View tab = ((NavigationView) screen.findViewById(navigationId)).getHeaderView(0).findViewById(adminTab);
        if (tab != null) {
            ((DrawerLayout) screen.findViewById(drawerId)).openDrawer((View) screen.findViewById(navigationId));
            tab.performClick();
            StartHost.settle(screen);
            List<Integer> adminIds = new ArrayList<>();
            collectIds(((NavigationView) screen.findViewById(navigationId)).getMenu(), adminIds);
            adminIds.removeAll(ids);
            // The cashier's header hides the tab (its screen keeps its one menu).
            if (!adminIds.isEmpty()) {
                StartHost.write(prefix + "-drawer-admin", screen.getWindow().getDecorView());
                pass(screen, roleIntent, prefix, adminIds, failed);
            }
        }
        for (String f : failed) {
            System.out.println("start: drawer FAILED " + f);
        }
        return failed;
    }

    static Activity pass(Activity screen, Intent roleIntent, String prefix, List<Integer> ids, List<String> failed) {
        int navigationId = screen.getResources().getIdentifier("navigation_view", "id", screen.getPackageName());
        for (int id : ids) {
            Activity current = screen;
            NavigationView nav = current.findViewById(navigationId);
            MenuItem item = nav.getMenu().findItem(id);
            if (item == null || !item.isVisible() || !item.isEnabled()) {
                continue;
            }
            String entry = prefix + "-" + current.getResources().getResourceEntryName(id);
            try {
                ShadowDialog.reset();
                ShadowToast.reset();
                StartHost.nextStartedScreen();
                Fragment before = visibleFragment(current);
                List<String> snackbarsBefore = snackbarTexts(current.getWindow().getDecorView());
                ((NavigationView.OnNavigationItemSelectedListener) current).onNavigationItemSelected(item);
                StartHost.settle(current);
                Intent started = StartHost.nextStartedScreen();
                Dialog dialog = ShadowDialog.getLatestDialog();
                String message = ShadowToast.getTextOfLatestToast();
                List<String> snackbars = snackbarTexts(current.getWindow().getDecorView());
                snackbars.removeAll(snackbarsBefore);
                if (message == null && !snackbars.isEmpty()) {
                    message = snackbars.get(0);
                }
                if (message != null) {
                    System.out.println("start: drawer " + entry + " message: " + message);
                }
                if (started != null) {
                    Activity opened = StartHost.open(started);
                    StartHost.settle(opened);
                    StartHost.write(entry + "-" + opened.getClass().getSimpleName(), opened.getWindow().getDecorView());
                    opened.finish();
                } else if (dialog != null && dialog.isShowing()) {
                    StartHost.write(entry + "-dialog", dialog.getWindow().getDecorView());
                    dialog.dismiss();
                } else {
                    Fragment after = visibleFragment(current);
                    String shown = after == null ? "" : "-" + after.getClass().getSimpleName();
                    boolean opened = after != null && after != before;
                    if (!opened && message != null) {
                        shown = "-message";
                    } else if (!opened) {
                        failed.add(entry + ": opened nothing");
                    }
                    StartHost.write(entry + shown, current.getWindow().getDecorView());
                    if (message != null) {
                        java.nio.file.Files.write(new File(StartHost.OUT, entry + ".message.txt").toPath(),
                                message.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
                System.out.println("start: drawer " + entry + " -> " + new File(StartHost.OUT, entry).getAbsolutePath());
            } catch (Throwable e) {
                failed.add(entry + ": " + e);
                e.printStackTrace(System.out);
            }
            if (current.isFinishing() || current.isDestroyed()) {
                screen = Robolectric.buildActivity(current.getClass(), roleIntent).setup().get();
                StartHost.settle(screen);
            }
        }
        return screen;
    }

    static void collectIds(Menu menu, List<Integer> ids) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                collectIds(item.getSubMenu(), ids);
            } else if (item.getItemId() != View.NO_ID) {
                ids.add(item.getItemId());
            }
        }
    }

    /** The texts of the snackbars shown in this view tree. */
    static List<String> snackbarTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof Snackbar.SnackbarLayout) {
            StartHost.collectTexts(root, texts);
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(snackbarTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    static Fragment visibleFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = f;
            }
        }
        return shown;
    }

}
