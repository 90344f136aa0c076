package com.google.android.gms.internal;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class zzblw implements zzblx {
    @Override
    public final ScheduledExecutorService zza() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
