/*
 * Stores a non-null log tag of at most 23 characters, plus an optional second string, checking
 * both once at construction.
 */
package com.google.android.gms.common.internal;

public final class GmsLogger {
    private final String tag;

    private final String zzmfz;

    public GmsLogger(String tag, String zzmfz) {
        Preconditions.checkNotNull(tag, "log tag cannot be null");
        Preconditions.checkArgument(tag.length() <= 23,
                "tag \"%s\" is longer than the %d character maximum",
                tag, 23);
        this.tag = tag;

        // Null and empty input both leave zzmfz null.
        if (zzmfz != null && zzmfz.length() > 0) {
            this.zzmfz = zzmfz;
        } else {
            this.zzmfz = null;
        }
    }

    public GmsLogger(String tag) {
        // Passing null gives the same state as passing an empty string.
        this(tag, null);
    }
}
