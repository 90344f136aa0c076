/*
 * Parcelable holding an int array of sources and an application type, set only by the
 * package-private constructor; writeToParcel writes the array under id 2 and the type under id 3.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbid;
import com.google.android.gms.internal.zzbig;

public class LookupByIdConfig extends zzbid {

    private final int zza[];
    private final int zzb;
    public static final Parcelable.Creator<LookupByIdConfig> CREATOR = new zzk();

    LookupByIdConfig(int sources[], int applicationType) {
        zza = sources;
        zzb = applicationType;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements changes this object.
     */
    public int[] getSources() {
        return zza;
    }

    public int getApplicationType() {
        return zzb;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzbig.zza(parcel);
        zzbig.zza(parcel, 2, getSources(), false);
        zzbig.zza(parcel, 3, getApplicationType());
        zzbig.zza(parcel, start);
    }
}
