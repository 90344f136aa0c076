/*
 * Declares a final class implementing Notifications, with no members of its own.
 */
package com.google.android.gms.internal;

import com.google.android.gms.people.Notifications;

public final class zzdxp implements Notifications {
}
