/*
 * Rebuilds a zzdum from a Parcel by reading field headers up to end. Strings for ids 2 and 3 are
 * kept, and each id seen is recorded in fieldIds. The set and both strings then go to the zzdum
 * constructor. A field missing from the parcel leaves its string null and its id out of the set.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class zzdva implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzdum[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String second = null;
        int end = zzbkw.zza(parcel);
        Set<Integer> fieldIds = new HashSet<>();
        String first = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    first = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(2);
                    break;
                case 3:
                    second = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(3);
                    break;
                default:
                    zzbkw.zzb(parcel, readInt);
                    break;
            }
        }
        // The loop exits once the position is at or past end, so any inequality here means the
        // last field read ran beyond end.
        if (parcel.dataPosition() != end) {
            throw new zzbkx(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new zzdum(fieldIds, first, second);
    }
}
