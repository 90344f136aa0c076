package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class zzbme implements Executor {
    private final Handler zza;

    public zzbme(Looper looper) {
        this.zza = new Handler(looper);
    }

    @Override
    public final void execute(Runnable command) {
        this.zza.post(command);
    }
}
