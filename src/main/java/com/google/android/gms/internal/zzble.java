/*
 * Declares one call that takes a GoogleApiClient and returns a pending Status result; zzblf
 * implements it.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface zzble {
    PendingResult<Status> zza(GoogleApiClient googleApiClient);
}
