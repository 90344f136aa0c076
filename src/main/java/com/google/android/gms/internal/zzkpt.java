package com.google.android.gms.internal;

// Accepts only numbers that map to a known enum value.
final class zzkpt implements zzkid {
    static final zzkid zzff = new zzkpt();

    private zzkpt() {
    }

    @Override
    public final boolean zzj(int number) {
        return zzkoy$zzt.zzb.zzaeb(number) != null;
    }
}
