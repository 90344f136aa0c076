/*
 * Rebuilds zzdqs from a Parcel: it reads headers up to the object's end, takes the strings for ids
 * 1 and 2, skips other ids and passes both strings to the constructor.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzdqt implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzdqs[size];
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        int validateObjectHeader = zzbkw.zza(p);
        // Either string stays null when its id is absent from the parcel.
        String first = null;
        String second = null;
        while (p.dataPosition() < validateObjectHeader) {
            int readHeader = p.readInt();
            // The field id is the low 16 bits of the header; a header of 65537 gives id 1.
            switch (65535 & readHeader) {
                case 1:
                    first = zzbkw.zzq(p, readHeader);
                    break;
                case 2:
                    second = zzbkw.zzq(p, readHeader);
                    break;
                default:
                    zzbkw.zzb(p, readHeader);
                    break;
            }
        }
        zzbkw.zzae(p, validateObjectHeader);
        return new zzdqs(first, second);
    }
}
