package com.google.android.gms.internal;

import java.util.concurrent.ScheduledExecutorService;

public interface zzblx {
    ScheduledExecutorService zza();
}
