package com.fenmeria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers shared by the screens and services.
 */
public class Util {

    public static final Logger log = LoggerFactory.getLogger(Util.class);

    /**
     * The error's message followed by its stack trace, for the log.
     */
    public static String getErrorMsg(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return " " + e + "\n" + writer;
    }

    /**
     * Shows the error's message to the user as a toast (on the main thread) and returns the text
     * for the log, as getErrorMsg does.
     */
    public static String getErrorAndShowMsg(Throwable e, Context context) {
        String msg = getErrorMsg(e);
        if (context != null && e != null) {
            final String shown = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, shown, Toast.LENGTH_LONG).show());
        }
        return msg;
    }
}
