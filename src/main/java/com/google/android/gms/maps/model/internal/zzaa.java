/*
 * Turns an IBinder into a zzz. A null binder gives null. A local object registered under the
 * tile-provider delegate descriptor is returned as it is. Any other binder is wrapped in a zzab
 * proxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.zzfa;

public abstract class zzaa extends zzfa implements zzz {
   public static zzz zza(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
         // Use the local implementation when in-process, otherwise wrap the remote binder.
         return localInterface instanceof zzz?(zzz)localInterface:new zzab(binder);
      }
   }
}
