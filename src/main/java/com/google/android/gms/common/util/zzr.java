/*
 * Finds the current process's name once and caches it in static fields, reading the command line
 * of the process's own pid from the proc filesystem while briefly allowing disk reads under
 * StrictMode.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class zzr {
    private static String processName;
    private static int myPid;

    public static String zza() {
        // Only a successful read is cached; a null result leaves processName null, so the next
        // call tries the read again.
        if (processName == null) {
            if (myPid == 0) {
                myPid = android.os.Process.myPid();
            }
            processName = readProcessName(myPid);
        }
        return processName;
    }

    // Reads the process name from /proc/<pid>/cmdline.
    private static String readProcessName(int pid) {
        // A pid of zero or below never names a real process, so there is no file to read.
        if (pid <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(25);
            stringBuilder.append("/proc/");
            stringBuilder.append(pid);
            stringBuilder.append("/cmdline");
            bufferedReader = openForReading(stringBuilder.toString());
            // The trim also strips the trailing NUL bytes that separate cmdline arguments, because
            // String.trim removes every character up to U+0020.
            return bufferedReader.readLine().trim();
        } catch (IOException unused) {
            return null;
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    private static BufferedReader openForReading(String path) throws IOException {
        // Opening the FileReader touches the disk, and restoring the saved policy in finally keeps
        // the caller's StrictMode settings whether or not the open throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return new BufferedReader(new FileReader(path));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
