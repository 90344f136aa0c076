package com.google.android.gms.internal;

public final class zzblv {
    private static zzblx instance;

    public static synchronized zzblx zza() {
        if (instance == null) {
            instance = new zzblw();
        }
        return instance;
    }
}
