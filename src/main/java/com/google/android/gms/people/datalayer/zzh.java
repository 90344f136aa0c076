/*
 * Rebuilds DataLayerCallbackInfo objects from a Parcel and supplies typed arrays of them.
 * createFromParcel reads headers up to the end from zzbkw.zza, keeps one boolean and two strings
 * by field id, and passes them to the constructor.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

/**
 * Creator methods for the DataLayerCallbackInfo class.
 */
public final class zzh
        implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new DataLayerCallbackInfo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        String secondText = null;
        String firstText = null;
        // If id 2 never appears, the object is built with false.
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // For example, a header of 0x00100003 masks to 3 and sets firstText.
            switch (65535 & header) {
                case 2:
                    flag = zzbkw.zzc(parcel, header);
                    break;
                case 3:
                    firstText = zzbkw.zzq(parcel, header);
                    break;
                case 4:
                    secondText = zzbkw.zzq(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The constructor takes the flag first, then the string from id 3, then the one from id 4.
        return new DataLayerCallbackInfo(flag, firstText, secondText);
    }
}
