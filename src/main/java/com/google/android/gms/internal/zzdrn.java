/*
 * Declares a PersonFactory for Person built on zzdro over zzdtk, with no added members.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.identity.PersonFactory;
import com.google.android.gms.people.identity.models.Person;

public final class zzdrn extends zzdro<zzdtk> implements PersonFactory<Person> {
}
