/*
 * Builds the client for the "Common.API" API: when asked for a client, it returns a new zzblk
 * wired to the given context, looper, settings and callbacks.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class zzbld extends Api.zza {
    @Override
    public final Api.Client zza(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        // apiOptions is not forwarded; zzblk receives only the context, looper, settings and both
        // listeners.
        return new zzblk(context, looper, clientSettings, callbacks, listener);
    }
}
