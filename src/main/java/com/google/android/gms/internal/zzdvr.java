/*
 * Declares a final class implementing the people Graph interface, adding nothing.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.Graph;

public final class zzdvr implements Graph {
}
