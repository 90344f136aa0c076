/*
 * Parcelable record of ten fields: two ints, a nullable Long, three longs, a list of zzdqg pairs,
 * a nullable Boolean and two strings. writeToParcel numbers them 2 to 11, and zzdql reads them
 * back by those ids into the constructor. equals and hashCode cover all ten fields in the same
 * order.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;

import java.util.Arrays;
import java.util.List;

public final class zzdqj extends zzbkv {
    public static final Parcelable.Creator<zzdqj> CREATOR = new zzdql();
    private final int zza;
    private final Boolean zzg;
    private final long zzc;
    private final String zzj;
    private final List<zzdqg> zzf;
    private final long zzi;
    private final long zzd;
    private final Long zzb;
    private final int zze;
    private final String zzh;

    /**
     * Parameters follow id order: count is id 2, timestamp 3, startMillis 4, endMillis 5, type 6,
     * items 7, flag 8, label 9, updatedMillis 10, tag 11.
     */
    zzdqj(int count, Long timestamp, long startMillis, long endMillis, int type, List<zzdqg> items, Boolean flag, String label, long updatedMillis, String tag) {
        this.zza = count;
        this.zzb = timestamp;
        this.zzc = startMillis;
        this.zzd = endMillis;
        this.zze = type;
        this.zzf = items;
        this.zzg = flag;
        this.zzh = label;
        this.zzi = updatedMillis;
        this.zzj = tag;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int begin = zzbky.zza(dest);
        // Ints and longs are written unconditionally; the nullable Long, list, Boolean and strings
        // take an extra false argument.
        zzbky.zza(dest, 2, this.zza);
        zzbky.zza(dest, 3, this.zzb, false);
        zzbky.zza(dest, 4, this.zzc);
        zzbky.zza(dest, 5, this.zzd);
        zzbky.zza(dest, 6, this.zze);
        // The list goes through zzbky.zzc rather than the single-value writers, and zzdql reads it
        // back element by element with zzdqg.CREATOR.
        zzbky.zzc(dest, 7, this.zzf, false);
        zzbky.zza(dest, 8, this.zzg, false);
        zzbky.zza(dest, 9, this.zzh, false);
        zzbky.zza(dest, 10, this.zzi);
        zzbky.zza(dest, 11, this.zzj, false);
        // Closes the object started at begin; all ten writes must come before this call.
        zzbky.zza(dest, begin);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof zzdqj)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        zzdqj entry = (zzdqj) other;
        // Primitives are boxed so that every field goes through the same zzak.zza comparison.
        return zzak.zza(Integer.valueOf(this.zza), Integer.valueOf(entry.zza)) && zzak.zza(this.zzb, entry.zzb) && zzak.zza(Long.valueOf(this.zzc), Long.valueOf(entry.zzc)) && zzak.zza(Long.valueOf(this.zzd), Long.valueOf(entry.zzd)) && zzak.zza(Integer.valueOf(this.zze), Integer.valueOf(entry.zze)) && zzak.zza(this.zzf, entry.zzf) && zzak.zza(this.zzg, entry.zzg) && zzak.zza(this.zzh, entry.zzh) && zzak.zza(Long.valueOf(this.zzi), Long.valueOf(entry.zzi)) && zzak.zza(this.zzj, entry.zzj);
    }

    @Override
    public final int hashCode() {
        // Hashes the same ten values in the same order that equals compares them.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.zza), this.zzb, Long.valueOf(this.zzc), Long.valueOf(this.zzd), Integer.valueOf(this.zze), this.zzf, this.zzg, this.zzh, Long.valueOf(this.zzi), this.zzj});
    }
}
