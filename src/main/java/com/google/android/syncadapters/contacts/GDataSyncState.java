package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.SyncStateContract;
import android.util.Log;
import android.util.Pair;

import com.google.android.syncadapters.EntryAndEntityHandler;
import com.google.android.syncadapters.SyncAdapterUtils;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A GDataSyncState represents the state of all feeds that are synchronized through
 * GData with Google Contacts.
 *
 * A GDataSyncState is bound to a URI in the Contacts Provider that contains the data
 * above encoded, as well as a Uri for the Contacts Provider stream to which it is bound.
 *
 * Changing a GDataSyncState object in memory does not change the Contacts Provider
 * until it is written back with updateInProvider or newUpdateOperation.
 */
public class GDataSyncState {
    private static final String TAG = "GDataSyncState";

    /**
     * Null for states made with the public constructor; such a state is bound to no provider row.
     */
    public final Uri uri;
    public final ContactsProto.SyncState feedData;

    public GDataSyncState() {
        uri = null;
        feedData = new ContactsProto.SyncState();
    }

    private GDataSyncState(Uri uri, ContactsProto.SyncState syncState) {
        this.uri = uri;
        this.feedData = syncState;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("GDataSyncData:{");
        if (uri != null) {
            result.append(' ').append(uri);
        }
        result.append(' ').append(feedData.getHiresPhotoUploadNeeded());
        feedStateToString("c", feedData.getContactFeedState(), result);
        feedStateToString("g", feedData.getGroupFeedState(), result);
        result.append('}');
        return result.toString();
    }

    private static void feedStateToString(String typeName, ContactsProto.FeedState feedState,
            StringBuilder result) {
        if (feedState == null) {
            return;
        }
        result.append(' ').append(typeName).append(':');
        result.append(' ').append(feedState.getDoIncrementalSync());
        result.append(' ').append(feedState.getFeedUpdatedTime());
        result.append(' ').append(feedState.getIndexOfLastFetched());
        result.append(' ').append(feedState.getIdOfLastFetched());
        result.append(' ').append(feedState.getDoIncrementalSync());
        result.append(' ').append(feedState.getFeedUri());
        result.append(' ').append(feedState.getFeedVersion());
    }

    /**
     * Input that cannot be read gives an empty state still bound to uri. This covers null or short
     * data, a wrong header, a parse error and a version other than 1.
     */
    static GDataSyncState fromBytes(Uri uri, byte[] data) {
        // Stored data starts with a four-byte header followed by the encoded proto.
        if (data != null && data.length > 4
                && data[0] == (byte)0xfe && data[1] == (byte)0xed
                && data[2] == (byte)0xc1 && data[3] == 0x12) {
            ContactsProto.SyncState syncState = new ContactsProto.SyncState();
            try {
                // Skips the four header bytes. Data of exactly four bytes fails the length check
                // above, so it counts as unreadable.
                syncState.mergeFrom(data, 4, data.length - 4);
                // States with another version are discarded rather than converted.
                if (syncState.getVersion() == 1) {
                    GDataSyncState syncData = new GDataSyncState(uri, syncState);
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Read: " + syncData);
                    }
                    return syncData;
                }
            } catch (InvalidProtocolBufferMicroException e) {
                Log.w(TAG, "Failed to parse sync state.", e);
            }
        }
        return new GDataSyncState(uri, new ContactsProto.SyncState());
    }

    static byte[] toBytes(GDataSyncState syncData) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Writing: " + syncData);
        }
        // Sets the version on the caller's object so that fromBytes accepts the result. The header
        // below must match the bytes fromBytes checks.
        syncData.feedData.setVersion(1);
        try {
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            builder.write(0xfe);
            builder.write(0xed);
            builder.write(0xc1);
            builder.write(0x12);
            builder.write(syncData.feedData.toByteArray());
            return builder.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Failed to encode.", e);
            return null;
        }
    }

    public static GDataSyncState create(ContentProviderClient provider, Account account)
            throws RemoteException {
        ContentValues values = new ContentValues();
        GDataSyncState initState = new GDataSyncState();
        values.put(ContactsContract.SyncState.DATA, toBytes(initState));
        values.put(ContactsContract.SyncState.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.SyncState.ACCOUNT_TYPE, account.type);
        // The uri from insert is used as is, while getOrCreate adds the caller-is-sync-adapter
        // parameter to the uri it reads.
        Uri uri = provider.insert(ContactsContract.SyncState.CONTENT_URI, values);
        // No need to waste bytes decoding, so let's just use the detached initState.
        return new GDataSyncState(uri, initState.feedData);
    }

    public static GDataSyncState getOrCreate(ContentProviderClient provider, Account account)
            throws RemoteException {
        Pair<Uri, byte[]> result = ContactsContract.SyncState.getWithUri(provider, account);
        if (result == null) {
            return create(provider, account);
        } else {
            // The parameter marks writes through this uri as coming from the sync adapter.
            return fromBytes(SyncAdapterUtils.addCallerIsSyncAdapterParameter(result.first),
                    result.second);
        }
    }

    /**
     * Updates the row in the Contacts Provider bound to this sync state.
     * @param provider a Content Provider with write access
     * @throws RemoteException when the call to the provider fails
     */
    public void updateInProvider(ContentProviderClient provider) throws RemoteException {
        // Overwrites the row at uri with the whole encoded state, version included.
        SyncStateContract.Helpers.update(provider, uri, toBytes(this));
    }

    /**
     * Returns a ContentProviderOperation to update the row in the Contacts Provider
     * bound to this sync state. Useful for appending the state update operation to a
     * contacts provider batch request.
     * @return an update operation
     */
    public ContentProviderOperation newUpdateOperation() {
        return SyncStateContract.Helpers.newUpdateOperation(uri, toBytes(this));
    }

    /**
     * Extract the FeedState from an attached sync state object, based on a handler.
     * @param attachedSyncState an attached sync state object
     * @param handler a non-null EntityHandler that specifies which FeedState to pull from
     *    the sync state object
     * @return a FeedState object, or null if the handler was null or of an unknown type
     */
    public static ContactsProto.FeedState getFeedState(GDataSyncState attachedSyncState,
            EntryAndEntityHandler handler) {
        // A null or unknown handler is logged as a failure and yields null. The contact and group
        // states can also be null if they were never set.
        if (handler == null) {
            Log.wtf(TAG, "Null handler", new RuntimeException());
            return null;
        } else if (handler instanceof ContactHandler) {
            return attachedSyncState.feedData.getContactFeedState();
        } else if (handler instanceof GroupHandler) {
            return attachedSyncState.feedData.getGroupFeedState();
        } else {
            Log.wtf(TAG, "Unknown handler type: " + handler.getClass(),
                    new RuntimeException());
            return null;
        }
    }
}
