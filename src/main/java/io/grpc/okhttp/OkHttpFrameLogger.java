package io.grpc.okhttp;

import android.app.Activity;
import android.widget.EditText;

import com.bupos.R;
import com.fenmeria.chat.ChatMessages;
import com.fenmeria.util.timeutil.TimeCallback;

/**
 * App code under a library name: the presenter of the online orders screen. logger holds the
 * interactor (OnlineOrdersInteractor) and level the view (OnlineOrdersFragment); the click
 * handlers and the interactor reach each other through it.
 * Built as (activity, 16, message, read) it is the time callback of the chat screen opened with a
 * problem report: once the time is known the report goes out as a message stamped with it (read
 * as its read flag); if the time can't be had, the report waits in the message box.
 */
public final class OkHttpFrameLogger implements TimeCallback {
    public final Object logger;
    public final Object level;
    private final int classId;
    private final String message;
    private final boolean read;

    public OkHttpFrameLogger(Object logger, Object level) {
        this.logger = logger;
        this.level = level;
        this.classId = -1;
        this.message = null;
        this.read = false;
    }

    public OkHttpFrameLogger(Object logger, int classId, String message, boolean read) {
        this.logger = logger;
        this.level = null;
        this.classId = classId;
        this.message = message;
        this.read = read;
    }

    @Override
    public void onTimeReceived(long currentTimeMillis) {
        if (classId == 16) {
            if (message != null && !message.trim().isEmpty()) {
                ChatMessages.write(null, message, null, null, currentTimeMillis, read);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        TimeCallback.super.onError(e);
        if (classId == 16 && message != null && !message.isEmpty()) {
            Activity activity = (Activity) logger;
            activity.runOnUiThread(() -> ((EditText) activity.findViewById(R.id.messageEditText)).setText(message));
        }
    }
}
