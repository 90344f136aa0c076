/*
 * Rebuilds SessionContext objects from a Parcel and supplies typed arrays of them.
 * createFromParcel reads an int from id 2 and two string lists from ids 3 and 4, each read by
 * zzbkw.zzac.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

import java.util.ArrayList;

public final class zzv implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new SessionContext[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        ArrayList<String> secondStrings = null;
        ArrayList<String> firstStrings = null;
        // The int defaults to 0, and both lists default to null, not empty.
        int number = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // For example, a header of 0x00080004 masks to 4 and fills secondStrings.
            switch (65535 & header) {
                case 2:
                    number = zzbkw.zzg(parcel, header);
                    break;
                case 3:
                    firstStrings = zzbkw.zzac(parcel, header);
                    break;
                case 4:
                    secondStrings = zzbkw.zzac(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The arguments are the int, then the id 3 list, then the id 4 list, whatever order the
        // fields arrived in.
        return new SessionContext(number, firstStrings, secondStrings);
    }
}
