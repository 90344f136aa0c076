/*
 * Holds one shared instance that pairs compiled regular expressions with strings by index. Until
 * setPatterns runs, both arrays are empty.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.internal.zzau;

import java.util.regex.Pattern;

public final class zzdxx {
    public static final zzdxx INSTANCE = new zzdxx();
    private Pattern[] patterns = new Pattern[0];
    private String[] values = new String[0];

    private zzdxx() {
    }

    public final synchronized void setPatterns(String[] regexes, String[] values) {
        // zzau.zzb is given whether the two arrays match in length, since index i of patterns
        // pairs with index i of values.
        zzau.zzb(regexes.length == values.length);
        this.patterns = new Pattern[regexes.length];
        this.values = values;
        for (int i = 0; i < regexes.length; i++) {
            this.patterns[i] = Pattern.compile(regexes[i]);
        }
    }
}
