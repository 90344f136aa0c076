/*
 * Narrows zzbli to calls whose result is a plain Status.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzblj extends zzbli {
    public zzblj(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result zza(Status status) {
        return status;
    }
}
