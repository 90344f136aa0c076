/*
 * Operation behind getGalProviderFileDescriptor. It keeps the URI and the open mode and, when run,
 * calls zza on the client's zzag() object with a zzw callback, the URI and the mode, in that
 * order.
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

final class zzv extends zzdl {
   private final String mode;
   private final Uri uri;

   zzv(GalProviderClient client, Uri uri, String mode) {
      this.uri = uri;
      this.mode = mode;
   }

   @Override
   protected final void zza(Api.zzb apiClient, TaskCompletionSource source) throws RemoteException {
      // Throws ClassCastException unless the client is a zzm.
      BaseGmsClient client = (zzm)apiClient;
      zzw callback = new zzw(this, source);
      ((zzg)client.zzag()).zza(callback, this.uri, this.mode);
   }
}
