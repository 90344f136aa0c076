/*
 * Callback for the provider query. It wraps the status code in a Status and passes it, the
 * returned MatrixCursorParcelable and the stored completion source to zzdm.zza.
 */
package com.google.android.gms.people;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzdm;
import com.google.android.gms.people.internal.MatrixCursorParcelable;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzy extends com.google.android.gms.people.internal.zza {
   private final TaskCompletionSource source;

   zzy(zzx operation, TaskCompletionSource source) {
      this.source = source;
   }

   @Override
   public final void zza(int statusCode, MatrixCursorParcelable parcelable) {
      zzdm.zza(new Status(statusCode), parcelable, this.source);
   }
}
