package com.google.android.gms.internal;

import android.os.Process;

final class zzbmh implements Runnable {
    private final int priority;
    private final Runnable runnable;

    public zzbmh(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(this.priority);
        this.runnable.run();
    }
}
