package jxl.biff;

import android.content.Context;

/**
 * The app's own helper under a library name (see README): the account-deletion state that the
 * splash screen checks before anything else.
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
}
