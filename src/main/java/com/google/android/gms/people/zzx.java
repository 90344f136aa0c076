/*
 * Operation behind queryGalProvider. It keeps the URI and the four query arguments. When run, it
 * passes them unchanged and in the same order to zza on the client's zzag() object, with a zzy
 * callback for the reply.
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

final class zzx extends zzdl {
   private final String[] projection;
   private final String selection;
   private final String[] selectionArgs;
   private final String sortOrder;
   private final Uri uri;

   /**
    * The client argument is dropped. The arrays are kept by reference, so later edits by the
    * caller show up in the call.
    */
   zzx(GalProviderClient client, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      this.uri = uri;
      this.projection = projection;
      this.selection = selection;
      this.selectionArgs = selectionArgs;
      this.sortOrder = sortOrder;
   }

   @Override
   protected final void zza(Api.zzb apiClient, TaskCompletionSource source) throws RemoteException {
      // The client must be a zzm or this cast throws.
      BaseGmsClient client = (zzm)apiClient;
      zzy callback = new zzy(this, source);
      ((zzg)client.zzag()).zza(callback, this.uri, this.projection, this.selection, this.selectionArgs, this.sortOrder);
   }
}
