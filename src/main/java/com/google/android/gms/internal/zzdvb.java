package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class zzdvb implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzdun[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String value = null;
        int end = zzbkw.zza(parcel);
        Set<Integer> fieldIds = new HashSet<>();
        zzdty nestedPayload = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    // The nested object is built through the CREATOR of zzdty rather than read as
                    // a plain value.
                    nestedPayload = zzbkw.zza(parcel, readInt, zzdty.CREATOR);
                    fieldIds.add(2);
                    break;
                case 3:
                    value = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(3);
                    break;
                default:
                    zzbkw.zzb(parcel, readInt);
                    break;
            }
        }
        // Reaching this throw means a field's read carried the position past end.
        if (parcel.dataPosition() != end) {
            throw new zzbkx(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new zzdun(fieldIds, nestedPayload, value);
    }
}
