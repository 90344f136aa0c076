/*
 * Base for "Common.API" calls returning a result of type R, binding each call to zzblc.zzb and the
 * given client.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.zzn;

abstract class zzbli<R extends Result> extends zzn<R, zzblk> {
    public zzbli(GoogleApiClient client) {
        super(zzblc.zzb, client);
    }
}
