package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.text.TextUtils;
import android.util.EventLog;
import android.util.Log;
import android.util.Pair;

import com.google.android.common.GoogleTrafficStats;
import com.google.android.common.LoggingThreadedSyncAdapter;
import com.google.android.common.gdata2.AndroidXmlParserFactory;
import com.google.android.gsf.Gservices;
import com.google.android.gsf.SubscribedFeeds;
import com.google.android.syncadapters.EntityReader;
import com.google.android.syncadapters.EntityReader.EntryEntityItem;
import com.google.android.syncadapters.EntryAndEntityHandler;
import com.google.android.syncadapters.HttpsOnlyAndroidGDataClient;
import com.google.android.syncadapters.SyncAdapterUtils;
import com.google.android.syncadapters.contacts.ContactsProto.FeedState;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.wireless.gdata2.ConflictDetectedException;
import com.google.wireless.gdata2.GDataException;
import com.google.wireless.gdata2.client.AuthenticationException;
import com.google.wireless.gdata2.client.BadRequestException;
import com.google.wireless.gdata2.client.ForbiddenException;
import com.google.wireless.gdata2.client.GDataServiceClient;
import com.google.wireless.gdata2.client.HttpException;
import com.google.wireless.gdata2.client.PreconditionFailedException;
import com.google.wireless.gdata2.client.ResourceNotFoundException;
import com.google.wireless.gdata2.client.ResourceUnavailableException;
import com.google.wireless.gdata2.contacts.client.ContactsClient;
import com.google.wireless.gdata2.contacts.parser.xml.XmlContactsGDataParserFactory;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.parser.ParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An implementation of {@link AbstractThreadedSyncAdapter} that syncs from the
 * Contacts Provider to one or many GMail Contact feeds.
 */
public class ContactsSyncAdapter extends LoggingThreadedSyncAdapter {
    /**
     * Log tag, also handed to EntityReader and used for the fetcher's name string.
     */
    private static final String TAG = "ContactsSyncAdapter";

    /**
     * Column order matters: ensureSpecialGroupsAreCreated reads these by position, from 0 for the
     * system id through 7 for the read-only flag.
     */
    private static final String[] PROJECTION_GROUPS = {
        Groups.SYSTEM_ID,
        Groups.TITLE,
        Groups.ACCOUNT_NAME,
        Groups.AUTO_ADD,
        Groups.FAVORITES,
        Groups._ID,
        Groups.SOURCE_ID,
        Groups.GROUP_IS_READ_ONLY
    };

    /**
     * Single-column projection for the loop that reassigns account-less raw contacts; index 0 is
     * the row id.
     */
    private static final String[] PROJECTION_RAW_CONTACTS_ID = {
        RawContacts._ID,
    };

    /**
     * Used by populateBackupId, which reads the row id at index 0 and the server source id at
     * index 1.
     */
    private static final String[] PROJECTION_RAW_CONTACTS_SOURCE_ID = {
        RawContacts._ID,
        RawContacts.SOURCE_ID,
    };

    /**
     * Name of the private preferences file that holds the one-time migration flag below.
     */
    static final String PREFERENCE_NAME = "sync-adapter";
    /**
     * Set to true only after populateBackupId returns without throwing, so a failed copy is
     * attempted again on the next sync.
     */
    static final String BACKUP_ID_POPULATION_KEY = "focus-backup-id-populated";

    /** Etag value that marks entities not yet seen during a full sync. */
    private static final String MAGIC_FULL_SYNC_TAG = "local android etag magic value";

    /**
     * Serializes ensureSpecialGroupsAreCreated, which is public and scans, updates and inserts
     * groups in separate unbatched provider calls; two overlapping runs could each see a group as
     * missing and both insert it.
     */
    private final Object mSpecialGroupsLock = new Object();

    /** This end-of-stream marker is inserted into queues to mark the end of the stream. */
    static final Pair<Integer, Entry> sEntryEndMarker = new Pair<Integer, Entry>(null, null);

    /** This end-of-stream marker is inserted into queues to mark the end of the stream. */
    static final EntryEntityItem sEntityEndMarker = new EntryEntityItem(null, 0, null);

    /** Contacts GData Client wrapper */
    ContactsClient mContactsClient;

    /**
     * Handlers for the group feed and the contact feed. Each supplies its feed URL, column names,
     * entity iterator and the conversion between server entries and local rows, so the same
     * download and upload code serves both; being static, they are shared by every adapter
     * instance.
     */
    static final GroupHandler sGroupHandler = new GroupHandler();
    static final ContactHandler sContactHandler = new ContactHandler();

    /** Account Manager wrapper */
    private AccountManager mAccountManager;

    /** Local count of uploaded photos */
    private int mPhotoUploads;

    /** Local count of downloaded photos */
    private int mPhotoDownloads;

    /**
     * Instantiates a {@link AbstractThreadedSyncAdapter} that syncs from the
     * Contacts Provider to one or many GMail Contact feeds.
     *
     * @param context the {@link android.content.Context} to use
     */
    public ContactsSyncAdapter(Context context) {
        // autoInitialize is off; innerPerformSync handles the SYNC_EXTRAS_INITIALIZE extra itself
        // and returns before any network work.
        super(context, false /* don't autoInitialize */);
        // The client is built with protocol version "5.0", the same string
        // getOrCreateGDataSyncState stores as the contact feed version and compares against, so
        // state saved under any other version is replaced.
        HttpsOnlyAndroidGDataClient client = new HttpsOnlyAndroidGDataClient(context,
                "Android-GData-Contacts/1.3", "5.0");
        XmlContactsGDataParserFactory factory =
                new XmlContactsGDataParserFactory(new AndroidXmlParserFactory());
        // mContactsClient serves every feed read, entry upload, entry refetch and photo transfer
        // in this class.
        mContactsClient = new ContactsClient(client, factory);
        // Kept for the AuthInfo built at the start of each sync.
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Copies each Google raw contact's server source id into its backup_id column, for rows with
     * no data set and no backup_id yet. Each row is written with its own update rather than a
     * batch, so an exception partway leaves earlier rows done, and because the query skips rows
     * that already have a backup_id, a rerun only touches the rest.
     */
    private void populateBackupId() throws RemoteException {
        ContentResolver cr = getContext().getContentResolver();
        Cursor c = cr.query(RawContacts.CONTENT_URI, PROJECTION_RAW_CONTACTS_SOURCE_ID,
                "account_type='com.google' AND data_set IS NULL AND backup_id IS NULL", null, null);
        // A null cursor is treated as a provider failure; onPerformLoggedSync counts the
        // RemoteException as a parse exception.
        if (c == null) {
            throw new RemoteException();
        }
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String sourceId = c.getString(1);
                // Rows never uploaded have no source id and are skipped; they stay selected by the
                // query and are picked up on a later run only if the flag is still unset.
                if (sourceId != null) {
                    ContentValues values = new ContentValues();
                    values.put("backup_id", sourceId);
                    cr.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id),
                            values, null, null);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Entry point for each sync run. Resets the per-run photo counters that getStatsString
     * reports, tags all network traffic on this thread, and converts each failure escaping
     * innerPerformSync into the matching SyncResult counter.
     */
    @Override
    public void onPerformLoggedSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        // Reset sync counters
        mPhotoUploads = 0;
        mPhotoDownloads = 0;

        AuthInfo ainfo = new AuthInfo(mAccountManager, account, "cp");
        // The account's domain type is combined by bitwise OR with two constant bits; the tag is
        // cleared in finally so it does not stay on this thread after the call.
        int trafficTag =
                GoogleTrafficStats.getDomainType(account.name) | 0x400000 | 0x40000;
        TrafficStats.setThreadStatsTag(trafficTag);
        try {
            innerPerformSync(account, extras, authority, provider, syncResult, ainfo);
        } catch (RemoteException e) {
            // Provider failures are reported under numParseExceptions, not numIoExceptions.
            ++syncResult.stats.numParseExceptions;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "IOException: " + e);
            }
            ++syncResult.stats.numIoExceptions;
        } catch (AuthenticationException e) {
            // Only authentication failures invalidate the token; IO and provider failures leave it
            // in place.
            ainfo.invalidateAuthToken();
            ++syncResult.stats.numAuthExceptions;
            Log.d(TAG, "innerSync failed", e);
        } catch (OperationCanceledException e) {
            // Thrown if we bail early because the current thread has been canceled or
            // interrupted.
        } finally {
            // One operation is counted for this tag on every exit path, including cancellation and
            // uncaught runtime exceptions.
            TrafficStats.incrementOperationCount(trafficTag, 1);
            TrafficStats.clearThreadStatsTag();
        }
    }

    /** Returns true if the current thread has been canceled or interrupted. */
    private boolean isCanceled() {
        // isInterrupted reads the flag without clearing it, so every later check on this thread
        // sees the same cancellation.
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Runs the steps in a fixed order: one-time migration, special-group repair, feed URL
     * construction and subscription, loading the stored feed state, downloads, and finally
     * uploads. Downloads stop at the first step that leaves syncResult with an error, so contacts
     * are not fetched after a failed group fetch and nothing is uploaded after any failed
     * download.
     */
    private void innerPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult, AuthInfo ainfo)
    throws OperationCanceledException, RemoteException, IOException, AuthenticationException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "performSync: " + account + ", " + extras);
        }

        // An initialize request only sets syncability and auto-sync, then returns. Accounts whose
        // name ends in "@youtube.com" become unsyncable and others syncable, but only while
        // syncability is still unknown (negative), so an earlier choice is kept; non-YouTube
        // accounts always get automatic sync turned on.
        final boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        if (initialize) {
            boolean isYouTubeAccount = account.name.endsWith("@youtube.com");
            if (ContentResolver.getIsSyncable(account, authority) < 0) {
                ContentResolver.setIsSyncable(account, authority, isYouTubeAccount ? 0 : 1);
            }
            if (!isYouTubeAccount) {
                ContentResolver.setSyncAutomatically(account, authority, true);
            }
            return;
        }

        SharedPreferences prefs = getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The flag is committed only after populateBackupId returns, so a RemoteException leaves
        // it false and the copy runs again next time.
        if (!prefs.getBoolean(BACKUP_ID_POPULATION_KEY, false)) {
            populateBackupId();
            prefs.edit().putBoolean(BACKUP_ID_POPULATION_KEY, true).commit();
        }

        // Group feed URL; it is compared with the "feed" extra below to decide whether groups are
        // downloaded.
        final String feed = sGroupHandler.getFeedForAccount(account);

        // null means every contact is synced; otherwise the set of canonical group source ids
        // builds the feed's group parameter and is passed to the handlers when entries are
        // applied.
        Set<String> membershipFilter = getContactsSyncSet(provider, account);
        String selectedGroups = "";
        String contactFeed = sContactHandler.getFeedForAccount(account);
        // The photo size is appended with "?" or "&" depending on whether the handler's feed
        // already has a query string; for example a feed "X" with a maximum display dimension of
        // 720 becomes "X?sz=720".
        if (contactFeed.contains("?")) {
            selectedGroups = "&";
        } else {
            selectedGroups = "?";
        }
        contactFeed = contactFeed + selectedGroups + "sz=" + getPhotoDownloadSize();

        // After the sz parameter the URL always contains "?", so the group list is always joined
        // with "&": with a filter of {a, b} the example becomes "X?sz=720&group=a,b", in no fixed
        // order. An empty set still appends "group=" with nothing after it.
        if (membershipFilter != null) {
            if (contactFeed.contains("?")) {
                contactFeed = contactFeed + "&";
            } else {
                contactFeed = contactFeed + "?";
            }
            contactFeed = contactFeed + "group=" + TextUtils.join(",", membershipFilter);
        }
        // Special groups are checked for every Google account on the device, not only the one
        // being synced.
        Account[] googleAccounts = AccountManager.get(getContext()).getAccountsByType(
                "com.google");
        ensureSpecialGroupsAreCreated(googleAccounts);

        // The contact URL passed here already carries the sz and group parameters, so a new photo
        // size or group selection changes it.
        SubscribedFeeds.manageSubscriptions(getContext().getContentResolver(), account,
                ContactsContract.AUTHORITY, mContactsClient.getServiceName(), contactFeed, feed);
        // The full contact URL is compared with the stored one; any difference, for example a new
        // group selection, clears the stored contact state and so makes the next contact download
        // a full one.
        final GDataSyncState syncState =
                getOrCreateGDataSyncState(account, provider, feed, contactFeed);

        // Runs before downloads and uploads; the flag it clears is saved right away, so the photo
        // marking is done at most once per stored state.
        markPhotosForUploadIfNeeded(account, provider, syncState);

        boolean uploadOnly = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);

        // An upload-only request is widened to a two-way sync while either feed has not yet
        // finished a full read, so its uploads follow a completed download.
        if (uploadOnly && stillDoingInitialSync(syncState)) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "still doing the initial sync so forcing"
                      + " this uploadOnly sync to be a two-way sync");
            }
            uploadOnly = false;
        }

        // Cancellation is checked once before the token is fetched and the network phase starts.
        if (isCanceled()) return;

        String authToken = ainfo.getAuthToken();

        // Skips the too-many-deletions check in processLocalChanges for this run.
        boolean syncOverrideDelete =
                extras.getBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, false);
        final boolean discardDeletions =
                extras.getBoolean(ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS, false);

        // Clears the DELETED flag on this account's groups and raw contacts, so those rows stay
        // locally and are no longer uploaded as deletions.
        if (discardDeletions) {
            ContentValues values = new ContentValues();
            values.put(Groups.DELETED, 0);
            provider.update(SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account),
                    values, Groups.DELETED + "=1", null /* no args */);

            values.clear();
            values.put(RawContacts.DELETED, 0);
            provider.update(SyncAdapterUtils.addQueryParameters(RawContacts.CONTENT_URI, account),
                    values, RawContacts.DELETED + "=1", null /* no args */);
        }

        // The account-level tag is saved so each photo step can OR in its own bits and restore
        // this value afterwards.
        int trafficTag = TrafficStats.getThreadStatsTag();

        // fetch the changes from the server.
        if (!uploadOnly) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "fetching changes from server");
            }

            // Download groups.
            String requestedFeed = extras.getString("feed");
            // With no "feed" extra both feeds are downloaded; otherwise only the feed whose URL
            // equals it. The contact comparison uses the full URL including the sz and group
            // parameters, while photos are downloaded in either case.
            if ((requestedFeed == null) || requestedFeed.equals(feed)) {
                getServerDiffs(account, provider, authToken, syncResult, syncState, sGroupHandler,
                        membershipFilter, 0x2000000);
                // A failed group download ends the sync here, before contacts, photos and uploads.
                if (syncResult.hasError()) {
                    return;
                }
            }

            // Download contacts.
            if ((requestedFeed == null) || requestedFeed.equals(contactFeed)) {
                getServerDiffs(account, provider, authToken, syncResult, syncState, sContactHandler,
                               membershipFilter, 0x1000000);
                if (syncResult.hasError()) {
                    return;
                }
            }

            // Download photos.
            int photoTrafficTag = (trafficTag | 0x1000000 | 4);
            TrafficStats.setThreadStatsTag(photoTrafficTag);
            try {
                // downloadPhotos returns how many photos it fetched; the total feeds the "P" field
                // of getStatsString.
                mPhotoDownloads += ContactHandler.downloadPhotos(account, provider,
                    authToken, syncResult, mContactsClient);
            } finally {
                TrafficStats.incrementOperationCount(photoTrafficTag, 1);
                TrafficStats.setThreadStatsTag(trafficTag);
            }

            // A photo download error also skips every upload.
            if (syncResult.hasError()) {
                return;
            }
        }

        // Upload local changes to server.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "scanning for local changes to send to server");
        }

        // Loop at most 6 times, or until we don't see any changes.
        for (int tries = 0; tries < 6; tries++) {
            long numChanges =
                syncResult.stats.numInserts + syncResult.stats.numUpdates +
                syncResult.stats.numDeletes;

            // Contacts are uploaded before groups in each pass, and both use the membership filter
            // computed above.
            processLocalChanges(ainfo, provider, membershipFilter, syncResult, sContactHandler,
                    syncOverrideDelete, 0x1000000);
            processLocalChanges(ainfo, provider, membershipFilter, syncResult, sGroupHandler,
                    syncOverrideDelete, 0x2000000);

            // Upload photos.
            int photoTrafficTag = (trafficTag | 0x1000000 | 4);
            TrafficStats.setThreadStatsTag(photoTrafficTag);
            try {
                // uploadPhotos receives a ContentResolver as well as the provider client; its
                // count is added to mPhotoUploads for the "p" field of getStatsString.
                mPhotoUploads += ContactHandler.uploadPhotos(account, provider, authToken,
                        syncResult, mContactsClient, getContext().getContentResolver());
            } finally {
                TrafficStats.incrementOperationCount(photoTrafficTag, 1);
                TrafficStats.setThreadStatsTag(trafficTag);
            }

            final long numChangesAfter = syncResult.stats.numInserts + syncResult.stats.numUpdates +
                    syncResult.stats.numDeletes;
            if (numChangesAfter == numChanges) {
                break;
            }
        }
        if (isCanceled()) return;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "performSync: sync is complete");
        }
    }

    /**
     * Performs the one-time high-resolution photo upgrade recorded in the feed state. Unless the
     * Gservices flag disables it, local high-resolution photos are marked dirty; either way the
     * flag is then cleared and saved. A failed marking throws before the flag is cleared, so it is
     * tried again on the next sync.
     */
    private void markPhotosForUploadIfNeeded(
            Account account, ContentProviderClient provider, GDataSyncState syncState)
            throws RemoteException, IOException {
        boolean dontUpgrade = Gservices.getBoolean(getContext().getContentResolver(),
            "google_contacts_sync_dont_mark_photos_for_upload_upon_upgrade",
            false /* a reasonable default */);

        if (syncState.feedData.getHiresPhotoUploadNeeded()) {
            if (!dontUpgrade) {
                try {
                    ContactHandler.markLocalHiresPhotosAsDirty(account, provider);
                } catch (OperationApplicationException e) {
                    // The batch failure is reported as an IOException so innerPerformSync's caller
                    // counts it as an IO error.
                    throw new IOException("error while updating photo rows");
                }
            }
            syncState.feedData.setHiresPhotoUploadNeeded(false);
            syncState.updateInProvider(provider);
        }
    }

    /**
     * Returns true if the given sync state indicates that the initial sync is not yet
     * done because an incremental sync has not been completed for both contacts and
     * groups.
     *
     * @param syncState the sync state of the feeds being considered
     * @return true if initial sync is not yet complete
     */
    private boolean stillDoingInitialSync(GDataSyncState syncState) {
        // getDoIncrementalSync is set true in updateSyncStateAfterFeedRead once a full read
        // completes and cleared by resetSyncStateForFeed, so a feed midway through its first
        // download still reports false here.
        if (!syncState.feedData.getGroupFeedState().getDoIncrementalSync()) return true;
        if (!syncState.feedData.getContactFeedState().getDoIncrementalSync()) return true;
        return false;
    }

    /**
     * Makes sure that "My Contacts", "Favorites" exist.
     */
    public void ensureSpecialGroupsAreCreated(Account[] accounts) throws RemoteException {
        // The repair runs wholly under the lock in three steps: a scan that records which Google
        // accounts already own a My Contacts group and a Favorites group and fixes their flags,
        // inserts of any missing groups, then assignment of account-less raw contacts to the first
        // account.
        synchronized (mSpecialGroupsLock) {
            final HashSet<String> accountsWithMyContacts = Sets.newHashSet();
            final HashSet<String> accountsWithFavorites = Sets.newHashSet();
            final ContentResolver resolver = getContext().getContentResolver();
            // Rows for every Google account are read together, in _id order, limited to groups
            // without a data set.
            Cursor c = resolver.query(Groups.CONTENT_URI, PROJECTION_GROUPS,
                    Groups.ACCOUNT_TYPE + "=? AND " + Groups.DATA_SET + " IS NULL",
                    new String[] { "com.google" }, Groups._ID);
            if (c == null) {
                throw new RemoteException();
            }
            try {
                while (c.moveToNext()) {
                    final String systemId = c.getString(0);
                    final String accountName = c.getString(2);
                    final boolean autoAdd = (c.getLong(3) != 0);
                    final boolean isFavorites = (c.getLong(4) != 0);
                    final long groupId = c.getLong(5);
                    final String title = c.getString(1);
                    final String sourceId = c.getString(6);
                    final boolean readOnly = (c.getLong(7) != 0);

                    // Rows without an account name are ignored and count toward no account.
                    if (TextUtils.isEmpty(accountName)) {
                        continue;
                    }
                    // A My Contacts group is recognized either by system id "Contacts" or, for a
                    // group never synced, by the title "System Group: My Contacts" with neither a
                    // system id nor a source id.
                    final boolean isFrameworkMyContactsGroup =
                            "Contacts".equals(systemId);
                    final boolean isUnsyncedMyContactsGroup =
                        "System Group: My Contacts".equals(c.getString(1)) &&
                                systemId == null &&
                                sourceId == null;
                    final boolean isFavoritesGroup = "Starred in Android".equals(c.getString(1));

                    if (isFrameworkMyContactsGroup || isUnsyncedMyContactsGroup) {
                        // "Contacts" "My Contacts" group - make sure it's set up properly
                        accountsWithMyContacts.add(accountName);
                        // A group that already has the expected title, system id, auto-add and
                        // read-only values is left untouched; any other match is rewritten to
                        // those values, which turns the unsynced form into the framework form.
                        if ("My Contacts".equals(title) &&
                                "Contacts".equals(systemId) && autoAdd &&
                                readOnly) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put(Groups.AUTO_ADD, 1);
                        values.put(Groups.SYSTEM_ID, "Contacts");
                        values.put(Groups.GROUP_IS_READ_ONLY, 1);
                        values.put(Groups.TITLE, "My Contacts");
                        resolver.update(SyncAdapterUtils.addCallerIsSyncAdapterParameter(
                                ContentUris.withAppendedId(Groups.CONTENT_URI, groupId)),
                                values, null, null);
                        // The continue skips the Favorites check, so a row matched as My Contacts
                        // is never also treated as Favorites.
                        continue;
                    } else if (systemId != null) {
                        // Other system groups must be read-only and must not auto-add.
                        final boolean renamedUserGroup = title != null &&
                                title.startsWith("System Group: ");
                        // Any other system group is forced to non-auto-add and read-only; a title
                        // starting with "System Group: " loses that 14-character prefix, so
                        // "System Group: Friends" becomes "Friends".
                        if (renamedUserGroup || autoAdd || !readOnly) {
                            ContentValues values = new ContentValues();
                            values.put(Groups.AUTO_ADD, 0);
                            values.put(Groups.GROUP_IS_READ_ONLY, 1);
                            if (renamedUserGroup) {
                                values.put(Groups.TITLE, title.substring(14));
                            }
                            resolver.update(SyncAdapterUtils.addCallerIsSyncAdapterParameter(
                                    ContentUris.withAppendedId(Groups.CONTENT_URI, groupId)),
                                    values, null, null);
                        }
                    }

                    // Favorites is matched by title alone, so a system group titled "Starred in
                    // Android" receives both the system-group fixes above and the Favorites fixes
                    // here.
                    if (isFavoritesGroup) {
                        accountsWithFavorites.add(accountName);
                        // Only a row whose favorites flag or read-only flag is off is rewritten.
                        if (!isFavorites || !readOnly) {
                            ContentValues values = new ContentValues();
                            values.put(Groups.FAVORITES, 1);
                            values.put(Groups.GROUP_IS_READ_ONLY, 1);
                            resolver.update(SyncAdapterUtils.addCallerIsSyncAdapterParameter(
                                    ContentUris.withAppendedId(Groups.CONTENT_URI, groupId)),
                                    values, null, null);
                        }
                        continue;
                    }
                }
            } finally {
                c.close();
            }

            // Each given account that the scan found without a My Contacts or Favorites group gets
            // one inserted with visible, read-only defaults; an account that already has one keeps
            // it and gets no second copy.
            for (Account account : accounts) {
                Uri groupsUri = SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account);
                if (!accountsWithMyContacts.contains(account.name)) {
                    ContentValues values = new ContentValues();
                    values.put(Groups.TITLE, "My Contacts");
                    values.put(Groups.SYSTEM_ID, "Contacts");
                    values.put(Groups.GROUP_VISIBLE, 1);
                    values.put(Groups.GROUP_IS_READ_ONLY, 1);
                    values.put(Groups.AUTO_ADD, 1);
                    resolver.insert(groupsUri, values);
                }
                if (!accountsWithFavorites.contains(account.name)) {
                    ContentValues values = new ContentValues();
                    values.put(Groups.TITLE, "Starred in Android");
                    values.put(Groups.GROUP_VISIBLE, 1);
                    values.put(Groups.GROUP_IS_READ_ONLY, 1);
                    values.put(Groups.FAVORITES, 1);
                    resolver.insert(groupsUri, values);
                }
            }

            // Assign all raw contacts without account name and type to the
            // first of the given accounts.
            if (accounts.length > 0) {
                // Raw contacts with neither an account name nor a type are moved to accounts[0];
                // with an empty array this step is skipped.
                c = resolver.query(RawContacts.CONTENT_URI,
                    PROJECTION_RAW_CONTACTS_ID,
                    RawContacts.ACCOUNT_NAME + " is null AND "
                    + RawContacts.ACCOUNT_TYPE + " is null",
                    null, null);
                if (c == null) {
                    throw new RemoteException();
                }
                try {
                    Account account = accounts[0];
                    ContentValues values = new ContentValues();
                    values.put(RawContacts.ACCOUNT_NAME, account.name);
                    values.put(RawContacts.ACCOUNT_TYPE, account.type);
                    while (c.moveToNext()) {
                        long id = c.getLong(0);
                        // The update repeats the null-account selection, so a row that gained an
                        // account between the query and this update is left as it is.
                        resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id),
                            values, RawContacts.ACCOUNT_NAME + " is null AND "
                            + RawContacts.ACCOUNT_TYPE + " is null",
                            null);
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    /**
     * Loads the stored per-account sync state, reconciles it with the current feed URLs and
     * protocol version, and writes it back once if anything changed. A changed contact URL clears
     * the contact state; a missing contact state or a version other than "5.0" is replaced by a
     * fresh one holding the new URL and version; a missing group state is created with only its
     * URL. A fresh state has no updated time or saved position, so the next download of that feed
     * is a full one.
     */
    private static GDataSyncState getOrCreateGDataSyncState(
            Account account, ContentProviderClient provider,
            String groupFeed, String contactFeed) throws RemoteException {
        GDataSyncState syncState = GDataSyncState.getOrCreate(provider, account);
        String lastContactFeed;
        String lastFeedVersion;
        boolean dataModified = false;

        FeedState contactFeedState = syncState.feedData.getContactFeedState();
        lastContactFeed = (contactFeedState != null) ? contactFeedState.getFeedUri() : null;
        // lastContactFeed is read before clearing, so the photo check below still sees the
        // previous URL.
        if (!contactFeed.equals(lastContactFeed)) {
            syncState.feedData.clearContactFeedState();
            dataModified = true;
        }

        // The hires flag is computed only when it has never been stored: true when an earlier
        // contact URL exists and lacks "gprofiles_highresphotos", false on a first sync with no
        // stored URL.
        if (!syncState.feedData.hasHiresPhotoUploadNeeded()) {
            // If the feed contains the string gprofiles_highresphotos then it means
            // we've already enabled hires photo upload and there's nothing to do.
            // Otherwise if a previous feed exists without the string then we need
            // to upgrade to hires photo upload.
            boolean hiresPhotoUploadNeeded =
                lastContactFeed != null && !lastContactFeed.contains("gprofiles_highresphotos");
            syncState.feedData.setHiresPhotoUploadNeeded(hiresPhotoUploadNeeded);
            dataModified = true;
        }

        boolean resetContactFeedState = false;
        // A URL change cleared the contact state above, so that case always lands in this branch.
        if (!syncState.feedData.hasContactFeedState()) {
            Log.v(TAG, "No contacts feed data; creating new feedSyncState...");
            resetContactFeedState = true;
        } else {
            FeedState feedState = syncState.feedData.getContactFeedState();
            lastFeedVersion = (feedState != null) ? feedState.getFeedVersion() : null;
            if (!"5.0".equals(lastFeedVersion)) {
                Log.v(TAG, "Feed version mismatch: lastFeedVersion = " + lastFeedVersion +
                        ", current version = 5.0");
                Log.v(TAG, "Creating new feedSyncState...");
                resetContactFeedState = true;
            }
        }

        if (resetContactFeedState) {
            dataModified = true;
            FeedState newState = new FeedState();
            newState.setFeedUri(contactFeed);
            newState.setFeedVersion("5.0");
            syncState.feedData.setContactFeedState(newState);
        }

        // Unlike the contact state, an existing group state's URL and version are not compared.
        if (!syncState.feedData.hasGroupFeedState()) {
            dataModified = true;
            FeedState newState = new FeedState();
            newState.setFeedUri(groupFeed);
            syncState.feedData.setGroupFeedState(newState);
        }

        // A single provider write covers every change made above.
        if (dataModified) {
            syncState.updateInProvider(provider);
        }
        return syncState;
    }

    /**
     * Queries the provider to find the set of groups whose contacts need to be synced.
     * The settings row of the account decides whether all contacts are synced.
     *
     * @param provider the provider to query
     * @param account the account of the contacts to consider
     * @return null if all contacts should be synced, otherwise returns the set
     *   of group source IDs whose contacts should be synced.
     * @throws RemoteException thrown if a remote exception occurs during a
     *   query
     */
    Set<String> getContactsSyncSet(ContentProviderClient provider, Account account)
            throws RemoteException {
        Cursor c = provider.query(SyncAdapterUtils.addQueryParameters(Settings.CONTENT_URI, account),
                new String[]{Settings.SHOULD_SYNC}, null, null, null);
        if (c == null) {
            throw new RemoteException();
        }
        try {
            // syncAll ends as the SHOULD_SYNC value of the last settings row; with no rows it
            // stays true and null is returned, meaning no group filter.
            boolean syncAll = true;
            while (c.moveToNext()) {
                syncAll = c.getLong(0) != 0;
            }
            if (syncAll) {
                return null;
            }
        } finally {
            c.close();
        }

        // Otherwise the set holds this account's groups that are marked for sync, have a source id
        // and no data set; it may be empty, which is not the same as null.
        final String[] contactsProjection = new String[]{Groups.SOURCE_ID};
        String selection = Groups.DATA_SET + " is null AND "
                + Groups.SHOULD_SYNC + "!=0 AND "
                + Groups.SOURCE_ID + " is not null";

        c = provider.query(SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account),
             contactsProjection, selection, null, null);
        try {
            Set<String> set = Sets.newHashSet();
            while (c.moveToNext()) {
                // Each source id is canonicalized through GroupHandler before it is used in the
                // feed URL and membership filter.
                set.add(GroupHandler.getCanonicalGroupSourceId(account, c.getString(0)));
            }
            return set;
        } finally {
            c.close();
        }
    }

    /**
     * Decides if too many deletions happened.
     */
    protected boolean hasTooManyChanges(long numEntries, long numDeletes) {
        // Integer arithmetic: 21 deletes of 100 entries gives 21 percent, above both limits, so
        // true; 5 deletes of 20 gives 25 percent but is not more than 5, so false; 7 of 30 gives
        // 700 / 30 = 23, so true. Zero entries counts as 0 percent and is never too many.
        long percentageDeleted = numEntries != 0 ? 100 * numDeletes / numEntries : 0;
        return (numDeletes > 5) &&
                (percentageDeleted > 20);
    }

    /**
     * Counts rows by asking the provider for the "_count" column and reading it from the last row;
     * the selection narrows what is counted.
     */
    private int getCount(ContentProviderClient provider, Uri uri, String selection,
            String[] selectionArgs) throws RemoteException {
        Cursor cursor = provider.query(uri,
                new String[] { "_count" }, selection, selectionArgs, null);
        if (cursor == null) {
            throw new RemoteException();
        }
        try {
            cursor.moveToLast();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the provider's maximum display photo dimension from the first row; innerPerformSync
     * sends this value as the sz parameter of the contact feed.
     */
    public int getPhotoDownloadSize() {
        Cursor c = getContext().getContentResolver().query(
                DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, new String[]{DisplayPhoto.DISPLAY_MAX_DIM},
                null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Scans for contacts or groups that are new, dirty or deleted locally
     * and sends those changes to the server.
     *
     * @param ainfo the auth info of the account to fetch changes for
     * @param provider the ContentProviderClient to use when reading the local contacts
     * @param membershipFilter if non-null then this specifies the group IDs of the groups
     * that should be synced. Contacts that don't belong to any of these groups will not be
     * synced.
     * @param syncResult the SyncResult to use for reporting errors
     * @param handler the Handler to use when writing entries to the provider or server
     * @param overrideTooManyDeletions true if should force upload of all deletions
     * @param trafficStatsTag the tag bits added for network traffic statistics
     */
    void processLocalChanges(AuthInfo ainfo, ContentProviderClient provider,
            Set<String> membershipFilter, SyncResult syncResult, EntryAndEntityHandler handler,
            boolean overrideTooManyDeletions, int trafficStatsTag) throws OperationCanceledException,
            AuthenticationException {
        // A cancellation before the upload starts returns without changing the traffic tag.
        if (isCanceled()) return;

        int oldTrafficTag = TrafficStats.getThreadStatsTag();
        // The handler-specific bits are ORed into the current tag and restored in the outer
        // finally, including on the early returns below.
        int uploadTrafficTag = oldTrafficTag | trafficStatsTag;
        TrafficStats.setThreadStatsTag(uploadTrafficTag);
        try {
            // Find entities that are not at the server yet,
            // or that are at the server and are dirty or deleted locally.
            String selection =
                RawContacts.DATA_SET + " IS NULL AND ("
                        + handler.getSourceIdColumnName() + " IS NULL OR ("
                        + handler.getEditUriColumnName() + " IS NOT NULL"
                        + " AND (" + handler.getDirtyColumnName() + " != 0"
                        + " OR " + handler.getDeletedColumnName() + " != 0" + ")))";

            // The iterator yields full entities matching the selection; when the deletion check
            // runs it is walked twice, once to count deletions and once, after reset, to upload.
            EntityIterator eit = handler.newEntityIterator(provider,
                    ainfo.mAccount, null /* get all fields */, selection, null);
            try {
                // Upload nothing if too many of the entities are deletions, unless overridden.
                if (!overrideTooManyDeletions) {
                    // numItems counts all of the handler's entities for this account outside a
                    // data set, not only changed ones, so the ratio is taken against the whole
                    // collection.
                    int numItems = getCount(provider, handler.getEntityUri(ainfo.mAccount),
                            RawContacts.DATA_SET + " IS NULL", null);
                    int numDeletes = 0;
                    while (eit.hasNext()) {
                        if (isCanceled()) {
                            return;
                        }

                        Entity entity = eit.next();
                        ContentValues values = entity.getEntityValues();
                        boolean delete = values.getAsLong(handler.getDeletedColumnName()) != 0;
                        if (delete) {
                            numDeletes++;
                        }
                    }
                    // When tripped, nothing is uploaded in this call and syncResult is reduced to
                    // the counts describing the refusal, with tooManyDeletions set.
                    if (hasTooManyChanges(numItems, numDeletes)) {
                        Log.d(TAG, "runSyncLoop: Too many deletions were found in provider " +
                                getClass().getName() + ", not doing any more updates");
                        syncResult.stats.clear();
                        syncResult.stats.numEntries = numItems;
                        syncResult.stats.numDeletes = numDeletes;
                        syncResult.tooManyDeletions = true;
                        // With the flag cleared, isCanceled reports false afterwards, so the steps
                        // that follow in innerPerformSync still run.
                        Thread.interrupted();  // Clear interrupt status.
                        return;
                    }
                    // Rewinds the iterator so the upload loop sees the same entities from the
                    // start.
                    eit.reset();
                }

                // Account-scoped URIs are built once and reused for every entity.
                Uri rawContactUri = SyncAdapterUtils.addQueryParameters(RawContacts.CONTENT_URI,
                        ainfo.mAccount);
                Uri dataUri = SyncAdapterUtils.addQueryParameters(Data.CONTENT_URI, ainfo.mAccount);
                Uri groupUri = SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI,
                        ainfo.mAccount);
                while (eit.hasNext()) {
                    if (isCanceled()) {
                        return;
                    }

                    Entity entity = eit.next();
                    // Per-entity failures are counted and the loop moves on;
                    // AuthenticationException and OperationCanceledException are not caught here
                    // and end the whole call.
                    try {
                        sendEntityToServer(membershipFilter, entity, ainfo, mContactsClient,
                                provider, handler, syncResult, rawContactUri, dataUri, groupUri);
                    } catch (IOException e) {
                        Log.d(TAG, "IOException: " + e);
                        syncResult.stats.numIoExceptions++;
                    } catch (ConflictDetectedException e) {
                        syncResult.stats.numConflictDetectedExceptions++;
                    } catch (ParseException e) {
                        Log.d(TAG, "error with entity " + entity, e);
                        syncResult.stats.numParseExceptions++;
                    } catch (ResourceUnavailableException e) {
                        // delayUntil keeps the largest retry-after value seen across entities.
                        syncResult.delayUntil = Math.max(syncResult.delayUntil,
                                e.getRetryAfter());
                        Log.d(TAG, "ResourceUnavailableException: " + e);
                        // treat it as an IOException
                        syncResult.stats.numIoExceptions++;
                    }
                }
            } finally {
                eit.close();
            }
        } catch (RemoteException e) {
            // Provider failures are counted as parse exceptions, matching onPerformLoggedSync.
            syncResult.stats.numParseExceptions++;
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException Error: ", e);
            // An IllegalStateException, for example from the iterator or provider, is counted as
            // an IO error rather than ending the sync.
            syncResult.stats.numIoExceptions++;
        } finally {
            TrafficStats.incrementOperationCount(uploadTrafficTag, 1);
            TrafficStats.setThreadStatsTag(oldTrafficTag);
        }
    }

    /**
     * Uploads one local entity and writes the server's answer back. A deleted entity becomes a
     * delete with its edit URL and etag, one without a server id an insert into the handler's
     * feed, and any other an update. An authentication failure triggers one retry after the token
     * is invalidated; a second failure propagates. The resulting entry, or null for a delete, is
     * applied to the local entity in one batch whose errors are only logged.
     */
    private void sendEntityToServer(Set<String> membershipFilter, Entity entity, AuthInfo ainfo,
            GDataServiceClient serviceClient, ContentProviderClient provider,
            EntryAndEntityHandler handler, SyncResult syncResult,
            Uri rawContactUri, Uri dataUri, Uri groupUri)
            throws ParseException, AuthenticationException, OperationCanceledException,
            IOException, ConflictDetectedException, ResourceUnavailableException, RemoteException {
        // Group memberships are included so the uploaded contact carries its groups.
        Entry localEntry = handler.convertEntityToEntry(entity, ainfo.mAccount,
                provider, true /* includeGroupMemberships */);

        final Operation operation;
        if (localEntry.isDeleted()) {
            operation = Operation.newDelete(localEntry.getEditUri(), localEntry.getETag());
        } else if (localEntry.getId() == null) {
            operation = Operation.newInsert(handler.getFeedForAccount(ainfo.mAccount), localEntry);
        } else {
            operation = Operation.newUpdate(localEntry);
        }
        final Class entryClass = handler.getEntryClass();

        try {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "sending operation to server");
            }
            doServerOperation(operation, entryClass, serviceClient, ainfo.getAuthToken());
        } catch (AuthenticationException e) {
            ainfo.invalidateAuthToken();
            doServerOperation(operation, entryClass, serviceClient, ainfo.getAuthToken());
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "applying resulting entry to entity");
        }
        // The type is read after doServerOperation, which may have turned an insert or update into
        // a delete, or a delete into an update carrying the server copy.
        switch (operation.getType()) {
            case Operation.INSERT:
            case Operation.UPDATE: {
                break;
            }
            case Operation.DELETE: {
                operation.entry = null;
                break;
            }
            default: {
                return;
            }
        }

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {
            // isLocalEntity is true here, unlike the download path, and no dirty-contact set is
            // passed.
            handler.applyEntryToEntity(batch, ainfo.mAccount, provider, membershipFilter,
                    operation.entry, entity, true /* isLocalEntity */, syncResult,
                    rawContactUri, dataUri, groupUri, null);
            ContentProviderResult []results = provider.applyBatch(batch);
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "results are: " + TextUtils.join(",", results));
            }
        } catch (OperationApplicationException e) {
            Log.d(TAG, "error applying batch", e);
        } catch (RemoteException e) {
            Log.d(TAG, "error applying batch", e);
        }
    }

    /**
     * Sends one operation and leaves the outcome in it: inserts and updates replace entry with the
     * entry the server returns. Some errors are absorbed by rewriting the operation instead of
     * throwing: a precondition failure on update or delete fetches the server copy and becomes an
     * update, while on insert it throws ConflictDetectedException; a forbidden or bad-request
     * error on update fetches the server copy, on insert becomes a delete, and on delete is
     * ignored; not-found on update becomes a delete. Service unavailable becomes
     * ResourceUnavailableException and any other HTTP error an IOException.
     */
    private void doServerOperation(Operation operation, Class entryClass,
            GDataServiceClient serviceClient, String authToken)
    throws AuthenticationException, ParseException, IOException,
            ConflictDetectedException, ResourceUnavailableException {
        final int oldTrafficTag = TrafficStats.getThreadStatsTag();
        int trafficTag = 0;
        try {
            switch (operation.type) {
                case Operation.INSERT:
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.d(TAG, "inserting with entry =====\n " + operation.entry);
                    }
                    // The low bits 1, 2 and 3 ORed into the tag differ per operation type;
                    // trafficTag stays 0 for an unknown type, so the finally counts nothing then.
                    trafficTag = oldTrafficTag | 1;
                    TrafficStats.setThreadStatsTag(trafficTag);
                    operation.entry =
                            serviceClient.createEntry(operation.url, authToken, operation.entry);
                    break;

                case Operation.UPDATE:
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "updating with entry =====\n" + operation.entry);
                    }
                    trafficTag = oldTrafficTag | 2;
                    TrafficStats.setThreadStatsTag(trafficTag);
                    operation.entry =
                            serviceClient.updateEntry(operation.entry, authToken);
                    break;

                case Operation.DELETE:
                    trafficTag = oldTrafficTag | 3;
                    TrafficStats.setThreadStatsTag(trafficTag);
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "deleting " + operation.url);
                    }
                    // A delete without an edit URL makes no server call, but the caller still
                    // applies a null entry locally.
                    if (operation.url != null) {
                        serviceClient.deleteEntry(operation.url, authToken, operation.etag);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("bad operation type: " + operation.type);
            }
        } catch (PreconditionFailedException e) {
            // if this was an update or delete we should retry with an updated entry
            // if the entry was created or there are no changes we should just throw
            if (operation.type == Operation.UPDATE || operation.type == Operation.DELETE) {
                // The fetched server copy becomes the entry, and the type becomes UPDATE so
                // sendEntityToServer applies that copy locally instead of a deletion.
                operation.entry = fetchEntry(operation, entryClass, serviceClient, authToken);
                // arrange to try again
                operation.type = Operation.UPDATE;
            } else {
                throw new ConflictDetectedException(operation.entry);
            }
        } catch (ForbiddenException e) {
            // if this is an update then we need to recover,
            // if it is an insert then it is dropped.
            if (operation.type == Operation.UPDATE) {
                // redownload and retry
                operation.entry = fetchEntry(operation, entryClass, serviceClient, authToken);
            } else if (operation.type == Operation.INSERT) {
                // just wipe out this insert
                operation.type = Operation.DELETE;
            } else {
                // This is a delete that got a 403. Just ignore it so that it will
                // be removed from the client.
            }
        } catch (BadRequestException e) {
            // this is a HTTP 400
            if (operation.type == Operation.UPDATE) {
                // redownload and retry
                operation.entry = fetchEntry(operation, entryClass, serviceClient, authToken);
            } else if (operation.type == Operation.INSERT) {
                // just wipe out this insert
                operation.type = Operation.DELETE;
            } else {
                // This is a delete that got a 400. Just ignore it so that it will
                // be removed from the client.
            }
        } catch (ResourceNotFoundException e) {
            // this is a HTTP 404, the entry is not at the server.
            // In this situation we should mark the entry locally as deleted.
            if (operation.type == Operation.UPDATE) {
                // force an update of the local entry, which will delete the entry
                operation.type = Operation.DELETE;
            }
        } catch (HttpException e) {
            // any other exception is coming from failed http operation
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // Service unavailable carries the server's retry-after into
                // ResourceUnavailableException; every other status becomes an IOException that
                // processLocalChanges counts per entity.
                throw new ResourceUnavailableException(e.getRetryAfter());
            } else {
                throw new IOException("received unhandled http error: " + e.getStatusCode());
            }
        } finally {
            // trafficTag is non-zero only after a case has set it.
            if (trafficTag != 0) {
                TrafficStats.incrementOperationCount(trafficTag, 1);
            }
            TrafficStats.setThreadStatsTag(oldTrafficTag);
        }
    }

    public void markPhotoForHighResSync(Uri photoUri, ContentProviderClient provider) {
        // Delegates to the shared contact handler.
        sContactHandler.markPhotoForHighResSync(photoUri, provider);
    }

    /**
     * Downloads the current server copy from operation.url with no If-None-Match, used by
     * doServerOperation to replace a rejected local entry. Service unavailability becomes
     * ResourceUnavailableException; every other failure becomes a ParseException, which
     * processLocalChanges counts per entity.
     */
    private static Entry fetchEntry(Operation operation, Class entryClass,
            GDataServiceClient serviceClient, String authToken)
            throws ParseException, IOException, ResourceUnavailableException {
        try {
            return serviceClient.getEntry(entryClass, operation.url, authToken,
                    null /* ifNoneMatch */);
        } catch (HttpException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                throw new ResourceUnavailableException(e.getRetryAfter());
            } else {
                throw new ParseException("error when redownloading the entry due to " + e
                        + " in response to an operation of type " + operation.getType());
            }
        } catch (GDataException e) {
            throw new ParseException("error when redownloading the entry due to " + e
                    + " in response to an operation of type " + operation.getType());
        }
    }

    private void resetSyncStateForFeed(ContentProviderClient provider,
            GDataSyncState syncState, EntryAndEntityHandler handler)
            throws RemoteException {
        // Clears the updated time, incremental flag and resume position and saves them, so the
        // next getServerDiffs for this feed starts a full sync that first marks every local
        // entity.
        FeedState feedState = GDataSyncState.getFeedState(syncState, handler);
        feedState.clearFeedUpdatedTime();
        feedState.clearDoIncrementalSync();
        feedState.clearIdOfLastFetched();
        feedState.clearIndexOfLastFetched();
        syncState.updateInProvider(provider);
    }

    /**
     * Marks all entities that have a source id before a full sync, so that the ones
     * not found on the server can be deleted after it.
     *
     * @param account the account of the entities to update
     * @param provider the provider to use when updating the entities
     * @param handler the handler to use to retrieve entries and entities
     * @throws RemoteException thrown if a provider exception occurs
     */
    private void updateProviderForInitialSync(Account account, ContentProviderClient provider,
            EntryAndEntityHandler handler) throws RemoteException {
        // The magic tag is written into the etag column. Entities downloaded during the
        // full sync get their etag replaced; any remaining entities that still have the
        // tag were not found on the server and are deleted afterwards.
        ContentValues values = new ContentValues();
        // Only entities with a source id are marked, so rows never uploaded keep their etag and
        // survive the delete that follows the full sync.
        values.put(handler.getEtagColumnName(), MAGIC_FULL_SYNC_TAG);
        provider.update(handler.getEntityUri(account), values,
                handler.getSourceIdColumnName() + " IS NOT NULL", null /* no args */);
    }

    /**
     * Commit the state of the local client to the provider, using newUpdatedTime
     * to indicate that we've synced up to that point.
     *
     * @param account the account of the feed being synced
     * @param provider the provider to update with the new sync state
     * @param syncState the sync state items to commit
     * @param handler the handler to use when reading and writing to the provider
     * @param newUpdatedTime the last updated time of the feed that was read
     * @throws RemoteException thrown if a RemoteException occurs while writing or reading
     * @throws ParseException thrown if the sync state could not be updated
     */
    private void updateSyncStateAfterFeedRead(Account account,
            ContentProviderClient provider, GDataSyncState syncState,
            EntryAndEntityHandler handler, String newUpdatedTime)
            throws RemoteException, ParseException {
        // Collects the delete of untouched marked rows and the sync-state write into one operation
        // list applied by a single applyBatch call.
        final ArrayList<ContentProviderOperation> operationList = Lists.newArrayList();

        FeedState feedState = GDataSyncState.getFeedState(syncState, handler);

        feedState.setFeedUpdatedTime(newUpdatedTime);
        // The saved position is dropped because the feed was read to its end, so the next read
        // does not resume.
        feedState.clearIdOfLastFetched();
        feedState.clearIndexOfLastFetched();

        // If we are still in full sync we need to move the marked records
        if (!feedState.getDoIncrementalSync()) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "switching from full to incremental");
            }
            // any remaining items with the magic tag are untouched and should be deleted
            ContentProviderOperation.Builder builder =
                ContentProviderOperation.newDelete(handler.getEntityUri(account)).withSelection(
                    handler.getEtagColumnName() + "=?", new String[]{MAGIC_FULL_SYNC_TAG});
            // The delete is queued only while still in a full sync, so an incremental read never
            // removes marked rows.
            operationList.add(builder.build());
            feedState.setDoIncrementalSync(true);
        }

        // add an operation to save the sync data
        operationList.add(syncState.newUpdateOperation());
        try {
            provider.applyBatch(operationList);
        } catch (OperationApplicationException e) {
            // Batch failures surface as ParseException, which getServerDiffs counts as a parse
            // error.
            throw new ParseException("unable to update sync state after successful feed read", e);
        } catch (IllegalStateException e) {
            throw new ParseException("unable to update sync state after successful feed read", e);
        }
    }

    /**
     * Queries the last server sync state from the provider and then uses
     * that state to read new data from the server and commit that data to the
     * provider. Uses multiple threads, one to fetch and parse the feed, one
     * to read the matching local entities, and then this thread to apply the
     * results to the provider.
     *
     * @param account the account of the feed being synced
     * @param provider used to read the SyncState from and write the contacts to
     * @param authToken the auth token used when querying the server
     * @param syncResult the sync result to update if anything bad happens
     * @param syncState sync state we are going to use.
     * @param handler the handler to use when applying the entries and feed-level elements.
     * @param membershipFilter The set of groups to be downloaded. If null, then everything is
     * downloaded.
     * @param trafficStatsTag the tag bits added for network traffic statistics
     */
    private void getServerDiffs(Account account, ContentProviderClient provider, String authToken,
            SyncResult syncResult, GDataSyncState syncState, EntryAndEntityHandler handler,
            Set<String> membershipFilter, int trafficStatsTag) throws AuthenticationException {
        if (isCanceled()) return;

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "starting getServerDiffs for account " + account);
        }
        // Both queues hold at most 50 items, so the fetcher and reader block whenever this thread
        // falls behind.
        final LinkedBlockingQueue<Pair<Integer, Entry>> parsedEntries =
                new LinkedBlockingQueue<Pair<Integer, Entry>>(50);
        final BlockingQueue<EntryEntityItem> rpcEntities =
                new LinkedBlockingQueue<EntryEntityItem>(50);

        GDataFeedFetcher gdataFeedFetcher = null;
        EntityReader entityReader = null;
        int numEntries = 0;
        boolean success = false;

        final long startTime = SystemClock.uptimeMillis();
        // The feed URI comes from the stored state, not from the URLs built in innerPerformSync,
        // which getOrCreateGDataSyncState has already written there.
        final FeedState feedState = GDataSyncState.getFeedState(syncState, handler);
        final String feedUri = feedState.getFeedUri();
        final int oldTrafficTag = TrafficStats.getThreadStatsTag();
        final int trafficTag = oldTrafficTag | trafficStatsTag;
        TrafficStats.setThreadStatsTag(trafficTag);
        try {
            // Marking runs only for a full sync that is not resuming: with no updated time but a
            // saved index, an interrupted full sync left its marks in place, and marking again
            // would tag rows already downloaded, which a resumed read would skip and the final
            // delete would then remove.
            if (!feedState.hasFeedUpdatedTime()) {
                if (!feedState.hasIndexOfLastFetched()) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "no last updated time present for feed "
                              + feedUri + ", preparing for full sync");
                    }
                    // Prepare local data for full sync by marking all entities that have a
                    // source id, so that the ones not found on the server can be deleted later.
                    updateProviderForInitialSync(account, provider, handler);
                }
            }
            // Gservices can override the fetcher's batch size; 500 when unset.
            int bufferSize = Gservices.getInt(
                getContext().getContentResolver(),
                "google_contacts_sync_num_events_per_batch",
                500 /* a reasonable default */);

            gdataFeedFetcher = new ContactsGDataFeedFetcher(mContactsClient,
                    handler.getEntryClass(), parsedEntries, sEntryEndMarker,
                    feedUri, authToken, feedState, bufferSize, trafficTag);
            // The fetcher fills parsedEntries and ends it with sEntryEndMarker; the reader
            // consumes those, is given the "sourceid" column name, and fills rpcEntities ending
            // with sEntityEndMarker.
            new Thread(gdataFeedFetcher, "GDataFeedFetcher").start();
            entityReader = new EntityReader(
                    TAG, provider, account, parsedEntries,
                    sEntryEndMarker, rpcEntities, sEntityEndMarker,
                    handler, "sourceid");
            new Thread(entityReader, "EntityReader").start();
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "starting processing of fetched entries");
            }
            ArrayList<ContentProviderOperation> localFeedOps = Lists.newArrayList();
            final Uri rawContactUri = SyncAdapterUtils.addQueryParameters(RawContacts.CONTENT_URI,
                    account);
            final Uri dataUri = SyncAdapterUtils.addQueryParameters(Data.CONTENT_URI, account);
            final Uri groupUri = SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account);
            HashSet<String> dirtyContacts = Sets.newHashSet();
            int opsSinceYield = 0;
            while (true) {
                if (isCanceled()) {
                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "getServerDiffs: noticed a cancel during feed " + feedUri
                                + ", bailing out");
                    }
                    return;
                }
                // take blocks until the reader delivers an item; the end marker is recognized by
                // identity, not equality.
                EntryEntityItem item = rpcEntities.take();
                if (item == sEntityEndMarker) {
                    break;
                }
                final Entry entry = item.entry;
                final Entity entity = item.entity;
                final int index = item.entryIndex;
                if (Log.isLoggable(TAG, Log.VERBOSE)
                        || Log.isLoggable("ContactsSyncAdapterFine", Log.VERBOSE)) {
                    Log.d(TAG, "calling applyEntryToEntity for " + entry.getId());
                }

                // localOpIndex and the copy of dirtyContacts let a failing entry be rolled back:
                // its queued operations are removed and the set restored, while earlier entries'
                // operations stay queued.
                int localOpIndex = localFeedOps.size();
                // Copy of the dirty contacts, restored if the entry fails.
                final HashSet<String> dirtyContactsBefore = Sets.newHashSet(dirtyContacts);
                try {
                    // A local entity with the entry's etag is already up to date.
                    boolean upToDate = entity != null &&
                            TextUtils.equals(entry.getETag(),
                                    entity.getEntityValues().getAsString(handler.getEtagColumnName()));

                    // A marked entity carries the magic value instead of the server's etag, so
                    // during a full sync it is never treated as up to date and the entry is
                    // applied to it.
                    if (!upToDate) {
                        handler.applyEntryToEntity(localFeedOps, account, provider, membershipFilter,
                                entry, entity, false, syncResult,
                                rawContactUri, dataUri, groupUri, dirtyContacts);
                    }
                } catch (NullPointerException | IllegalArgumentException e) {
                    skipEntry(localFeedOps, localOpIndex, e);
                    // The position is not advanced for a skipped entry, and nothing is counted for
                    // it.
                    dirtyContacts = dirtyContactsBefore;
                    continue;
                }

                // The position is recorded even for up-to-date entries, and the sync-state
                // operation added next in the same batch saves it with the entry's changes, so an
                // interrupted read can resume from here.
                feedState.setIdOfLastFetched(entry.getId());
                feedState.setIndexOfLastFetched(index);
                if (Log.isLoggable(TAG, Log.VERBOSE)
                        || Log.isLoggable("ContactsSyncAdapterP", Log.VERBOSE)) {
                    Log.d(TAG, "index " + index + " of " + gdataFeedFetcher.getFeed().getTotalResults() + ", " + entry.getId());
                }

                final int maxFeedOperationCount = 20;
                localFeedOps.add(syncState.newUpdateOperation());
                numEntries++;
                opsSinceYield++;
                syncResult.stats.numEntries++;

                // The batch is applied every 20 entries or once 500 operations are queued,
                // whichever comes first; 20 small entries trigger it at opsSinceYield 20, while a
                // few large contacts may reach 500 operations sooner.
                if (opsSinceYield >= maxFeedOperationCount || localFeedOps.size() >= 500) {
                    applyOperations(localFeedOps, provider, account);
                    if (Log.isLoggable(TAG, Log.VERBOSE)
                            || Log.isLoggable("ContactsSyncAdapterP", Log.VERBOSE)) {
                        Log.d(TAG, "applied " + numEntries + " records in " +
                                (SystemClock.uptimeMillis() - startTime) + " ms from feed "
                                + feedUri);
                    }
                    opsSinceYield = 0;
                }
            }

            // Remaining operations are flushed before the fetch outcome is checked, so entries
            // received before a failure are kept.
            applyOperations(localFeedOps, provider, account);

            // A partial-sync refusal resets the feed so the next sync does a full read, and a
            // failed resumption only drops the saved position; both, like a connection failure,
            // are reported as IO errors.
            if (gdataFeedFetcher.isPartialSyncUnavailable()) {
                resetSyncStateForFeed(provider, syncState, handler);
                throw new IOException("partial sync unavailable for " + feedUri);
            } else if (gdataFeedFetcher.isConnectionFailed()) {
                throw new IOException("connection failed during feed read of " + feedUri);
            } else if (gdataFeedFetcher.resumptionFailed()) {
                // the resume failed, so reset the position in the feed state
                // and update the local provider
                feedState.clearIdOfLastFetched();
                feedState.clearIndexOfLastFetched();
                syncState.updateInProvider(provider);
                throw new IOException("resumption failed during feed read of " + feedUri);
            }

            // Only a fetch free of every failure above and below reaches the commit of the new
            // updated time.
            if (gdataFeedFetcher.isUnparsableFeed()) {
                throw new ParseException("unparsable feed " + feedUri);
            } else if (gdataFeedFetcher.isResourceUnavailable()) {
                throw new ResourceUnavailableException(gdataFeedFetcher.getRetryAfter());
            } else if (gdataFeedFetcher.isAuthenticationFailed()) {
                // AuthenticationException is not caught below and leaves the method after the
                // finally runs.
                throw new AuthenticationException();
            }
            final String feedUpdatedTimeStr = gdataFeedFetcher.getFeed().getLastUpdated();
            // A failure here leaves the previous updated time in place, so the next sync reads the
            // feed again from that point.
            updateSyncStateAfterFeedRead(account, provider, syncState, handler, feedUpdatedTimeStr);
            success = true;
        } catch (ParseException e) {
            Log.d(TAG, "getServerDiffs failed", e);
            ++syncResult.stats.numParseExceptions;
        } catch (IOException e) {
            Log.d(TAG, "getServerDiffs failed due to an IOException");
            ++syncResult.stats.numIoExceptions;
        } catch (ResourceUnavailableException e) {
            Log.d(TAG, "getServerDiffs failed due to a ResourceUnavailableException, "
                    + "retryAfter is " + e.getRetryAfter());
            ++syncResult.stats.numIoExceptions;
            syncResult.delayUntil = Math.max(syncResult.delayUntil, e.getRetryAfter());
        } catch (RemoteException e) {
            Log.d(TAG, "getServerDiffs failed", e);
            ++syncResult.stats.numIoExceptions;
        } catch (InterruptedException e) {
            // Interrupted while waiting for entities; keep the interrupt status so that
            // the sync is canceled.
            Log.d(TAG, "getServerDiffs interrupted, canceling the sync");
            Thread.currentThread().interrupt();
        } finally {
            // The traffic tag is restored and fetcher counters merged whether or not the read
            // succeeded.
            TrafficStats.incrementOperationCount(trafficTag, 1);
            TrafficStats.setThreadStatsTag(oldTrafficTag);
            final long elapsedMillis = (SystemClock.uptimeMillis() - startTime);
            if (success) {
                if (Log.isLoggable(TAG, Log.VERBOSE)
                        || Log.isLoggable("ContactsSyncAdapterP", Log.VERBOSE)) {
                    Log.d(TAG, "SUCCESS: processed " + numEntries + " records in " +
                            elapsedMillis + " ms from feed " + feedUri
                            + ", updated time is " + feedState.getFeedUpdatedTime());
                }
            } else {
                Log.d(TAG, "FAILURE: processed " + numEntries + " records in " +
                        elapsedMillis + " ms from feed " + feedUri
                        + ", updated time is " + feedState.getFeedUpdatedTime());
            }
            if (gdataFeedFetcher != null) {
                // Entries the fetcher could not parse are added to numParseExceptions even when
                // the read as a whole succeeded.
                syncResult.stats.numParseExceptions += gdataFeedFetcher.getNumUnparsableEntries();
                if (gdataFeedFetcher.isAuthenticationFailed()) {
                    syncResult.stats.numAuthExceptions += 1;
                }
                if (gdataFeedFetcher.isConnectionFailed()) {
                    Log.d(TAG, "getServerDiffs failed - no connection");
                    syncResult.stats.numIoExceptions += 1;
                }
                gdataFeedFetcher.close();
            }
            // Both workers are closed on every exit, including cancellation and early returns.
            if (entityReader != null) entityReader.close();
        }
    }

    /**
     * Truncates the list back to initialOpCount, dropping only the failed entry's operations; a
     * list of 35 with initialOpCount 30 loses its last 5.
     */
    private void skipEntry(ArrayList<ContentProviderOperation> operations, int initialOpCount,
            Throwable e) {
        Log.e(TAG, "Entry failed, skipping ", e);
        while (operations.size() > initialOpCount) {
            operations.remove(operations.size() - 1);
        }
    }

    /**
     * Applies the queued operations and always empties the list, so on failure they are dropped,
     * not retried. RemoteException and OperationApplicationException become IOException and
     * IllegalStateException becomes ParseException, which getServerDiffs counts as IO and parse
     * errors respectively.
     */
    private void applyOperations(ArrayList<ContentProviderOperation> operations,
            ContentProviderClient provider, final Account account) throws IOException,
            ParseException {
        try {
            if (!operations.isEmpty()) {
                ContentProviderResult[] results = provider.applyBatch(operations);
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "batch applied successfully, " + results.length +
                            " results");
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG, "error applying batch, an unknown number of yield points succeeded", e);
            throw new IOException("error while applying batch");
        } catch (IllegalStateException e) {
            Log.d(TAG, "error applying batch, an unknown number of yield points succeeded", e);
            throw new ParseException("error while applying batch");
        } catch (OperationApplicationException e) {
            Log.d(TAG, "error applying batch, " + e.getNumSuccessfulYieldPoints()
                    + " yield points succeeded", e);
            throw new IOException("error while applying batch");
        } finally {
            operations.clear();
        }
    }

    /**
     * Adds an insert of newValues tied to a raw contact either by a known id or by a back
     * reference to the result of the operation at backreferenceIndex in the same batch;
     * yieldAllowed marks a point where the provider may yield between operations.
     */
    static void addInsertOperation(ArrayList<ContentProviderOperation> operationList, Uri entityUri,
            ContentValues newValues, Long rawContactId,
            Integer backreferenceIndex, boolean yieldAllowed) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(entityUri).withValues(newValues);
        if (rawContactId != null) builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
        if (backreferenceIndex != null) builder.withValueBackReference(Data.RAW_CONTACT_ID,
                backreferenceIndex);
        builder.withYieldAllowed(yieldAllowed);
        operationList.add(builder.build());
    }

    static void addUpdateOperation(ArrayList<ContentProviderOperation> operationList, Uri entityUri,
            ContentValues newValues, Long rawContactId, Integer backreferenceIndex,
            boolean yieldAllowed) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(entityUri).withValues(newValues);
        // With a rawContactId the update is limited to that _id.
        if (rawContactId != null) {
            builder.withSelection(RawContacts._ID + "=" + rawContactId, null);
        }
        if (backreferenceIndex != null) {
            // The null argument is a placeholder at position 0 that the back reference fills at
            // apply time from the earlier operation's result; if both arguments were given, this
            // selection replaces the one above.
            builder.withSelection(RawContacts._ID + "=?", new String[]{null});
            builder.withSelectionBackReference(0, backreferenceIndex);
        }
        builder.withYieldAllowed(yieldAllowed);
        operationList.add(builder.build());
    }

    static void addDeleteOperation(ArrayList<ContentProviderOperation> operationList,
            Uri entityUri, long id, boolean yieldAllowed) {
        // Deletes a single row by appending id to the URI.
        operationList.add(ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(entityUri, id)).withYieldAllowed(yieldAllowed)
                        .build());
    }

    /**
     * Mutable description of one server request: doServerOperation may replace entry and change
     * type after a failure, and sendEntityToServer acts on the result. url is the feed URL for
     * inserts and the entry's edit URL for updates and deletes; etag is set only for deletes.
     */
    public static class Operation {
        private String url;
        private Entry entry;
        private String etag;
        private int type; // INSERT, UPDATE, or DELETE

        private Operation(int type) {
            this.type = type;
        }

        /**
         * These constants are private but reachable from the enclosing adapter, which switches on
         * them.
         */
        private static final int INSERT = 1;
        private static final int UPDATE = 2;
        private static final int DELETE = 3;

        public static Operation newInsert(String url, Entry entry) {
            Operation op = new Operation(INSERT);
            op.url = url;
            op.entry = entry;
            return op;
        }

        public int getType() {
            return type;
        }

        public static Operation newUpdate(Entry entry) {
            Operation op = new Operation(UPDATE);
            op.entry = entry;
            op.url = entry.getEditUri();
            return op;
        }

        public static Operation newDelete(String editUrl, String etag) {
            Operation op = new Operation(DELETE);
            op.url = editUrl;
            op.entry = null;
            op.etag = etag;
            return op;
        }
    }

    /**
     * Writes the event-log record for this sync with the byte count, the elapsed time and the
     * compact statistics string.
     */
    @Override
    protected void onLogSyncDetails(long transferredBytes, long elapsedTime, SyncResult syncResult) {
        final StringBuffer value = new StringBuffer();
        getStatsString(value, syncResult);
        EventLog.writeEvent(
                203001,
                ContactsContract.AUTHORITY, transferredBytes, elapsedTime, value.toString());
    }

    /**
     * Appends a compact summary of the sync statistics to value.
     *
     * @param value the buffer to append to
     * @param syncResult the result of the sync
     */
    protected void getStatsString(StringBuffer value, SyncResult syncResult) {
        // Each counter is appended with a one-letter prefix only when positive: 3 updates, 1
        // delete, 10 entries and 2 photo uploads give "u3d1n10p2", followed by the SyncResult
        // debug string. Photo counts come from this instance's fields, reset at the start of each
        // sync.
        if (syncResult.stats.numUpdates > 0) {
            value.append("u");
            value.append(syncResult.stats.numUpdates);
        }
        if (syncResult.stats.numInserts > 0) {
            value.append("i");
            value.append(syncResult.stats.numInserts);
        }
        if (syncResult.stats.numDeletes > 0) {
            value.append("d");
            value.append(syncResult.stats.numDeletes);
        }
        if (syncResult.stats.numEntries > 0) {
            value.append("n");
            value.append(syncResult.stats.numEntries);
        }
        if (mPhotoUploads > 0) {
            value.append("p");
            value.append(mPhotoUploads);
        }
        if (mPhotoDownloads > 0) {
            value.append("P");
            value.append(mPhotoDownloads);
        }
        value.append(syncResult.toDebugString());
    }

    /**
     * Runs the feed fetcher on its own thread; traffic tags are per thread, so the tag is set
     * again here rather than inherited from the sync thread.
     */
    static class ContactsGDataFeedFetcher extends GDataFeedFetcher {
        private final int trafficTag;
        protected ContactsGDataFeedFetcher(GDataServiceClient contactsClient, Class entryClass,
                BlockingQueue<Pair<Integer, Entry>> parsedEntries, Pair<Integer, Entry> entryEndMarker,
                String feedUri, String authToken, FeedState feedState, int bufferSize, int trafficTag) {
            super("ContactsSyncAdapter", contactsClient, entryClass, parsedEntries,
                    entryEndMarker, feedUri, authToken, feedState, bufferSize);
            this.trafficTag = trafficTag;
        }

        @Override
        public void run() {
            // The download tag plus bit 4 is applied to this fetcher thread for the whole feed
            // read.
            TrafficStats.setThreadStatsTag(trafficTag | 4);
            super.run();
            // One operation is counted after the fetch returns normally.
            TrafficStats.incrementOperationCount(trafficTag | 4, 1);
        }
    }
}
