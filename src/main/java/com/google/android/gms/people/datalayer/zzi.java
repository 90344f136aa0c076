/*
 * Supplies LookupPersonConfig arrays and rebuilds the object from a Parcel. No field id is
 * recognised: every header goes to zzbkw.zzb, and the result is always built with no arguments.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

public final class zzi implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LookupPersonConfig[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        while (parcel.dataPosition() < end) {
            zzbkw.zzb(parcel, parcel.readInt());
        }
        zzbkw.zzae(parcel, end);
        return new LookupPersonConfig();
    }
}
