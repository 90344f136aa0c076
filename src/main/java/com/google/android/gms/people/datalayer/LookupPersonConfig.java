/*
 * Parcelable with no fields; writeToParcel takes the start position from zzbig.zza(parcel) and
 * closes it at once, with no field values written in between.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbid;
import com.google.android.gms.internal.zzbig;

public class LookupPersonConfig extends zzbid {

    public static final Parcelable.Creator<LookupPersonConfig> CREATOR = new zzi();

    LookupPersonConfig() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        zzbig.zza(parcel, zzbig.zza(parcel));
    }
}
