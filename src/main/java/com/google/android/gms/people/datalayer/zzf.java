/*
 * Rebuilds ContactMethod objects from a Parcel and supplies typed ContactMethod arrays.
 * createFromParcel loops until the position reached by zzbkw.zza, fills one local per recognised
 * field id, and builds the object only after the loop ends. Two of the fields are nested objects,
 * read through the MatchInfo and AutocompleteMetadata creators.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

/**
 * Creator methods for the ContactMethod class.
 */
public final class zzf implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new ContactMethod[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        boolean firstFlag = false;
        boolean secondFlag = false;
        String value = null;
        AutocompleteMetadata autocompleteMetadata = null;
        MatchInfo matchInfo = null;
        String sourceId = null;
        String displayValue = null;
        int sourceType = 0;
        int type = 0;
        // Nothing checks that each id appears. An absent field keeps its default of null, 0 or
        // false, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The mask keeps the low 16 bits, so a header of 0x0004000A selects id 10,
            // displayValue.
            switch (65535 & header) {
                case 2:
                    type = zzbkw.zzg(parcel, header);
                    break;
                case 3:
                    value = zzbkw.zzq(parcel, header);
                    break;
                case 4:
                    // The nested MatchInfo is read with its own creator, so its layout is defined
                    // where that creator is.
                    matchInfo = zzbkw.zza(parcel, header, MatchInfo.CREATOR);
                    break;
                case 5:
                    autocompleteMetadata = zzbkw.zza(parcel, header, AutocompleteMetadata.CREATOR);
                    break;
                case 6:
                    sourceType = zzbkw.zzg(parcel, header);
                    break;
                case 7:
                    sourceId = zzbkw.zzq(parcel, header);
                    break;
                case 8:
                    firstFlag = zzbkw.zzc(parcel, header);
                    break;
                case 9:
                    secondFlag = zzbkw.zzc(parcel, header);
                    break;
                case 10:
                    displayValue = zzbkw.zzq(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // Argument order is not id order: type (id 2) comes first and displayValue (id 10) third.
        // Adding a field therefore means editing both the switch and this call.
        return new ContactMethod(type, value, displayValue, matchInfo, autocompleteMetadata, sourceType, sourceId, firstFlag, secondFlag);
    }
}
