/*
 * Rebuilds zzdqj from a Parcel by reading headers up to the object's end, dispatching on the field
 * id in the low 16 bits, and passing the ten values to the constructor.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zzdql implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzdqj[size];
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        int validateObjectHeader = zzbkw.zza(p);
        // Primitive fields default to 0 and object fields to null when their id is absent, so a
        // parcel without id 4 yields startMillis 0.
        int count = 0;
        long startMillis = 0;
        long endMillis = 0;
        int type = 0;
        ArrayList<zzdqg> items = null;
        Boolean flag = null;
        String label = null;
        long updatedMillis = 0;
        String tag = null;
        Long timestamp = null;
        while (p.dataPosition() < validateObjectHeader) {
            int readHeader = p.readInt();
            switch (65535 & readHeader) {
                // Each reader must match the type written for that id in zzdqj.writeToParcel: zzg
                // for ints 2 and 6, zzj for the Long at 3, zzi for longs 4, 5 and 10, zzd for the
                // Boolean at 8, and zzq for strings 9 and 11.
                case 2:
                    count = zzbkw.zzg(p, readHeader);
                    break;
                case 3:
                    timestamp = zzbkw.zzj(p, readHeader);
                    break;
                case 4:
                    startMillis = zzbkw.zzi(p, readHeader);
                    break;
                case 5:
                    endMillis = zzbkw.zzi(p, readHeader);
                    break;
                case 6:
                    type = zzbkw.zzg(p, readHeader);
                    break;
                case 7:
                    // Each element of the list is rebuilt with zzdqg.CREATOR.
                    items = zzbkw.zzc(p, readHeader, zzdqg.CREATOR);
                    break;
                case 8:
                    flag = zzbkw.zzd(p, readHeader);
                    break;
                case 9:
                    label = zzbkw.zzq(p, readHeader);
                    break;
                case 10:
                    updatedMillis = zzbkw.zzi(p, readHeader);
                    break;
                case 11:
                    tag = zzbkw.zzq(p, readHeader);
                    break;
                default:
                    // Unknown ids are skipped, so extra fields in the parcel do not stop the read.
                    zzbkw.zzb(p, readHeader);
                    break;
            }
        }
        zzbkw.zzae(p, validateObjectHeader);
        // Argument order must follow the constructor, which differs from the order in which the
        // fields are declared.
        return new zzdqj(count, timestamp, startMillis, endMillis, type, items, flag, label, updatedMillis, tag);
    }
}
