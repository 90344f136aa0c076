/*
 * Rebuilds LookupByIdResult objects from a Parcel and supplies typed arrays of them.
 * createFromParcel reads an int code from id 2 and a list of Person objects from id 3, decoding
 * each element with Person.CREATOR.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

import java.util.ArrayList;

/**
 * Creator methods for the LookupByIdResult class.
 */
public final class zzl implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LookupByIdResult[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        // The list stays null, not empty, when id 3 is missing.
        ArrayList people = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    code = zzbkw.zzg(parcel, header);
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
        // The code is passed first and the list second. Both may keep their defaults, 0 and null.
        return new LookupByIdResult(code, people);
    }
}
