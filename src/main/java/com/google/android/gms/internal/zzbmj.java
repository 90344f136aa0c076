/*
 * Thin wrapper around a Context for package and permission queries: application and package info
 * lookups, application labels, permission checks, and a check that a package belongs to a uid.
 * Every method goes straight to the Context or its PackageManager, with no caching between calls.
 */
package com.google.android.gms.internal;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.zzp;

public final class zzbmj {
    private final Context context;

    public zzbmj(Context context) {
        this.context = context;
    }

    /**
     * Flags pass straight to PackageManager; an uninstalled package throws NameNotFoundException
     * to the caller.
     */
    public final ApplicationInfo zza(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public final PackageInfo zzb(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    @TargetApi(19)
    public final boolean zza(int uid, String callingPackage) {
        // When zzp.zze() is true, AppOpsManager.checkPackage decides, throwing SecurityException
        // if the package does not belong to the uid, which becomes false.
        if (zzp.zze()) {
            try {
                ((AppOpsManager) this.context.getSystemService("appops")).checkPackage(uid, callingPackage);
                return true;
            } catch (SecurityException securityException) {
                return false;
            }
        } else {
            // Otherwise the uid's package list is scanned for an exact name match; a null package
            // name or a uid with no packages yields false.
            String[] packageNames = this.context.getPackageManager().getPackagesForUid(uid);
            if (!(callingPackage == null || packageNames == null)) {
                for (String str : packageNames) {
                    if (callingPackage.equals(str)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED for the current IPC caller, or for this
     * process when no IPC is in progress.
     */
    public final int zza(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Checks a permission for a named package instead of the caller.
     */
    public final int zza(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public final CharSequence zzb(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = this.context.getPackageManager();
        // Flags 0 fetch only the basic info the label needs; an unknown package throws
        // NameNotFoundException.
        return this.context.getPackageManager().getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
    }
}
