/*
 * Declares a final class implementing the people Sync interface, adding nothing.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.Sync;

public final class zzdxs implements Sync {
}
