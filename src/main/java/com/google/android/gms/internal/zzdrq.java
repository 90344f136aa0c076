package com.google.android.gms.internal;

import com.google.android.gms.people.identity.PersonListFactory;

/**
 * Abstract PersonListFactory over a generic PersonType, adding no members itself.
 */
public abstract class zzdrq<PersonType> implements PersonListFactory<PersonType> {
}
