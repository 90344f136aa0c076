/*
 * Rebuilds SpamSettingsResult objects from a Parcel and supplies typed arrays of them.
 * createFromParcel keeps only the boolean with id 2.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

public final class zzw implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new SpamSettingsResult[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // A single if replaces the switch because only one id is recognised. The flag stays
            // false unless id 2 is read.
            if ((65535 & header) != 2) {
                zzbkw.zzb(parcel, header);
            } else {
                flag = zzbkw.zzc(parcel, header);
            }
        }
        zzbkw.zzae(parcel, end);
        return new SpamSettingsResult(flag);
    }
}
