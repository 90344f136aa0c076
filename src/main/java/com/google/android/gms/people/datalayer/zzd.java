/*
 * Rebuilds AutocompleteOptions objects from a Parcel and supplies typed arrays of them for the
 * Parcelable.Creator contract. createFromParcel reads headers until the parcel position reaches
 * the end reported by zzbkw.zza, routes each one by its low 16 bits, and then passes the gathered
 * values to the constructor.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

/**
 * Creator methods for the AutocompleteOptions class.
 */
public final class zzd implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new AutocompleteOptions[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        int number = 0;
        String text = null;
        int[] firstIds = null;
        int[] secondIds = null;
        // Fields may come in any order. An id seen twice keeps its last value, and a missing id
        // leaves its null or 0 default.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // For example, a header of 0x00080005 masks to 5 and fills number.
            switch (65535 & header) {
                case 3:
                    text = zzbkw.zzq(parcel, header);
                    break;
                case 4:
                    firstIds = zzbkw.zzw(parcel, header);
                    break;
                case 5:
                    number = zzbkw.zzg(parcel, header);
                    break;
                case 8:
                    secondIds = zzbkw.zzw(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The int from id 5 goes third, between the arrays from ids 4 and 8.
        return new AutocompleteOptions(text, firstIds, number, secondIds);
    }
}
