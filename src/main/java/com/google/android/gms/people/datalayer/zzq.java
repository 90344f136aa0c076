/*
 * Rebuilds Name objects from a Parcel and supplies typed Name arrays. createFromParcel collects
 * four strings and one nested MatchInfo by field id, reading until the end position from
 * zzbkw.zza, then calls the constructor.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

public final class zzq implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new Name[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        String fourthText = null;
        MatchInfo matchInfo = null;
        String thirdText = null;
        String secondText = null;
        String firstText = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Ids 2 to 4 are strings, 5 is the nested MatchInfo, and 6 is a string. Anything else
            // goes to zzbkw.zzb.
            switch (65535 & header) {
                case 2:
                    firstText = zzbkw.zzq(parcel, header);
                    break;
                case 3:
                    secondText = zzbkw.zzq(parcel, header);
                    break;
                case 4:
                    thirdText = zzbkw.zzq(parcel, header);
                    break;
                case 5:
                    // Null unless id 5 is present, so the constructor must accept a missing
                    // MatchInfo.
                    matchInfo = zzbkw.zza(parcel, header, MatchInfo.CREATOR);
                    break;
                case 6:
                    fourthText = zzbkw.zzq(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The string from id 6 is passed last, after matchInfo, so argument order does not follow
        // declaration order.
        return new Name(firstText, secondText, thirdText, matchInfo, fourthText);
    }
}
