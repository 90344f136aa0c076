/*
 * Wraps an IBinder as zzdyj, passing zzez the binder and the IPhenotypeService interface name.
 */
package com.google.android.gms.internal;

import android.os.IBinder;

public final class zzdyk extends zzez implements zzdyj {
    zzdyk(IBinder binder) {
        super(binder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }
}
