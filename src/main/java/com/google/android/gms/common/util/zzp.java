/*
 * Answers Android platform-version checks: each method compares the running device's SDK_INT
 * against one fixed API level and is true at that level or above.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class zzp {
    public static boolean zza() {
        return Build.VERSION.SDK_INT >= 15;
    }

    public static boolean zzb() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean zzd() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean zze() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean zzf() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean zzg() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean zzj() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /**
     * The comparison is inclusive, so a device on API 26 or any later level yields true, and API
     * 25 yields false.
     */
    public static boolean zzk() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
