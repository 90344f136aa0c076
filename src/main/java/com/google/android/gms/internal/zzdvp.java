/*
 * Declares a final class implementing the people zzc interface, adding nothing.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.zzc;

public final class zzdvp implements zzc {
}
