/*
 * Receives an int status code from the service and completes the waiting callback with it, wrapped
 * as a Status.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzo;

final class zzblh extends zzblb {
    /**
     * The call awaiting the result; zzblg passes itself here.
     */
    private final zzo<Status> callback;

    public zzblh(zzo<Status> callback) {
        this.callback = callback;
    }

    @Override
    public final void zza(int status) throws RemoteException {
        // Each code becomes a new Status, so code 0 yields new Status(0).
        this.callback.zza(new Status(status));
    }
}
