/*
 * Parcelable pair of AutocompleteMetadata values, written as fields 3 and 4 and read back by zzdqi
 * into the same two slots. equals and hashCode both cover the two values.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.people.datalayer.AutocompleteMetadata;

import java.util.Arrays;

public final class zzdqg extends zzbkv {
    public static final Parcelable.Creator<zzdqg> CREATOR = new zzdqi();
    private final AutocompleteMetadata zza;
    private final AutocompleteMetadata zzb;

    zzdqg(AutocompleteMetadata first, AutocompleteMetadata second) {
        this.zza = first;
        this.zzb = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The begin position from zzbky.zza(dest) is passed to the closing call, so every field
        // write must sit between the two.
        int begin = zzbky.zza(dest);
        // Ids 3 and 4 must match the cases in zzdqi; changing one side alone would make the reader
        // skip the field and leave it null.
        zzbky.zza(dest, 3, this.zza, flags, false);
        zzbky.zza(dest, 4, this.zzb, flags, false);
        zzbky.zza(dest, begin);
    }

    @Override
    public final boolean equals(Object other) {
        // The type check comes first, so null and other types return false before the identity
        // check.
        if (!(other instanceof zzdqg)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        zzdqg pair = (zzdqg) other;
        return zzak.zza(this.zza, pair.zza) && zzak.zza(this.zzb, pair.zzb);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.zza, this.zzb});
    }
}
