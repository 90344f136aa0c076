/*
 * Declares an IInterface subtype that adds no methods of its own.
 */
package com.google.android.gms.internal;

import android.os.IInterface;

public interface zzdyj extends IInterface {
}
