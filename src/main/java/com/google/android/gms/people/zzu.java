/*
 * Callback for the type query. It wraps the raw status code in a Status and passes it, with the
 * returned type string and the stored completion source, to zzdm.zza.
 */
package com.google.android.gms.people;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzdm;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzu extends com.google.android.gms.people.internal.zza {
   private final TaskCompletionSource source;

   zzu(zzt operation, TaskCompletionSource source) {
      this.source = source;
   }

   @Override
   public final void zza(int statusCode, String type) {
      zzdm.zza(new Status(statusCode), type, this.source);
   }
}
