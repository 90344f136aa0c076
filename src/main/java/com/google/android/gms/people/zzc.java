/*
 * Declares an empty interface with no methods in the people package.
 */
package com.google.android.gms.people;

public interface zzc {
}
