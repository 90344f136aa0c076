package com.google.android.gms.internal;

import android.os.Process;

final class zzbmh implements Runnable {
    private final int zzb;
    private final Runnable zza;

    public zzbmh(Runnable runnable, int priority) {
        this.zza = runnable;
        this.zzb = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(this.zzb);
        this.zza.run();
    }
}
