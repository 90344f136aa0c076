package com.google.android.gms.people;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzdl;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.people.internal.zzg;
import com.google.android.gms.people.internal.zzm;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Operation for queryGalProvider; the arguments mirror a content provider query and are forwarded
 * unchanged.
 */
final class zzx extends zzdl {
   private final String[] zzb;
   private final String zzc;
   private final String[] zzd;
   private final String zze;
   private final Uri zza;

   /**
    * Arrays are stored by reference, so changing them before execution changes what is sent.
    */
   zzx(GalProviderClient client, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      this.zza = uri;
      this.zzb = projection;
      this.zzc = selection;
      this.zzd = selectionArgs;
      this.zze = sortOrder;
   }

   @Override
   protected final void zza(Api.zzb apiClient, TaskCompletionSource source) throws RemoteException {
      BaseGmsClient client = (zzm)apiClient;
      zzy callback = new zzy(this, source);
      ((zzg)client.zzag()).zza(callback, this.zza, this.zzb, this.zzc, this.zzd, this.zze);
   }
}
