package com.google.android.syncadapters.contacts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.syncadapters.contacts.delegation.SyncAdapterProxy;

/**
 * Contacts sync adapter service; binding returns the sync adapter binder
 * provided by SyncAdapterProxy.
 */
public class ContactsSyncAdapterService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    /**
     * A single adapter for the whole process, created lazily under sSyncAdapterLock.
     */
    private static ContactsSyncAdapter sSyncAdapter = null;

    /**
     * Instantiate a new static ContactsSyncAdapter object if not already created and returns it.
     *
     * @param context The Context used to instantiate the ContactsSyncAdapter object.
     * @return The ContactsSyncAdapter object.
     */
    public static ContactsSyncAdapter getOrMakeContactsSyncAdapter(Context context) {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // Only the first caller's context is used. Later calls return the same instance
                // whatever context they pass.
                sSyncAdapter = new ContactsSyncAdapter(context);
            }
            return sSyncAdapter;
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder comes from the proxy, not from sSyncAdapter directly.
        SyncAdapterProxy proxy = SyncAdapterProxy.getInstance(getApplicationContext());
        return proxy.getSyncAdapterBinder();
    }
}
