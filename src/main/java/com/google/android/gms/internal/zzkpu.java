package com.google.android.gms.internal;

// Accepts only numbers that map to a known enum value.
final class zzkpu implements zzkid {
    static final zzkid zzff = new zzkpu();

    private zzkpu() {
    }

    @Override
    public final boolean zzj(int number) {
        return zzkoy$zzt.zzc.zzaec(number) != null;
    }
}
