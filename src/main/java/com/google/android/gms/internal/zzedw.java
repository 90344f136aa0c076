/*
 * Rebuilds a zzedv from a Parcel by reading field headers until the position reaches end. Ids 2
 * and 3 are read as strings and id 4 as a double, and each id read is recorded in fieldIds. The
 * set, along with the three values, goes to the four-argument zzedv constructor.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class zzedw implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzedv[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        Set<Integer> fieldIds = new HashSet<>();
        // If id 4 is absent, value stays 0.0 and 4 stays out of fieldIds, so zzedv treats the
        // field as unset rather than as zero.
        double value = 0.0d;
        String loggingId = null;
        String type = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & readInt) {
                case 2:
                    loggingId = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(2);
                    break;
                case 3:
                    type = zzbkw.zzq(parcel, readInt);
                    fieldIds.add(3);
                    break;
                case 4:
                    value = zzbkw.zzn(parcel, readInt);
                    fieldIds.add(4);
                    break;
                default:
                    zzbkw.zzb(parcel, readInt);
                    break;
            }
        }
        // Only a read that carried the position past end can leave it unequal here, and this is
        // raised as zzbkx.
        if (parcel.dataPosition() != end) {
            throw new zzbkx(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new zzedv(fieldIds, loggingId, type, value);
    }
}
