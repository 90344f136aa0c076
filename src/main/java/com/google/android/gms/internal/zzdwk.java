/*
 * Declares a final class implementing GraphUpdate, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.GraphUpdate;

public final class zzdwk implements GraphUpdate {
}
