/*
 * Declares a final class implementing ContactsSync, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.ContactsSync;

public final class zzdvk implements ContactsSync {
}
