package jxl.biff;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The app's own helper under a library name (see README): the account-deletion state that the
 * splash screen checks before anything else, the soft keyboard's visibility, and the push
 * notification being shown.
 */
public final class DoubleHelper {

    /** Set while an account deletion has started and not finished (see AccountDeletionActivity). */
    public static final String PENDING_ACCOUNT_DELETION = "isAccountDeletionPending";

    private DoubleHelper() {
    }

    public static boolean hasPendingOperation(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean(PENDING_ACCOUNT_DELETION, false);
    }

    /** Title, text and image of the push notification being shown (FirebaseMsgService). */
    public static String title;
    public static String content;
    public static String imageUrl;

    /** Told when the soft keyboard opens or closes. */
    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    /** Stops telling a listener that registerEventListener added. */
    public interface Unregistrar {
        void unregister();
    }

    /**
     * Tells the listener each time the activity's soft keyboard opens or closes (it starts as
     * closed; the keyboard counts as open when it covers more than 15% of the screen), for as long as the activity's
     * window lives.
     */
    public static void setEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        registerEventListener(activity, listener);
    }

    /** As setEventListener, and gives the means to stop it. */
    public static Unregistrar registerEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        if (activity == null || listener == null) {
            return () -> { };
        }
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return () -> { };
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                boolean open = screenHeight > 0 && (screenHeight - visible.bottom) > screenHeight * 0.15;
                if (open != wasOpen) {
                    wasOpen = open;
                    listener.onVisibilityChanged(open);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return () -> root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
