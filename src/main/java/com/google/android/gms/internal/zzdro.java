package com.google.android.gms.internal;

/**
 * Declares an empty abstract base whose type parameter must extend zzdtk.
 */
public abstract class zzdro<PersonType extends zzdtk> {
}
