/*
 * Operation behind getGalProviderType. It keeps the URI and, when run, calls zza on the client's
 * zzag() object with a zzu callback and that URI.
 */
package com.google.android.gms.people;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzdl;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.people.internal.zzg;
import com.google.android.gms.people.internal.zzm;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzt extends zzdl {
   private final Uri uri;

   /**
    * The client argument is not kept; only the URI is.
    */
   zzt(GalProviderClient client, Uri uri) {
      this.uri = uri;
   }

   @Override
   protected final void zza(Api.zzb apiClient, TaskCompletionSource source) throws RemoteException {
      // The passed client must be a zzm, or this cast throws.
      BaseGmsClient client = (zzm)apiClient;
      zzu callback = new zzu(this, source);
      ((zzg)client.zzag()).zza(callback, this.uri);
   }
}
