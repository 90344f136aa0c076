package com.google.android.syncadapters.contacts.delegation;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Common centralized logging tool that delegates to android.util.Log.
 *
 * <p>All methods take a tag and (optional) a formatted message. The advantage this class offers
 * over Log is the format string part.
 */
public final class Logger {

    /**
     * Returns true if the "ContactSync" tag is loggable by Android at the given level.
     */
    public static boolean isLoggable(int logLevel) {
        // Every level is checked against the fixed ContactSync tag, never the tag passed in.
        return Log.isLoggable("ContactSync", logLevel);
    }

    /** Logs the resulting message to the Android DEBUG stream. */
    public static void d(String tag, String formatMsg, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            // The concatenation turns a null tag into "null" rather than passing null on.
            Log.d("" + tag, getMessage(formatMsg, args));
        }
    }

    /** Logs the resulting message to the Android INFO stream. */
    public static void i(String tag, String formatMsg, Object... args) {
        if (isLoggable(Log.INFO)) {
            Log.i("" + tag, getMessage(formatMsg, args));
        }
    }

    /** Logs the resulting message to the Android VERBOSE stream. */
    public static void v(String tag, String formatMsg, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v("" + tag, getMessage(formatMsg, args));
        }
    }

    /** Logs the resulting message to the Android WARN stream. */
    public static void w(String tag, String formatMsg, Object... args) {
        // Warnings, errors and wtf are always logged, whatever isLoggable() returns.
        Log.w("" + tag, getMessage(formatMsg, args));
    }

    /** Logs the resulting message to the Android ERROR stream. */
    public static void e(String tag, String formatMsg, Object... args) {
        Log.e("" + tag, getMessage(formatMsg, args));
    }

    /** Logs the resulting message along with a stack trace to the Android ERROR stream. */
    public static void e(
            Throwable throwable, String tag, String formatMsg, Object... args) {
        Log.e("" + tag, getMessage(formatMsg, args), throwable);
    }

    /** Logs the resulting message to the Android WTF stream. */
    public static void wtf(String tag, String formatMsg, Object... args) {
        Log.wtf("" + tag, getMessage(formatMsg, args));
    }

    /** Finalizes the formatting operation. */
    private static String getMessage(String formatMsg, Object... args) {
        try {
            // Without args the message is kept as is, so v(tag, "100%") logs "100%" instead of
            // failing to format.
            boolean hasArgs = (args != null) && (args.length > 0);
            formatMsg = hasArgs ? String.format(Locale.US, formatMsg, args) : formatMsg;
        } catch (IllegalFormatException e) {
            // Reaching here means hasArgs was true, so args is non-null. This valid format string
            // cannot fail again.
            Logger.d("Logger", "IllegalFormatException: formatMsg='%s' args.length=%d", formatMsg, args.length);
            // The raw pattern is logged with this suffix and the args are dropped.
            formatMsg += " (An error occurred while formatting the message).";
        }
        return formatMsg;
    }
}
