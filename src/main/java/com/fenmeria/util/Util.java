package com.fenmeria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bupos.BuildConfig;
import com.bupos.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens and services.
 */
public class Util {

    public static final Logger log = LoggerFactory.getLogger(Util.class);

    /** Writes the message to the app's log. */
    public static void log(String message) {
        log.info(message);
    }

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

    /** The flavour this build is made for (BuildConfig.FLAVOR, one of Constants.FlavorType). */
    private static final String FLAVOR = BuildConfig.FLAVOR;

    /** The serial port profile, through which the Bluetooth printers and scales talk. */
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final String NOTIFICATION_CHANNEL_ID = "general_notifications";

    private static int digits() {
        return AppData.decimalDigits >= 0 ? AppData.decimalDigits : 2;
    }

    private static DecimalFormat moneyFormat(boolean grouping) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(grouping);
        format.setMinimumFractionDigits(digits());
        format.setMaximumFractionDigits(digits());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    private static BigDecimal exact(double value) {
        return new BigDecimal(Double.toString(value));
    }

    /**
     * An amount as shown to the user: the default locale's separators, grouping, and exactly
     * AppData.decimalDigits fraction digits, rounded half up (12345.675 with 2 digits in en-US
     * gives "12,345.68").
     */
    public static String FormatDecimal(double value) {
        return moneyFormat(true).format(exact(value));
    }

    /** As FormatDecimal, without grouping separators, for an editable field ("12345.68"). */
    public static String FormatDecimalNoGrouping(double value) {
        return moneyFormat(false).format(exact(value));
    }

    /** The amount rounded half up to AppData.decimalDigits fraction digits (2.675 gives 2.68). */
    public static double FormatDecimalDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return exact(value).setScale(digits(), RoundingMode.HALF_UP).doubleValue();
    }

    /** An amount with at most one fraction digit, in the default locale (9.99 gives "10", 4.25 "4.3"). */
    public static String FormatDecimalSingle(double value) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMaximumFractionDigits(1);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(exact(value));
    }

    /**
     * A quantity with only the fraction digits it needs (up to 3), without grouping: 2.0 gives
     * "2" and 2.5 gives "2.5", so that it reads back with Double.parseDouble.
     */
    public static String FormatDecimalForQuantity(double value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(exact(value));
    }

    /**
     * A typed amount written back for an input field: the default locale's decimal separator,
     * no grouping and only the fraction digits it has (up to 3), so 1234.5 gives "1234.5" and
     * 12.0 gives "12".
     */
    public static String FormatDecimalForInput(double value) {
        DecimalFormat format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(exact(value));
    }

    /**
     * Reads an amount typed in any common way: "12,50" and "12.50" give 12.5, "1.234,5" and
     * "1,234.5" give 1234.5 (with both separators the right-most one is the decimal point, and a
     * separator that repeats groups), Unicode digits count; an empty text is 0.
     */
    public static double parseLocalizedDouble(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0.0;
        }
        StringBuilder digits = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            int digit = Character.digit(ch, 10);
            if (digit >= 0) {
                digits.append((char) ('0' + digit));
            } else if (ch == '\u066B') {
                digits.append('.');
            } else if (ch == '\u066C') {
                digits.append(',');
            } else if (!Character.isSpaceChar(ch) && !Character.isWhitespace(ch)) {
                digits.append(ch);
            }
        }
        String number = digits.toString();
        int dot = number.lastIndexOf('.');
        int comma = number.lastIndexOf(',');
        if (dot >= 0 && comma >= 0) {
            char decimal = dot > comma ? '.' : ',';
            char grouping = decimal == '.' ? ',' : '.';
            number = number.replace(String.valueOf(grouping), "").replace(decimal, '.');
        } else if (comma >= 0) {
            number = number.indexOf(',') == comma ? number.replace(',', '.') : number.replace(",", "");
        } else if (dot >= 0 && number.indexOf('.') != dot) {
            number = number.replace(".", "");
        }
        return Double.parseDouble(number);
    }

    /** The amount with the currency symbol on the side AppData.isSymbolOnLeft names ("$ 12.50" or "12.50 $"). */
    public static String formatPriceWithCurrencySymbol(double value) {
        return withCurrency(FormatDecimal(value), AppData.symbollocale);
    }

    /** The amount with the currency code on the side AppData.isSymbolOnLeft names ("USD 12.50" or "12.50 USD"). */
    public static String formatPriceWithCurrencyCode(double value) {
        return withCurrency(FormatDecimal(value), AppData.currencyCode);
    }

    private static String withCurrency(String amount, String currency) {
        if (currency == null || currency.isEmpty()) {
            return amount;
        }
        return AppData.isSymbolOnLeft ? currency + " " + amount : amount + " " + currency;
    }

    /**
     * The price of the paid part of a cart line: (unit price + option price per unit) times the
     * paid quantity, which counts at most the line's quantity.
     */
    public static double calculatePartialLineTotal(double mainQuantity, double paidQuantity, double unitPrice, double unitOptionPrice) {
        double quantity = Math.min(paidQuantity, mainQuantity);
        if (quantity <= 0) {
            return 0.0;
        }
        return (unitPrice + unitOptionPrice) * quantity;
    }

    /** A date as the database keeps it, "yyyy-MM-dd HH:mm:ss". */
    public static String toString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** Deletes the files directly in the folder whose names end with the extension (".jpg"). */
    public static void cleanDirectory(String directory, String extension) {
        if (directory == null) {
            return;
        }
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT))) {
                if (!file.delete()) {
                    log.warn("cleanDirectory: could not delete " + file.getPath());
                }
            }
        }
    }

    /** Whether the device has a connected network. */
    public static boolean isNetworkActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the app's process is in the foreground (a screen of it is showing). */
    public static boolean isAppRunning(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** The UUID of the serial port profile, for RFCOMM sockets to printers. */
    public static UUID getUUID() {
        return SERIAL_PORT_PROFILE;
    }

    /** The memory (MB) the process can still take before reaching its heap limit. */
    public static long getRemaningToPrivateMemoryUsed() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (runtime.maxMemory() - used) / (1024L * 1024L);
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A pixel size in dp on the context's display. */
    public static int convertPxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }

    public static Spanned toSpannedFromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isRePOSApp() {
        return Constants.FlavorType.REPOS.getDescription().equals(FLAVOR)
                || Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(FLAVOR);
    }

    public static boolean isMarketPOSApp() {
        return Constants.FlavorType.BUPOS.getDescription().equals(FLAVOR)
                || Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(FLAVOR);
    }

    /** When the app was built: the time of the installed package's code, "dd.MM.yyyy HH:mm:ss". */
    public static String getCompileTime() throws com.fenmeria.model.ReposException {
        Date date = getCompileTime_V2();
        return date == null ? null : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(date);
    }

    /** When the app was built, as a date (the last change of the installed package's code). */
    public static Date getCompileTime_V2() {
        Context context = MainApplication.getAppContext();
        if (context == null) {
            return null;
        }
        File apk = new File(context.getApplicationInfo().sourceDir);
        return apk.exists() ? new Date(apk.lastModified()) : null;
    }

    /** When the app was first installed, "dd.MM.yyyy HH:mm:ss". */
    public static String getInstallTime(Context context) throws com.fenmeria.model.ReposException {
        Date date = getInstallTime_V2(context);
        return date == null ? null : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(date);
    }

    /** When the app was first installed, as a date. */
    public static Date getInstallTime_V2(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Date(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            log.error("getInstallTime: " + getErrorMsg(e));
            return null;
        }
    }

    public static String getNotificationChannelName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getNotificationChannelDescription(Context context) {
        return context.getString(R.string.app_name);
    }

    /** Posts a notification with the message, which opens the app when tapped. */
    public static void generateNotification(Context context, String message) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getNotificationChannelName(context), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getNotificationChannelDescription(context));
            manager.createNotificationChannel(channel);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = intent == null ? null
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_badge)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    /** Shows a short toast of the string resource, on the main thread. */
    public static void showErrorMessage(Context context, int messageId) {
        if (context == null) {
            return;
        }
        showToastMessage(context, context.getString(messageId));
    }

    /** Shows a toast of the message, on the main thread. */
    public static void showToastMessage(Context context, String message) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /** Shows an error in a dialog with one OK button. */
    public static void showExceptionMsg(Activity activity, String message) {
        showAlertDialog(activity, message);
    }

    /** Shows the message in a dialog with one OK button. */
    public static void showAlertDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show());
    }

    /** Plays the animation once on the view. */
    public static void runAnimationPop(Activity activity, View view, Techniques technique) {
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }
        YoYo.with(technique).duration(700).playOn(view);
    }

    /**
     * After the signed-in user was changed or deleted on another device: tells so in a dialog
     * that can't be cancelled, and its OK closes the screen, as the role screens do.
     */
    public static void logoutEvents(Activity activity, String syncName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int messageId = syncName != null && syncName.startsWith("CurrentUserSyncDelete")
                ? R.string.currentUserSyncDelete : R.string.currentUserSyncUpdate;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(messageId))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                })
                .show();
    }

    /** Opens the login screen as a new task, closing the app's other screens. */
    public static void redirectToLogin(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Replaces the app's database with the backup the user picked (pfd, read from file): the
     * database is closed, the backup copied over its file, and after 8 s, with a progress dialog
     * up until then, the screen is recreated on the restored data.
     */
    public static void restoreDatabase(ParcelFileDescriptor pfd, Activity activity, File file) {
        if (pfd == null || activity == null) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        synchronized (Util.class) {
            if (AppData.dbHelper != null) {
                AppData.dbHelper.close();
            }
            File databaseFile = activity.getDatabasePath(AppData.dbName);
            try (FileInputStream input = new FileInputStream(pfd.getFileDescriptor());
                 FileOutputStream output = new FileOutputStream(databaseFile);
                 FileChannel source = input.getChannel();
                 FileChannel destination = output.getChannel()) {
                destination.transferFrom(source, 0, source.size());
                log.info("restore from " + (file != null ? file.getPath() : "backup"));
            } catch (Throwable e) {
                log.error("restore error. " + getErrorAndShowMsg(e, activity));
            } finally {
                try {
                    pfd.close();
                } catch (Throwable e) {
                    log.error("restore close error. " + getErrorMsg(e));
                }
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            progressDialog.dismiss();
            activity.recreate();
        }, 8000);
    }

    /** The setting (settings table) that holds the password support gives for the about screen's hidden buttons. */
    public static final String SUPPORT_PASSWORD_SETTING = "SUPPORT_PASSWORD";

    /**
     * The password of the about screen's hidden support buttons: the SUPPORT_PASSWORD setting. No
     * password is built in: while the setting is unset, a new random value, so the buttons stay
     * locked.
     */
    public static String backDoorPassword() {
        String password = new com.fenmeria.services.SettingsServiceImpl().getValue(SUPPORT_PASSWORD_SETTING);
        return password == null || password.isEmpty() ? java.util.UUID.randomUUID().toString() : password;
    }
}
