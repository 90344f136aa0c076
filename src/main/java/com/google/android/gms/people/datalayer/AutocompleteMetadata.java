/*
 * Holds the metadata bytes, session id and query of one autocomplete match and writes them to a
 * Parcel. The bytes are fixed at construction. The session id and query can be rewritten later
 * through the package-private zza setters, which AutocompleteSession uses to stamp results once a
 * query returns.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.internal.zzbkv;
import com.google.android.gms.internal.zzbky;

import java.util.Arrays;

public class AutocompleteMetadata extends zzbkv {
   /**
    * Shared instance with no bytes, no query and Long.MIN_VALUE as session id; ContactMethod's
    * shorter constructors use it as the default metadata.
    */
   public static final AutocompleteMetadata zza = new AutocompleteMetadata(null, Long.MIN_VALUE, null);
   public static final Parcelable.Creator<AutocompleteMetadata> CREATOR = new zza();
   private final byte[] zzb;
   private long zzc;
   private String zzd;

   public AutocompleteMetadata(byte[] metadata, long querySessionId, String query) {
      this.zzb = metadata;
      this.zzc = querySessionId;
      this.zzd = query;
   }

   public byte[] getMetadata() {
      return this.zzb;
   }

   public long getQuerySessionId() {
      return this.zzc;
   }

   /**
    * Changing the id or query changes equals and hashCode, so an instance held in a hash-based
    * collection should not be stamped while it is there.
    */
   final void zza(long querySessionId) {
      this.zzc = querySessionId;
   }

   public String getQuery() {
      return this.zzd;
   }

   final void zza(String query) {
      this.zzd = query;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The value from the first call is handed back to the last one, so every field write has to
      // stay between them.
      int start = zzbky.zza(parcel);
      zzbky.zza(parcel, 2, this.getMetadata(), false);
      zzbky.zza(parcel, 3, this.getQuerySessionId());
      zzbky.zza(parcel, 4, this.getQuery(), false);
      zzbky.zza(parcel, start);
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof AutocompleteMetadata)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         AutocompleteMetadata metadata = (AutocompleteMetadata)other;
         // The bytes compare by content, so two instances built from separate arrays holding the
         // same bytes are equal; a null argument fails the instanceof test and yields false.
         return Arrays.equals(this.zzb, metadata.zzb) && zzak.zza(Long.valueOf(this.zzc), Long.valueOf(metadata.zzc)) && zzak.zza(this.zzd, metadata.zzd);
      }
   }

   @Override
   public int hashCode() {
      // Example: null bytes, session id 0 and a null query give 31*0 + ((31*1+0)*31+0) = 961,
      // because Arrays.hashCode of a null array is 0.
      return 31 * Arrays.hashCode(this.zzb) + Arrays.hashCode(new Object[]{Long.valueOf(this.zzc), this.zzd});
   }
}
