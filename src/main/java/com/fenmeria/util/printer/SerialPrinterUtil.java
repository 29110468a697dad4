package com.fenmeria.util.printer;

import android.app.Activity;
import android.widget.Toast;

import com.bupos.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The serial cash printer type ("Serial_Printer_Cash"). The settings keep no serial port for it,
 * so there is no port to write to: a test page only tells the user that no printer is set.
 */
public final class SerialPrinterUtil {

    private static final Logger log = LoggerFactory.getLogger(SerialPrinterUtil.class);

    private SerialPrinterUtil() {
    }

    public static void printTestPage(Activity activity) {
        log.info("printTestPage: no serial printer port is set");
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.printerNotSet, Toast.LENGTH_SHORT).show());
        }
    }
}
