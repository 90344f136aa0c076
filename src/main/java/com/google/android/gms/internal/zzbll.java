/*
 * Binder interface for receiving an int status code from a remote service.
 */
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzbll extends IInterface {
    void zza(int status) throws RemoteException;
}
