/*
 * Parcelable result pairing a spam status with a list of Person, left at defaults (0 and null) by
 * the no-argument constructor or set by the two-argument one.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.internal.zzbid;
import com.google.android.gms.internal.zzbig;

import java.util.Collections;
import java.util.List;

public class LookupByIdResult extends zzbid {

    private List<Person> zzb;
    private int zza;
    public static final Parcelable.Creator<LookupByIdResult> CREATOR = new zzl();

    public LookupByIdResult() {
    }

    public LookupByIdResult(int spamStatus, List<Person> persons) {
        zza = spamStatus;
        zzb = persons;
    }

    public List<Person> getPerson() {
        // A null list is reported as an immutable empty list, so writeToParcel writes an empty
        // list, not null.
        if(zzb == null) {
            return Collections.emptyList();
        } else {
            return zzb;
        }
    }

    public int getSpamStatus() {
        return zza;
    }

    @Override
    public String toString() {
        // Uses the raw field, so toString shows null where getPerson would give an empty list.
        return zzak.zza(this).zza("spamStatus", zza).zza("person", zzb).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzbig.zza(parcel);
        zzbig.zza(parcel, 2, getSpamStatus());
        zzbig.zzc(parcel, 3, getPerson(), false);
        zzbig.zza(parcel, start);
    }
}
