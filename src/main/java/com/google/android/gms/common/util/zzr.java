package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class zzr {
    private static String zza;
    private static int zzb;

    public static String zza() {
        // A non-null name is kept for the process lifetime, but a null result is not cached, so
        // the read is retried on the next call.
        if (zza == null) {
            if (zzb == 0) {
                zzb = android.os.Process.myPid();
            }
            zza = zza(zzb);
        }
        return zza;
    }

    // Reads the process name from /proc/<pid>/cmdline.
    private static String zza(int i) {
        if (i <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(25);
            stringBuilder.append("/proc/");
            stringBuilder.append(i);
            stringBuilder.append("/cmdline");
            bufferedReader = zza(stringBuilder.toString());
            // The cmdline arguments end in NUL bytes, and trim strips them because it removes
            // every char up to space.
            String trim = bufferedReader.readLine().trim();
            return trim;
        } catch (IOException unused) {
            return null;
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    private static BufferedReader zza(String str) throws IOException {
        // Disk reads are allowed only while opening, and the previous policy is restored even if
        // the open throws.
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(str));
            return bufferedReader;
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
    }
}
