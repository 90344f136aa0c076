/*
 * Rebuilds MatchInfo objects from a Parcel and supplies typed arrays of them. createFromParcel
 * reads a list of MatchToken objects through MatchToken.CREATOR from id 2 and a string from id 3.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

import java.util.ArrayList;

/**
 * Creator methods for the MatchInfo class.
 */
public final class zzo implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new MatchInfo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        String text = null;
        // Stays null unless id 2 appears. The constructor receives the list as it was read.
        ArrayList tokens = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    // Each list element is decoded by the MatchToken creator, so nested layout
                    // changes belong there.
                    tokens = zzbkw.zzc(parcel, header, MatchToken.CREATOR);
                    break;
                case 3:
                    text = zzbkw.zzq(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // The token list comes first, even though its local is declared after text.
        return new MatchInfo(tokens, text);
    }
}
