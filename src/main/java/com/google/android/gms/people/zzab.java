/*
 * Builds the People API client. It casts the options to PeopleOptions1p and passes them to
 * zzau.zza with an error message. It then creates a zzm from the context, looper, callbacks,
 * listener, settings and the options' zza turned into text.
 */
package com.google.android.gms.people;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.zzau;
import com.google.android.gms.people.internal.zzm;

final class zzab extends Api.zza {
   @Override
   public final Api.Client zza(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
      // Options of any other type make this cast throw a ClassCastException.
      People.PeopleOptions1p options1p = (People.PeopleOptions1p)options;
      zzau.zza(options1p, "Must provide valid PeopleOptions!");
      return new zzm(context, looper, callbacks, listener, String.valueOf(options1p.zza), settings);
   }
}
