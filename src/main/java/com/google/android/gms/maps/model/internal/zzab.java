/*
 * Proxy over a remote binder. It passes the binder to zzez, with the same descriptor string that
 * zzaa queries.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;

import com.google.android.gms.internal.zzez;

public final class zzab extends zzez implements zzz {
   zzab(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
   }
}
