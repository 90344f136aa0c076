/*
 * Describes one way to reach a person: a type, a value with an optional canonical form, match
 * info, autocomplete metadata, a classification, a label and two primary flags. The shorter
 * constructors chain into the nine-argument one and fill in defaults. Parceling, equals and
 * hashCode read the canonical value through its getter, which falls back to the plain value;
 * toString shows the stored field instead. The metadata is exposed through zza so
 * AutocompleteSession can stamp it in place.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.common.internal.zzam;
import com.google.android.gms.internal.zzbkv;
import com.google.android.gms.internal.zzbky;

import java.util.Arrays;

public class ContactMethod extends zzbkv {
   public static final Parcelable.Creator<ContactMethod> CREATOR = new zzf();
   private String zzi;
   private final int zza;
   private int zze;
   private String zzf;
   private AutocompleteMetadata zzd;
   private MatchInfo zzc;
   private boolean zzg;
   private boolean zzh;
   private String zzb;

   public ContactMethod(int contactMethodType) {
      // The value defaults to null.
      this(contactMethodType, (String)null);
   }

   public ContactMethod(int contactMethodType, String value) {
      // The classification defaults to 0.
      this(contactMethodType, value, 0);
   }

   public ContactMethod(int contactMethodType, String value, int classificationType) {
      // Passes null for the canonical value and the label, and false for both primary flags.
      this(contactMethodType, value, (String)null, classificationType, (String)null, false, false);
   }

   public ContactMethod(int contactMethodType, String value, String canonicalValue, int classificationType, String label, boolean isPrimary, boolean isSuperPrimary) {
      // Fills in MatchInfo.zza() and the shared AutocompleteMetadata.zza instance.
      this(contactMethodType, value, canonicalValue, MatchInfo.zza(), AutocompleteMetadata.zza, classificationType, label, isPrimary, isSuperPrimary);
   }

   public ContactMethod(int contactMethodType, String value, String canonicalValue, MatchInfo matchInfo, AutocompleteMetadata metadata, int classificationType, String label, boolean isPrimary, boolean isSuperPrimary) {
      this.zza = contactMethodType;
      this.zzb = value;
      this.zzi = canonicalValue;
      this.zzc = matchInfo;
      this.zzd = metadata;
      this.zze = classificationType;
      this.zzf = label;
      this.zzg = isPrimary;
      this.zzh = isSuperPrimary;
   }

   public int getContactMethodType() {
      return this.zza;
   }

   public String getValue() {
      return this.zzb;
   }

   public String getCanonicalValue() {
      // A null or empty canonical value falls back to getValue. Canonical "" with value "x" gives
      // "x"; canonical "y" gives "y" whatever the value is.
      return TextUtils.isEmpty(this.zzi)?this.getValue():this.zzi;
   }

   public MatchInfo getMatchInfo() {
      return this.zzc;
   }

   /**
    * Returns the stored metadata object itself, so setters called on it change this contact
    * method's equals and hashCode.
    */
   public final AutocompleteMetadata zza() {
      return this.zzd;
   }

   public int getClassificationType() {
      return this.zze;
   }

   public String getLabel() {
      return this.zzf;
   }

   public boolean isPrimary() {
      return this.zzg;
   }

   public boolean isSuperPrimary() {
      return this.zzh;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      int start = zzbky.zza(parcel);
      zzbky.zza(parcel, 2, this.getContactMethodType());
      zzbky.zza(parcel, 3, this.getValue(), false);
      zzbky.zza(parcel, 4, this.getMatchInfo(), flags, false);
      zzbky.zza(parcel, 5, this.zzd, flags, false);
      zzbky.zza(parcel, 6, this.getClassificationType());
      zzbky.zza(parcel, 7, this.getLabel(), false);
      zzbky.zza(parcel, 8, this.isPrimary());
      zzbky.zza(parcel, 9, this.isSuperPrimary());
      // Written through the getter, so a parceled copy carries the plain value here whenever the
      // canonical field was empty.
      zzbky.zza(parcel, 10, this.getCanonicalValue(), false);
      zzbky.zza(parcel, start);
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof ContactMethod)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         ContactMethod method = (ContactMethod)other;
         // Canonical values compare through the getter. A contact with value "x" and canonical
         // null equals one with value "x" and canonical "x".
         return zzak.zza(this.zzb, method.getValue()) && zzak.zza(this.getCanonicalValue(), method.getCanonicalValue()) && zzak.zza(Integer.valueOf(this.getContactMethodType()), Integer.valueOf(method.getContactMethodType())) && zzak.zza(this.getMatchInfo(), method.getMatchInfo()) && zzak.zza(this.zzd, method.zzd) && zzak.zza(Integer.valueOf(this.zze), Integer.valueOf(method.zze)) && zzak.zza(this.zzf, method.zzf) && zzak.zza(Boolean.valueOf(this.zzg), Boolean.valueOf(method.zzg)) && zzak.zza(Boolean.valueOf(this.zzh), Boolean.valueOf(method.zzh));
      }
   }

   @Override
   public int hashCode() {
      // Uses the same fields and the same canonical getter as equals, so equal objects hash alike.
      return Arrays.hashCode(new Object[]{this.zzb, this.getCanonicalValue(), Integer.valueOf(this.getContactMethodType()), this.zzc, this.zzd, Integer.valueOf(this.zze), this.zzf, Boolean.valueOf(this.zzg), Boolean.valueOf(this.zzh)});
   }

   @Override
   public String toString() {
      zzam helper = zzak.zza(this);
      helper.zza("value", this.zzb);
      // Shows the raw canonical field, which may be null even when getCanonicalValue returns the
      // value.
      helper.zza("canonicalValue", this.zzi);
      helper.zza("getContactMethodType", this.getContactMethodType());
      helper.zza("matchInfo", this.zzc);
      helper.zza("metadata", this.zzd);
      helper.zza("classificationType", this.zze);
      helper.zza("label", this.zzf);
      helper.zza("isPrimary", this.zzg);
      helper.zza("isSuperPrimary", this.zzh);
      return helper.toString();
   }
}
