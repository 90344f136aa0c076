/*
 * Implements zzble by handing a new zzblg call to the given client and returning the resulting
 * pending Status.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class zzblf implements zzble {
    @Override
    public final PendingResult<Status> zza(GoogleApiClient client) {
        // Returns whatever client.zzb gives back for the zzblg; that call is completed through
        // zzblh when the service replies.
        return client.zzb(new zzblg(this, client));
    }
}
