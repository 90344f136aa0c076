/*
 * Holds two independent counters that start at 0, plus one random long chosen at construction. zza
 * and zzb each return their own counter's current value and advance it atomically, so concurrent
 * callers never receive the same number from one counter.
 */
package com.google.android.gms.internal;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public final class zzdqm {
    private final AtomicLong zzb;
    private final AtomicLong zzc;
    private final long zza;

    public zzdqm() {
        this(new Random());
    }

    private zzdqm(Random random) {
        this.zzb = new AtomicLong(0);
        this.zzc = new AtomicLong(0);
        this.zza = random.nextLong();
    }

    public final long zza() {
        return this.zzc.getAndIncrement();
    }

    public final long zzb() {
        return this.zzb.getAndIncrement();
    }
}
