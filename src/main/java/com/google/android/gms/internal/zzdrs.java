/*
 * Implements IdentityApi, holding one shared zzdrn factory for Person and one shared zzdrp list
 * factory for PersonReference, each created once when the class loads.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.identity.IdentityApi;
import com.google.android.gms.people.identity.PersonFactory;
import com.google.android.gms.people.identity.PersonListFactory;
import com.google.android.gms.people.identity.models.Person;
import com.google.android.gms.people.identity.models.PersonReference;

public final class zzdrs implements IdentityApi {
    private static final PersonFactory<Person> zza = new zzdrn();
    private static final PersonListFactory<PersonReference> zzb = new zzdrp();
}
