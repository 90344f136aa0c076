package com.google.android.gms.feedback;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzn;

abstract class Feedback$zza extends zzn {
    @Override
    public final void zza(Object obj) {
        super.zza((Result) (Status) obj);
    }

    @Override
    public final Result zza(Status status) {
        // A null status is replaced by Status.zzc, so this never returns null.
        return status == null ? Status.zzc : status;
    }

    protected Feedback$zza() {
        super(null, null);
    }
}
