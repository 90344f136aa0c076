/*
 * Callback for the descriptor request; it passes the status and the descriptor to zzdm.zza with
 * the stored completion source.
 */
package com.google.android.gms.people;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzdm;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzw extends com.google.android.gms.people.internal.zza {
   private final TaskCompletionSource source;

   zzw(zzv operation, TaskCompletionSource source) {
      this.source = source;
   }

   @Override
   public final void zza(int statusCode, Bundle bundle, ParcelFileDescriptor descriptor, Bundle extras) {
      zzdm.zza(new Status(statusCode), descriptor, this.source);
   }
}
