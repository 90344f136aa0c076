/*
 * Binder service interface that accepts a zzbll listener to report a status back through.
 */
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzbln extends IInterface {
    void zza(zzbll statusListener) throws RemoteException;
}
