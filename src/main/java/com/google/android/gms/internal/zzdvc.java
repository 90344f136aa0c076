package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class zzdvc implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzduo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String fifth = null;
        int end = zzbkw.zza(parcel);
        Set<Integer> fieldIds = new HashSet<>();
        zzdty nestedPayload = null;
        String fourth = null;
        String third = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    nestedPayload = zzbkw.zza(parcel, readInt, zzdty.CREATOR);
                    fieldIds.add(2);
                    break;
                case 3:
                    third = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(3);
                    break;
                case 4:
                    fourth = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(4);
                    break;
                case 5:
                    fifth = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(5);
                    break;
                default:
                    zzbkw.zzb(parcel, readInt);
                    break;
            }
        }
        // The position can only differ from end here if it ran past it, which is treated as an
        // error.
        if (parcel.dataPosition() != end) {
            throw new zzbkx(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        // The arguments follow field ids 2 through 5, not the order in which the locals were
        // declared.
        return new zzduo(fieldIds, nestedPayload, third, fourth, fifth);
    }
}
