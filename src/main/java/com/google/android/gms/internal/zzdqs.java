/*
 * Parcelable pair of strings written as fields 1 and 2, which zzdqt reads back by those ids.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzdqs extends zzbkv {
    public static final Parcelable.Creator<zzdqs> CREATOR = new zzdqt();
    private final String zza;
    private final String zzb;

    public zzdqs(String first, String second) {
        this.zza = first;
        this.zzb = second;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The begin position is passed to the closing zzbky.zza, so both string writes must stay
        // between the two calls.
        int begin = zzbky.zza(dest);
        zzbky.zza(dest, 1, this.zza, false);
        zzbky.zza(dest, 2, this.zzb, false);
        zzbky.zza(dest, begin);
    }
}
