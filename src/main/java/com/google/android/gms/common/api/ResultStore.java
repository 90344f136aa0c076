/*
 * Declares one abstract operation, remove(int), and keeps a static WeakHashMap whose keys are
 * weakly held.
 */
package com.google.android.gms.common.api;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ResultStore {
    private static final Map<Object, ResultStore> zza = new WeakHashMap<>();
    private static final Object zzb = new Object();

    public abstract void remove(int i);
}
