/*
 * Rebuilds zzdqg from a Parcel: it reads field headers until the object's end position, keeps
 * fields 3 and 4, skips any other id, and then passes both values to the constructor.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.people.datalayer.AutocompleteMetadata;

public final class zzdqi implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzdqg[size];
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        int validateObjectHeader = zzbkw.zza(p);
        // A field missing from the parcel leaves its value null in the result.
        AutocompleteMetadata autocompleteMetadata = null;
        AutocompleteMetadata autocompleteMetadata2 = null;
        while (p.dataPosition() < validateObjectHeader) {
            int readHeader = p.readInt();
            // The low 16 bits of each header hold the field id; a header of 65539 gives id 3.
            switch (65535 & readHeader) {
                case 3:
                    autocompleteMetadata = zzbkw.zza(p, readHeader, AutocompleteMetadata.CREATOR);
                    break;
                case 4:
                    autocompleteMetadata2 = zzbkw.zza(p, readHeader, AutocompleteMetadata.CREATOR);
                    break;
                // Unknown ids are skipped through zzbkw.zzb, so parcels carrying extra fields
                // still parse.
                default:
                    zzbkw.zzb(p, readHeader);
                    break;
            }
        }
        zzbkw.zzae(p, validateObjectHeader);
        return new zzdqg(autocompleteMetadata, autocompleteMetadata2);
    }
}
