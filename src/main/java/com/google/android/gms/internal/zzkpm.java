package com.google.android.gms.internal;

// Accepts only numbers that map to a known enum value.
final class zzkpm implements zzkid {
    static final zzkid zzff = new zzkpm();

    private zzkpm() {
    }

    @Override
    public final boolean zzj(int number) {
        return zzkoy$zzp.zza.zzadx(number) != null;
    }
}
