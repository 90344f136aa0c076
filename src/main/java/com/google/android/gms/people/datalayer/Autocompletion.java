/*
 * Wraps a single Person as one autocomplete result, writes it to a Parcel as field 2 and prints it
 * under the label person.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.common.internal.zzam;
import com.google.android.gms.internal.zzbkv;
import com.google.android.gms.internal.zzbky;

public class Autocompletion extends zzbkv {
   public static final Parcelable.Creator<Autocompletion> CREATOR = new zzc();
   private Person zza;

   /**
    * Leaves the person null, so getPerson returns null.
    */
   public Autocompletion() {
   }

   public Autocompletion(Person person) {
      this.zza = person;
   }

   public Person getPerson() {
      return this.zza;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      int start = zzbky.zza(parcel);
      // The parcel flags are passed on to the person's own write.
      zzbky.zza(parcel, 2, this.getPerson(), flags, false);
      zzbky.zza(parcel, start);
   }

   @Override
   public String toString() {
      zzam helper = zzak.zza(this);
      helper.zza("person", this.zza);
      return helper.toString();
   }
}
