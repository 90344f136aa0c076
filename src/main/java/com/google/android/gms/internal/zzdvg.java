/*
 * Declares a final class implementing ContactsBackupAndSync, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.ContactsBackupAndSync;

public final class zzdvg implements ContactsBackupAndSync {
}
