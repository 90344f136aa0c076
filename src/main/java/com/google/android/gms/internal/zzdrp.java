package com.google.android.gms.internal;

import com.google.android.gms.people.identity.models.PersonReference;

/**
 * Binds zzdrq to PersonReference, adding no members of its own.
 */
public final class zzdrp extends zzdrq<PersonReference> {
}
