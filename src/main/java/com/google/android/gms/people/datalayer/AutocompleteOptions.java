/*
 * Carries the settings of an autocomplete request and writes them to a Parcel under field numbers
 * 3, 4, 5 and 8. These are the widget name, the category and source int arrays, and a grouping
 * value.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkv;
import com.google.android.gms.internal.zzbky;

public class AutocompleteOptions extends zzbkv {
   public static final Parcelable.Creator<AutocompleteOptions> CREATOR = new zzd();
   private int[] zzb;
   private final String zza;
   private int zzc;
   private int[] zzd;

   /**
    * Both arrays are stored by reference and returned as they are by the getters, so a caller that
    * edits them after construction changes what later parcels carry.
    */
   public AutocompleteOptions(String widgetName, int[] autocompletionCategories, int resultsGrouping, int[] sources) {
      this.zza = widgetName;
      this.zzb = autocompletionCategories;
      this.zzc = resultsGrouping;
      this.zzd = sources;
   }

   public String getWidgetName() {
      return this.zza;
   }

   public int[] getAutocompletionCategories() {
      return this.zzb;
   }

   public int getResultsGrouping() {
      return this.zzc;
   }

   public int[] getSources() {
      return this.zzd;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // The start value is passed back to the final call, so every field write belongs between the
      // two.
      int start = zzbky.zza(parcel);
      zzbky.zza(parcel, 3, this.getWidgetName(), false);
      zzbky.zza(parcel, 4, this.getAutocompletionCategories(), false);
      zzbky.zza(parcel, 5, this.getResultsGrouping());
      zzbky.zza(parcel, 8, this.getSources(), false);
      zzbky.zza(parcel, start);
   }
}
