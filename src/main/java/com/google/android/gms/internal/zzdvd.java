/*
 * Declares a final class implementing the people Autocomplete interface, adding nothing.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.Autocomplete;

public final class zzdvd implements Autocomplete {
}
