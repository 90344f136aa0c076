/*
 * Exposes three provider calls as Tasks. Each method packs its arguments into an operation object
 * (zzt, zzv or zzx) and hands it to the inherited zza, which returns the Task. When it runs, the
 * operation calls the remote service with a callback (zzu, zzw or zzy). That callback forwards the
 * status and the returned value to the completion source.
 */
package com.google.android.gms.people;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.people.internal.MatrixCursorParcelable;
import com.google.android.gms.tasks.Task;

public class GalProviderClient extends GoogleApi<People.PeopleOptions1p> {
   public GalProviderClient(Context context, People.PeopleOptions1p options1p) {
      // Binds the client to People.API_1P with the given options.
      super(context, People.API_1P, options1p, GoogleApi.zza.zza);
   }

   public Task<String> getGalProviderType(Uri uri) {
      return this.zza(new zzt(this, uri));
   }

   public Task<ParcelFileDescriptor> getGalProviderFileDescriptor(Uri uri, String mode) {
      return this.zza(new zzv(this, uri, mode));
   }

   public Task<MatrixCursorParcelable> queryGalProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return this.zza(new zzx(this, uri, projection, selection, selectionArgs, sortOrder));
   }
}
