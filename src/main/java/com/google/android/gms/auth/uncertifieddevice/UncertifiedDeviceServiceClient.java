/*
 * Declares the entry used to reach the uncertified device service and the callback chain for one
 * remote call. The static block builds the Api descriptor from a fresh key and a zzb builder,
 * which creates zzauh connections. For a call, zzc takes the connection, gets its service
 * interface via zzag() and hands it a zzd wrapping the task's completion source. When the service
 * answers, zzd passes the status, response and source to zzdo.zza.
 */
package com.google.android.gms.auth.uncertifieddevice;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzdn;
import com.google.android.gms.common.api.internal.zzdo;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.zzauh;
import com.google.android.gms.tasks.TaskCompletionSource;

public class UncertifiedDeviceServiceClient extends GoogleApi<Object> {
   private static final Api.zza<zzauh, Object> CLIENT_BUILDER;
   private static final Api.zzf<zzauh> CLIENT_KEY;
   private static final Api<Object> API;

   static {
      // Key and builder must be assigned before the Api constructor below, or it would receive
      // null for both.
      CLIENT_KEY = new Api.zzf<>();
      CLIENT_BUILDER = new zzb();
      API = new Api<>("UncertifiedDeviceService.API", CLIENT_BUILDER, CLIENT_KEY);
   }

   protected UncertifiedDeviceServiceClient() {
      super(null, null, null);
   }

   static final class zzb extends Api.zza {
      @Override
      public final Api.zze zza(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
         return new zzauh(context, looper, settings, callbacks, listener);
      }
   }

   static final class zzd extends zza {
      private final TaskCompletionSource<UncertifiedDeviceServiceResponse> source;

      zzd(TaskCompletionSource<UncertifiedDeviceServiceResponse> source) {
         this.source = source;
      }

      @Override
      public final void zza(Status status, UncertifiedDeviceServiceResponse response) {
         zzdo.zza(status, response, this.source);
      }
   }

   static final class zzc extends zzdn {
      @Override
      public final void zza(Api.zzb connection, TaskCompletionSource source) throws RemoteException {
         // Throws ClassCastException if the connection is not a zzauh, the type zzb builds.
         BaseGmsClient client = (zzauh) connection;
         // Wraps this call's completion source so the service's reply reaches that same task.
         zzd callback = new zzd(source);
         ((com.google.android.gms.auth.uncertifieddevice.zza) client.zzag()).zza(callback);
      }
   }

   /**
    * Base callback that throws for any reply method a subclass does not override; zzd overrides
    * the status-and-response reply.
    */
   static class zza extends zze {
      @Override
      public void zza(Status status, UncertifiedDeviceServiceResponse response) {
         throw new UnsupportedOperationException();
      }
   }
}
