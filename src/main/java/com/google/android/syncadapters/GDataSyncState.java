/*
 * Keeps an account's sync data as a Bundle of per-feed Bundles and stores it as an encoded byte
 * blob in the contacts sync-state table. getOrCreate reads the stored row and decodes it with
 * fromBytes, or inserts a fresh empty row through create. Callers then change feedData and write
 * it back with updateInProvider or with a batched newUpdateOperation, and both encode through
 * toBytes. The blob is a marker int, then a version int of 2, then the Bundle, so fromBytes and
 * toBytes must keep the same layout.
 */
package com.google.android.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.SyncStateContract;
import android.util.Pair;

/**
 * A class to load and save the GData sync data, which is stored in
 * the SYNC_STATE table. The data is stored as a collection in
 * a Bundle. The Bundle should contain a Bundle for each feed the account
 * syncs.
 */
public class GDataSyncState {
    /**
     * Row uri used by both update methods; the no-arg constructor leaves it null, while create and
     * getOrCreate take it from the provider.
     */
    public final Uri uri;
    public final Bundle feedData;


    public GDataSyncState() {
        this.uri = null;
        this.feedData = new Bundle();
    }

    private GDataSyncState(Uri uri, Bundle syncData) {
        this.uri = uri;
        this.feedData = syncData;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GDataSyncData:");
        if (uri != null) {
            sb.append(" ").append(uri).append(" ");
        }
        for (String key : feedData.keySet()) {
            final Bundle bundle = feedData.getBundle(key);
            bundle.isEmpty();
            sb.append("[");
            sb.append(key).append(" -> ").append(bundle);
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Failing to decode gives an empty Bundle instead of an error: null data, a different marker,
     * a version other than 2, or a RuntimeException while parsing all reach the new Bundle below.
     */
    private static GDataSyncState fromBytes(Uri uri, byte[] data) {
        Bundle syncData = null;
        if (data != null) {
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            try {
                int magic = p.readInt();
                if (magic == 0xdeadbeef) {
                    int version = p.readInt();
                    if (version != 2) {
                        // we need to throw these out
                        syncData = null;
                    } else {
                        syncData = p.readBundle();
                    }
                }
            } catch (RuntimeException e) {
                syncData = null;
            } finally {
                // Returns the pooled Parcel whether parsing finished or threw.
                p.recycle();
            }
        }
        if (syncData == null) {
            syncData = new Bundle();
        }

        return new GDataSyncState(uri, syncData);
    }

    private static byte[] toBytes(GDataSyncState data) {
        int version = 2;
        Parcel p = Parcel.obtain();
        try {
            p.writeInt(0xdeadbeef);
            p.writeInt(version);
            p.writeBundle(data.feedData);
            // The byte array is taken before the finally block recycles the Parcel.
            return p.marshall();
        } finally {
            p.recycle();
        }
    }

    public static GDataSyncState create(ContentProviderClient provider, Account account)
            throws RemoteException {
        ContentValues values = new ContentValues();
        GDataSyncState initState = new GDataSyncState();
        // The new row starts with an encoded empty state, so a later fromBytes on it passes the
        // marker and version checks.
        values.put(ContactsContract.SyncState.DATA, toBytes(initState));
        values.put(ContactsContract.SyncState.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.SyncState.ACCOUNT_TYPE, account.type);
        Uri uri = provider.insert(ContactsContract.SyncState.CONTENT_URI, values);
        return new GDataSyncState(uri, initState.feedData);
    }

    public static GDataSyncState getOrCreate(ContentProviderClient provider, Account account)
            throws RemoteException {
        Pair<Uri, byte[]> syncState = ContactsContract.SyncState.getWithUri(provider, account);
        if (syncState == null) return create(provider, account);
        Uri uri = SyncAdapterUtils.addCallerIsSyncAdapterParameter(syncState.first);
        return fromBytes(uri, syncState.second);
    }

    public void updateInProvider(ContentProviderClient provider)
            throws RemoteException {
        // Overwrites the stored blob with the current feedData; changes to feedData stay in memory
        // until this or newUpdateOperation is applied.
        SyncStateContract.Helpers.update(provider, uri, toBytes(this));
    }

    public ContentProviderOperation newUpdateOperation() {
        return SyncStateContract.Helpers.newUpdateOperation(uri, toBytes(this));
    }
}
