/*
 * Parcelable result holding a matching id string and a list of Person; writeToParcel writes the id
 * under id 2 and the list under id 3.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.zzbid;
import com.google.android.gms.internal.zzbig;

import java.util.Collections;
import java.util.List;

public class LookupResult extends zzbid {

    private String zza;
    private List<Person> zzb;
    public static final Parcelable.Creator<LookupResult> CREATOR = new zzn();

    public LookupResult() {
    }

    public LookupResult(String matchingId, List<Person> persons) {
        zza = matchingId;
        zzb = persons;
    }

    public List<Person> getPerson() {
        // When no list was given, as after the no-argument constructor, this returns the shared
        // empty list, and adding to it throws UnsupportedOperationException.
        if (zzb == null) {
            return Collections.emptyList();
        } else {
            return zzb;
        }
    }

    public String getMatchingId() {
        return zza;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzbig.zza(parcel);
        zzbig.zza(parcel, 2, getMatchingId(), false);
        zzbig.zzc(parcel, 3, getPerson(), false);
        zzbig.zza(parcel, start);
    }
}
