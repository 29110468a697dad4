package com.fenmeria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.services.SettingsService;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Dialogs and window helpers shared by the screens.
 */
public class GuiUtil {

    /** A toolbar's own background, kept while it shows the warning background. */
    private static final Map<Toolbar, Drawable> toolbarBackgrounds = new WeakHashMap<>();

    /** Set when the user chose "later" on the new-message dialog; it is not shown again until cleared. */
    public static boolean isNewMessageIndicationLater;

    /** Gives what the new-message dialog opens: called with 0, it may return the chat screen's fragment. */
    public interface ChatOpener {
        Object open(int position);
    }

    /** Told when the user puts the new messages off (with no fragment name). */
    public interface LaterListener {
        void onLater(String fragmentName);
    }

    public static void setNewMessageIndicationLater(boolean later) {
        isNewMessageIndicationLater = later;
    }

    public static void setLater() {
        isNewMessageIndicationLater = true;
    }

    /** The chat screen's class (com.fenmeria.chat). */
    private static final String CHAT_ACTIVITY = "com.fenmeria.chat.ChatActivity";

    /**
     * Opens the support chat as a chat screen of its own (isChatScreen "YES": the chat restores
     * the draft the user left there, rather than a problem report's text). The chat needs the
     * network; without it the user is told so and nothing opens.
     */
    public static void openChatActivity(Activity activity, SettingsService settingsService) {
        if (activity == null) {
            return;
        }
        if (!Util.isNetworkActive(activity)) {
            Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.chatNoConnectionMessage), Toast.LENGTH_LONG).show();
            return;
        }
        if (settingsService != null) {
            settingsService.insertOrUpdate("isChatScreen", "YES");
        }
        isNewMessageIndicationLater = false;
        Intent intent = new Intent();
        intent.setClassName(activity, CHAT_ACTIVITY);
        activity.startActivity(intent);
    }

    /** Shows the message in a dialog with an OK button. */
    public static void showAlert(Context context, String message) {
        showAlert(context, message, true);
    }

    /** Shows the message in a dialog with an OK button; cancelable says whether back or a touch outside closes it. */
    public static void showAlert(Context context, String message, boolean cancelable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Runnable show = () -> new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            show.run();
        }
    }

    /** Shows an error with its title in a dialog with an OK button. */
    public static void showErrorAlertDialog(String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show());
    }

    /**
     * Tells that new chat messages arrived. "Show" asks the opener for position 0 and, when it
     * gives a fragment, shows it in the screen's frame_container; "Later" sets
     * isNewMessageIndicationLater and tells the listener.
     */
    public static void showNewMessageDialog(Activity activity, ChatOpener opener, LaterListener later) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(LoginActivity.getStringResources().getString(R.string.new_message_dialog_text))
                .setCancelable(false)
                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.show), (dialog, which) -> {
                    dialog.dismiss();
                    Object result = opener == null ? null : opener.open(0);
                    if (result instanceof Fragment && activity instanceof FragmentActivity
                            && activity.findViewById(R.id.frame_container) != null) {
                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, (Fragment) result)
                                .addToBackStack(null)
                                .commit();
                    }
                })
                .setNegativeButton(LoginActivity.getStringResources().getString(R.string.new_message_dialog_later), (dialog, which) -> {
                    dialog.dismiss();
                    isNewMessageIndicationLater = true;
                    if (later != null) {
                        later.onLater(null);
                    }
                })
                .show();
    }

    /** Shows the cloud icon of the menu that matches the network state (connected or not). */
    public static void updateNetworkIcon(Menu menu) {
        if (menu == null) {
            return;
        }
        boolean connected = Util.isNetworkActive(MainApplication.getAppContext());
        MenuItem connectedIcon = menu.findItem(R.id.main_menu_cloud_connected_icon);
        MenuItem noConnectionIcon = menu.findItem(R.id.main_menu_cloud_no_connection_icon);
        if (connectedIcon != null) {
            connectedIcon.setVisible(connected);
        }
        if (noConnectionIcon != null) {
            noConnectionIcon.setVisible(!connected);
        }
    }

    /**
     * Marks the cloud connection on the toolbar: without connection the toolbar gets the warning
     * background and the info button shows; with it the toolbar gets its own background back and
     * the info button hides.
     */
    public static void firebase_info_check(Toolbar toolbar, View infoButton, Boolean state, boolean always) {
        boolean connected = state == null || state;
        if (!connected && toolbar != null) {
            if (!toolbarBackgrounds.containsKey(toolbar)) {
                toolbarBackgrounds.put(toolbar, toolbar.getBackground());
            }
            toolbar.setBackground(ResourcesCompat.getDrawable(toolbar.getResources(), R.drawable.toolbar_gradient_x2, null));
        } else if (toolbar != null && toolbarBackgrounds.containsKey(toolbar)) {
            toolbar.setBackground(toolbarBackgrounds.remove(toolbar));
        }
        if (infoButton != null) {
            infoButton.setVisibility(!connected || always ? View.VISIBLE : View.GONE);
        }
    }

    /** Full screen: hides the status and navigation bars until the user swipes them in. */
    public static void enableImmerseMode(View view) {
        if (view == null) {
            return;
        }
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
