/*
 * Rebuilds MatchToken objects from a Parcel and supplies typed arrays of them. createFromParcel
 * reads two ints, from ids 2 and 3, each defaulting to 0.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

/**
 * Creator methods for the MatchToken class.
 */
public final class zzp implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new MatchToken[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        int secondValue = 0;
        int firstValue = 0;
        // For example, a header of 0x00040003 masks to 3 and sets secondValue. A repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    firstValue = zzbkw.zzg(parcel, header);
                    break;
                case 3:
                    secondValue = zzbkw.zzg(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The id 2 value goes first and the id 3 value second, despite the reverse declaration
        // order of the locals.
        return new MatchToken(firstValue, secondValue);
    }
}
