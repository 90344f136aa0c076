/*
 * Declares a final class implementing Images, with lint check MissingRemoteException suppressed.
 */
package com.google.android.gms.internal;

import android.annotation.SuppressLint;

import com.google.android.gms.people.Images;

@SuppressLint("MissingRemoteException")
public final class zzdww implements Images {
}
