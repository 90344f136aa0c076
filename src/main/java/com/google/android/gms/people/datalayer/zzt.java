/*
 * Rebuilds Photo objects from a Parcel and supplies typed Photo arrays. createFromParcel
 * recognises only id 3, an AvatarReference decoded through its creator, and passes every other
 * header to zzbkw.zzb.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;
import com.google.android.gms.people.model.AvatarReference;

/**
 * Creator methods for the Photo class.
 */
public final class zzt implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new Photo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        AvatarReference avatarReference = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 3:
                    // If id 3 appears twice, the later reference replaces the earlier one.
                    avatarReference = zzbkw.zza(parcel, header, AvatarReference.CREATOR);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The reference may still be null here when id 3 was absent.
        return new Photo(avatarReference);
    }
}
