/*
 * Rebuilds Person objects from a Parcel and supplies typed Person arrays. createFromParcel reads
 * three lists (names, photos and contact methods, each through its element creator), one nested
 * AutocompleteMetadata, four strings, two booleans and an int. It stops at the end position from
 * zzbkw.zza and then hands all eleven values to the constructor. Nested types are decoded by their
 * own creators, so this class only fixes which id holds which value.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbkw;

import java.util.ArrayList;

/**
 * Creator methods for the Person class.
 */
public final class zzr implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new Person[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = zzbkw.zza(parcel);
        int number = 0;
        boolean firstFlag = false;
        boolean secondFlag = false;
        String fourthText = null;
        String thirdText = null;
        String secondText = null;
        String firstText = null;
        AutocompleteMetadata autocompleteMetadata = null;
        ArrayList contactMethods = null;
        ArrayList photos = null;
        ArrayList names = null;
        // Absent fields keep their defaults of null, false or 0. Lists are not replaced by empty
        // ones.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Ids 1, 2 and 4 have no case here and fall to zzbkw.zzb, as does any id above 14.
            switch (65535 & header) {
                case 3:
                    // A header of 0x00200003 masks to 3 and reads the Name list.
                    names = zzbkw.zzc(parcel, header, Name.CREATOR);
                    break;
                case 5:
                    photos = zzbkw.zzc(parcel, header, Photo.CREATOR);
                    break;
                case 6:
                    contactMethods = zzbkw.zzc(parcel, header, ContactMethod.CREATOR);
                    break;
                case 7:
                    firstText = zzbkw.zzq(parcel, header);
                    break;
                case 8:
                    autocompleteMetadata = zzbkw.zza(parcel, header, AutocompleteMetadata.CREATOR);
                    break;
                case 9:
                    firstFlag = zzbkw.zzc(parcel, header);
                    break;
                case 10:
                    secondFlag = zzbkw.zzc(parcel, header);
                    break;
                case 11:
                    secondText = zzbkw.zzq(parcel, header);
                    break;
                case 12:
                    thirdText = zzbkw.zzq(parcel, header);
                    break;
                case 13:
                    fourthText = zzbkw.zzq(parcel, header);
                    break;
                case 14:
                    number = zzbkw.zzg(parcel, header);
                    break;
                default:
                    zzbkw.zzb(parcel, header);
                    break;
            }
        }
        zzbkw.zzae(parcel, end);
        // Constructor order is lists, firstText (id 7), metadata (id 8), the two flags (ids 9 and
        // 10), the strings from ids 11 to 13, then the int from id 14. Keep this order in sync
        // with the switch when fields change.
        return new Person(names, photos, contactMethods, firstText, autocompleteMetadata, firstFlag, secondFlag, secondText, thirdText, fourthText, number);
    }
}
