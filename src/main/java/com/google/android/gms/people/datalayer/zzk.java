/*
 * Rebuilds LookupByIdConfig objects from a Parcel and supplies typed arrays of them.
 * createFromParcel keeps an int array from id 2 and an int from id 3, reading up to the end given
 * by zzbkw.zza.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

/**
 * Creator methods for the LookupByIdConfig class.
 */
public final class zzk implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LookupByIdConfig[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        int[] ids = null;
        int number = 0;
        // If a field is absent, ids stays null and number stays 0. A repeated id keeps its last
        // value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    ids = zzbkw.zzw(parcel, header);
                    break;
                case 3:
                    number = zzbkw.zzg(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The array comes first, matching id order.
        return new LookupByIdConfig(ids, number);
    }
}
