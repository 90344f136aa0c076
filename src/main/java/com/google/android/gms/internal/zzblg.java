/*
 * Runs the zzblf call: it takes the zzblk client's zzbln service and passes it a zzblh that
 * reports the status back to this call.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

final class zzblg extends zzblj {
    zzblg(zzblf caller, GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final void zza(Api.zzb impl) throws RemoteException {
        ((zzbln) ((zzblk) impl).zzag()).zza(new zzblh(this));
    }
}
