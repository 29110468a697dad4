package kotlin.math;

import android.view.View;
import android.view.ViewGroup;

import com.fenmeria.cloud.dagger.MainApplication;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The app's helpers that its code reaches as kotlin.math.MathKt: the application, view lookup
 * for the bindings, a double-click guard and enum entries.
 *
 * This class stands in the place of the Kotlin library's kotlin.math.MathKt, which compiled
 * Kotlin code (the library's and the app's) calls for roundToInt and the other non-inline math
 * functions; those are kept here with the library's behaviour, so that both kinds of caller work.
 */
public final class MathKt {

    public static final double PI = Math.PI;
    public static final double E = Math.E;

    /** Clicks closer together than this count as one. */
    private static final long CLICK_INTERVAL_MS = 600L;

    private static long lastClickTime;

    private MathKt() {
    }

    /** The running application. */
    public static MainApplication get() {
        return MainApplication.get();
    }

    public static android.content.Context getAppContext() {
        return MainApplication.getAppContext();
    }

    /**
     * True when this click follows the previous one within CLICK_INTERVAL_MS (a double click that
     * is dropped); otherwise the click is remembered and false is returned.
     */
    public static synchronized boolean isClickEvent() {
        // The JVM's monotonic clock: classes under kotlin.* load outside the Android framework's
        // reach under the test host, where SystemClock has no native side.
        long now = System.nanoTime() / 1_000_000L;
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The view with the id among the root's children (and their descendants), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(int id, View rootView) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    public static <E extends Enum<E>> EnumEntries<E> enumEntries(E[] values) {
        return EnumEntriesKt.enumEntries(values);
    }

    // The Kotlin library's kotlin.math functions that compiled code calls through this class.

    public static int roundToInt(double x) {
        if (Double.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        if (x > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (x < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(x);
    }

    public static int roundToInt(float x) {
        if (Float.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(x);
    }

    public static long roundToLong(double x) {
        if (Double.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(x);
    }

    public static long roundToLong(float x) {
        return roundToLong((double) x);
    }

    public static double log(double x, double base) {
        if (base <= 0.0 || base == 1.0) {
            return Double.NaN;
        }
        return Math.log(x) / Math.log(base);
    }

    public static float log(float x, float base) {
        return (float) log((double) x, (double) base);
    }

    public static double log2(double x) {
        return Math.log(x) / Math.log(2.0);
    }

    public static float log2(float x) {
        return (float) log2((double) x);
    }

    public static double truncate(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return x;
        }
        return x > 0 ? Math.floor(x) : Math.ceil(x);
    }

    public static float truncate(float x) {
        return (float) truncate((double) x);
    }

    public static double asinh(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x) || x == 0.0) {
            return x;
        }
        double a = Math.abs(x);
        return Math.copySign(Math.log(a + Math.sqrt(a * a + 1.0)), x);
    }

    public static double acosh(double x) {
        if (x < 1.0) {
            return Double.NaN;
        }
        return Math.log(x + Math.sqrt(x * x - 1.0));
    }

    public static double atanh(double x) {
        if (Double.isNaN(x) || x == 0.0) {
            return x;
        }
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    public static int getSign(int x) {
        return Integer.signum(x);
    }

    public static int getSign(long x) {
        return Long.signum(x);
    }
}
