/*
 * Rebuilds LookupResult objects from a Parcel and supplies typed arrays of them. createFromParcel
 * takes a string from id 2 and a Person list from id 3, then builds the result once the loop
 * reaches zzbkw.zza's end.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

import java.util.ArrayList;

public final class zzn implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LookupResult[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        // The list stays null when id 3 is absent.
        ArrayList people = null;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    text = zzbkw.zzq(parcel, header);
                    break;
                case 3:
                    people = zzbkw.zzc(parcel, header, Person.CREATOR);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The string comes before the list, following the ids 2 then 3.
        return new LookupResult(text, people);
    }
}
