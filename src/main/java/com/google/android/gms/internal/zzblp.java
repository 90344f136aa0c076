/*
 * Wraps android.util.Log for one tag, prefixing every message with a bracketed label list and
 * formatting arguments with Locale.US. The constructor joins the labels into the prefix and probes
 * Log.isLoggable once to cache the lowest enabled level, which zza(int) compares against. Only the
 * debug method zzb consults that level; the info, warning and error methods always log.
 */
package com.google.android.gms.internal;

import android.util.Log;

import com.google.android.gms.common.internal.zzt;

import java.util.Locale;

public class zzblp {
    private final zzt zzc;
    /**
     * Cached minimum level; it ends at 8 when no level from 2 to 7 is loggable, so zza then
     * returns false for every level.
     */
    private final int minLevel;
    private final String prefix;
    private final String tag;

    public zzblp(String tag, String... tags) {
        this(tag, generatePrefix(tags));
    }

    private zzblp(String tag, String prefix) {
        this.prefix = prefix;
        this.tag = tag;
        this.zzc = new zzt(tag);
        // Lowest level from VERBOSE (2) to ASSERT (7) that is loggable for the tag
        int level = Log.VERBOSE;
        while (Log.ASSERT >= level && !Log.isLoggable(this.tag, level)) {
            level++;
        }
        this.minLevel = level;
    }

    public final boolean zza(int level) {
        return this.minLevel <= level;
    }

    public void zzb(String message, Object... args) {
        // Level 3 is DEBUG; the check skips formatting the message when debug output is off for
        // the tag.
        if (zza(Log.DEBUG)) {
            Log.d(this.tag, zzf(message, args));
        }
    }

    public final void zzc(String message, Object... args) {
        Log.i(this.tag, zzf(message, args));
    }

    public final void zzd(String message, Object... args) {
        Log.w(this.tag, zzf(message, args));
    }

    public final void zze(String message, Object... args) {
        Log.e(this.tag, zzf(message, args));
    }

    /**
     * Joins labels as "[a,b] ", for example {"x","y"} gives "[x,y] ", while no labels give the
     * empty prefix so messages stay unchanged.
     */
    private static String generatePrefix(String... labels) {
        if (labels.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (String label : labels) {
            // A length above 1 means at least one label follows the opening bracket, so the comma
            // goes only between labels.
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(label);
        }
        builder.append(']');
        return builder.append(' ').toString();
    }

    protected final String zzf(String message, Object... args) {
        // Formats only when arguments are passed, so a message containing a literal % but no
        // arguments is not parsed as a format string.
        if (args != null && args.length > 0) {
            message = String.format(Locale.US, message, args);
        }
        return this.prefix.concat(message);
    }
}
