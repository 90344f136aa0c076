package com.google.android.gms.internal;

/**
 * Subclasses zzblm without adding members, giving zzblh its base type.
 */
public class zzblb extends zzblm {
}
