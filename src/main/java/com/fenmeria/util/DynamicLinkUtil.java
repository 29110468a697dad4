package com.fenmeria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes the link that the app sends to customers and couriers (SMS, WhatsApp, share) and hands it
 * to the listener. The app has no link-shortening service: the link is the URL itself.
 *
 * createShortLink is called before the listener is set, so the result is delivered on the main
 * looper after the calling code has run, to the listener set by then.
 */
public class DynamicLinkUtil {

    /** Receives the link made for the URL. */
    public interface OnResultListener {
        void onResult(String shortLink);

        /** The same result with its status and title; the link is the url. */
        default void onResult(boolean status, String title, String url) {
            onResult(url);
        }
    }

    public OnResultListener onResultListener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public DynamicLinkUtil() {
    }

    /** The variant argument of the older callers; every variant makes the same link. */
    public DynamicLinkUtil(int variant) {
    }

    public DynamicLinkUtil(Context context) {
    }

    public OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /** Makes the link for the URL; the listener gets it once the calling code has run. */
    public void createShortLink(String url) {
        handler.post(() -> {
            OnResultListener listener = onResultListener;
            if (listener != null) {
                listener.onResult(true, url, url);
            } else {
                Util.log.warn("DynamicLinkUtil: no listener for the link of " + url);
            }
        });
    }
}
