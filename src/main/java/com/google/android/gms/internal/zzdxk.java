/*
 * Declares a final class implementing InternalApi, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.InternalApi;

public final class zzdxk implements InternalApi {
}
