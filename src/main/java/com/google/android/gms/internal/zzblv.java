package com.google.android.gms.internal;

public final class zzblv {
    private static zzblx zza;

    public static synchronized zzblx zza() {
        if (zza == null) {
            zza = new zzblw();
        }
        return zza;
    }
}
