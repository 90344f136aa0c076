/*
 * Empty interface over IInterface, implemented by both zzaa and zzab.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;

public interface zzz extends IInterface {
}
