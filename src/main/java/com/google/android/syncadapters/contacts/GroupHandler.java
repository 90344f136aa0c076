/*
 * Translates between server contact-group entries and local contacts-provider group rows for a
 * sync engine. Inbound, applyEntryToEntity turns one server entry into queued provider operations:
 * a delete, an assert-guarded insert or a version-checked update, optionally followed by clearing
 * the dirty flag. It also stars or unstars, in bulk, the raw contacts belonging to the group
 * titled "Starred in Android". Outbound, convertEntityToEntry builds an entry from a local row
 * and, in strict mode, rejects system groups and empty groups. StarredCache keeps a static
 * per-account record of the local starred group, which applyEntryToEntity invalidates whenever
 * either side names that group.
 */
package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.syncadapters.EntryAndEntityHandler;
import com.google.android.syncadapters.SyncAdapterUtils;
import com.google.wireless.gdata2.contacts.data.GroupEntry;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.parser.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Maps between Google Contacts group entries and Android group rows.
 */
class GroupHandler implements EntryAndEntityHandler {
    private static final String TAG = "ContactsSyncAdapter";
    /**
     * System group id whose group is made visible when it is first inserted or first receives a
     * title locally.
     */
    public static final String SYSTEM_GROUP_MY_CONTACTS = "Contacts";
    /**
     * Title that marks the group whose membership drives the STARRED flag of raw contacts; it is
     * compared against both the server title and the local title.
     */
    public static final String GROUP_ANDROID_STARRED = "Starred in Android";

    GroupHandler() {
    }

    @Override
    public String getSourceIdColumnName() {
        return Groups.SOURCE_ID;
    }

    @Override
    public String getDirtyColumnName() {
        return Groups.DIRTY;
    }

    @Override
    public String getDeletedColumnName() {
        return Groups.DELETED;
    }

    @Override
    public String getEditUriColumnName() {
        return EDIT_URI_COLUMN;
    }

    @Override
    public String getEtagColumnName() {
        return ETAG_COLUMN;
    }

    /**
     * Version column that the optimistic-concurrency asserts in applyEntryToEntity and
     * StarredCache check against.
     */
    public String getVersionColumnName() {
        return Groups.VERSION;
    }

    public String getType() {
        return "groups";
    }

    @Override
    public String idToSourceId(String id) {
        // Keeps the text after the last slash, e.g. ".../groups/x/base/6" gives "6"; with no slash
        // lastIndexOf returns -1, so the whole id is returned.
        return id.substring(id.lastIndexOf('/') + 1);
    }

    @Override
    public Class getEntryClass() {
        return GroupEntry.class;
    }

    @Override
    public String getFeedForAccount(Account account) {
        // Built from the account name, then passed through rewriteUrlForAccount, whose result is
        // what gets returned.
        String feedUrl =
                "http://www.google.com/m8/feeds/groups/" + account.name + "/base2_property-android" +
                        "?v=3.0";
        return SyncAdapterUtils.rewriteUrlForAccount(account, feedUrl);
    }

    public static String getCanonicalGroupSourceId(Account account, String sourceId) {
        // Rebuilds a full server id from a stored source id under the base projection; e.g. source
        // id "6" gives ".../groups/<account name>/base/6", whose last segment is again "6".
        return "http://www.google.com/m8/feeds/groups/" + account.name + "/base/" + sourceId;
    }

    @Override
    public Uri getEntityUri(Account account) {
        return SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account);
    }

    @Override
    public EntityIterator newEntityIterator(ContentProviderClient provider, Account account,
            Long index, String where, String[] selectionArgs) throws RemoteException {
        // The where clause and its arguments go straight to the provider query, with all columns
        // and no sort order.
        return Groups.newEntityIterator(
                provider.query(getEntityUri(account), null, where, selectionArgs, null));
    }

    /**
     * Applies a server group entry to the local group entity.
     */
    @Override
    public void applyEntryToEntity(ArrayList<ContentProviderOperation> ops, Account account,
            ContentProviderClient provider, Set<String> membershipFilter, Entry newEntry,
            Entity entity, boolean isSyncerInitiated, SyncResult syncResult,
            Uri rawContactUri, Uri dataUri, Uri groupUri, Object cookie) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "============= applyEntryToEntity =============");
            Log.v(TAG, "entry is " + newEntry);
            Log.v(TAG, "entity is " + entity);
        }
        GroupEntry groupEntry = (GroupEntry) newEntry;
        // A null entry counts as a deletion, so every later read of groupEntry sits in the
        // non-deleted branch.
        final boolean deleted = groupEntry == null || groupEntry.isDeleted();
        // An insert happens only for a live server entry that has no local row.
        final boolean insert = !deleted && entity == null;
        final String serverGroupTitle = groupEntry == null ? null : groupEntry.getTitle();
        // Starred status is detected on both sides; e.g. a server rename from "Starred in Android"
        // to "Friends" gives false here but true for the provider title.
        final boolean starredGroupInServer = GROUP_ANDROID_STARRED.equals(serverGroupTitle);
        final String providerTitle = entity == null ? null :
                entity.getEntityValues().getAsString(Groups.TITLE);
        final boolean starredGroupInProvider = GROUP_ANDROID_STARRED.equals(providerTitle);

        if (starredGroupInServer || starredGroupInProvider) {
            // Dropping the cached record forces the next getInstance call to query the provider
            // again instead of returning the stored source id and version.
            StarredCache.invalidate(account);
        }

        if (deleted) {
            if (entity != null) {
                // Members are unstarred in an operation queued ahead of the group delete, so it
                // runs before the group row is touched. A server tombstone has no title, so the
                // local title also names the starred group.
                if (starredGroupInServer || starredGroupInProvider) {
                    String groupId = entity.getEntityValues().getAsString(Groups.SOURCE_ID);
                    ops.add(buildStarredUpdate(rawContactUri, groupId, false));
                }
                ContactsSyncAdapter.addDeleteOperation(ops, groupUri,
                        entity.getEntityValues().getAsLong(Groups._ID), true);
            }
            // Counted even when there was no local row to delete.
            syncResult.stats.numDeletes++;
        } else {
            final ContentValues serverValues = newGroupValues(groupEntry);
            final String systemGroup = groupEntry.getSystemGroup();
            final boolean isMyContactsGroup = SYSTEM_GROUP_MY_CONTACTS.equals(systemGroup);
            final boolean firstUpdate = TextUtils.isEmpty(providerTitle);
            // GROUP_VISIBLE is set only on insert or when the local title is null or empty; later
            // updates omit the column, so a visibility value already stored locally is left as it
            // is.
            if (isMyContactsGroup && (insert || firstUpdate)) {
                serverValues.put(Groups.GROUP_VISIBLE, 1);
            }
            // Runs only when the two sides disagree: a server title that became "Starred in
            // Android" sets STARRED to 1 on members, and a local starred group renamed on the
            // server sets it to 0; either way it is queued before the group row is written.
            if (starredGroupInServer != starredGroupInProvider) {
                // Same last-segment value that newGroupValues stores as the group's SOURCE_ID.
                String groupId = ContactsUtils.lastItemFromUri(groupEntry.getId());
                ops.add(buildStarredUpdate(rawContactUri, groupId, starredGroupInServer));
            }
            final Long id;
            final Integer ref;
            if (insert) {
                // Asserts that no row with this source id exists yet, so a row created
                // concurrently makes the batch fail rather than produce a duplicate.
                ops.add(ContactsUtils.newEntityDoesNotExistAssert(groupUri, getSourceIdColumnName(),
                        serverValues.getAsString(Groups.SOURCE_ID)));
                // Taken before the insert is added, so it equals the insert's index; e.g. with two
                // earlier operations plus the assert, ops.size() is 3 and the insert lands at
                // index 3, which the dirty-clearing update below receives instead of an id.
                ref = ops.size();
                ContactsSyncAdapter.addInsertOperation(ops, groupUri, serverValues, null, null,
                        true);
                id = null;
                syncResult.stats.numInserts++;
            } else {
                final ContentValues entityValues = entity.getEntityValues();
                id = entityValues.getAsLong(Groups._ID);
                ref = null;
                // Unboxed directly, so the local row must carry a version; the assert makes the
                // batch fail if the row's version changed after the entity was read.
                final long version = entity.getEntityValues().getAsLong(Groups.VERSION);
                ops.add(ContactsUtils.newEntityVersionMatchesAssert(groupUri, id,
                        getVersionColumnName(), version));
                ContactsSyncAdapter.addUpdateOperation(ops, groupUri, serverValues, id, null, true);
                syncResult.stats.numUpdates++;
            }
            // For syncer-initiated changes, a second update on the same row, addressed by id or by
            // the insert's reference, sets DIRTY to 0; it passes false as its last argument where
            // the main write passes true.
            if (isSyncerInitiated) {
                ContentValues clearFlagValues = new ContentValues();
                clearFlagValues.put(Groups.DIRTY, 0);
                ContactsSyncAdapter.addUpdateOperation(ops, groupUri, clearFlagValues, id, ref,
                        false);
                syncResult.stats.numUpdates++;
            }
        }
    }

    // Selects raw contacts that are members of the group with the given source id
    final String CLAUSE_RAWCONTACTS_WITH_MEMBERSHIP =
            "_id IN (SELECT raw_contact_id FROM data JOIN mimetypes"
            + " ON (mimetypes.mimetype=? AND mimetypes._id=data.mimetype_id)"
            + " JOIN groups ON groups._id = data.data1"
            + " WHERE groups.sourceid=?)";

    private ContentProviderOperation buildStarredUpdate(Uri rawContactUri, String groupSourceId,
            boolean isStarred) {
        // One operation updates every raw contact that has a group-membership data row whose data1
        // points at a group with this source id; the two selection arguments fill the mimetype and
        // source-id placeholders in that order.
        return ContentProviderOperation.newUpdate(rawContactUri)
                .withValue(RawContacts.STARRED, isStarred ? 1 : 0)
                .withSelection(CLAUSE_RAWCONTACTS_WITH_MEMBERSHIP, new String[]{
                            GroupMembership.CONTENT_ITEM_TYPE, groupSourceId})
                .build();
    }

    /**
     * Converts a group entity into a GroupEntry.
     */
    @Override
    public Entry convertEntityToEntry(Entity entity, Account account,
            ContentProviderClient provider, boolean strict) throws ParseException {
        GroupEntry groupEntry = new GroupEntry();
        final ContentValues values = entity.getEntityValues();
        // The id is set only when a source id exists, so a group that has never been synced
        // produces an entry without one.
        if (values.getAsString(Groups.SOURCE_ID) != null) {
            groupEntry.setId(getCanonicalGroupSourceId(account, values.getAsString(
                    Groups.SOURCE_ID)));
        }
        groupEntry.setTitle(values.getAsString(Groups.TITLE));
        groupEntry.setContent(values.getAsString(Groups.NOTES));
        groupEntry.setSystemGroup(values.getAsString(Groups.SYSTEM_ID));
        groupEntry.setEditUri(values.getAsString(EDIT_URI_COLUMN));
        groupEntry.setETag(values.getAsString(ETAG_COLUMN));
        // Unboxed, so a row without a DELETED value throws; any non-zero value means deleted.
        groupEntry.setDeleted(values.getAsLong(Groups.DELETED) != 0);

        // Validate
        if (strict) {
            // In strict mode every system group is rejected, deleted or not.
            if (groupEntry.getSystemGroup() != null) {
                throw new ParseException("never update system groups");
            }
            // Reached only for non-system groups; a live group with neither title nor notes is
            // rejected, while a deleted one passes even when empty.
            if (!groupEntry.isDeleted()
                    && groupEntry.getTitle() == null
                    && groupEntry.getContent() == null
                    && groupEntry.getSystemGroup() == null) {
                throw new ParseException("empty group");
            }
        }
        return groupEntry;
    }

    /**
     * Create a group from an entry.
     */
    private static ContentValues newGroupValues(GroupEntry groupEntry) {
        ContentValues values = new ContentValues();
        // Stores only the last segment of the server id, matching what idToSourceId derives; SYNC3
        // below receives the entry's update date.
        values.put(Groups.SOURCE_ID, ContactsUtils.lastItemFromUri(groupEntry.getId()));
        values.put(Groups.SYSTEM_ID, groupEntry.getSystemGroup());
        values.put(Groups.TITLE, groupEntry.getTitle());
        values.put(Groups.NOTES, groupEntry.getContent());
        values.put(EDIT_URI_COLUMN, groupEntry.getEditUri());
        values.put(ETAG_COLUMN, groupEntry.getETag());
        values.put(Groups.SYNC3, groupEntry.getUpdateDate());
        return values;
    }

    /**
     * Edit URI and ETag live in the generic SYNC1 and SYNC2 columns, which both conversion
     * directions read and write.
     */
    static final String EDIT_URI_COLUMN = Groups.SYNC1;
    static final String ETAG_COLUMN = Groups.SYNC2;

    /**
     * This class is used to lookup the sourceId and version of the current Starred group. If
     * none exists then getInstance returns null.
     */
    public static class StarredCache {

        /**
         * Source id, version and row URI of the local starred group, captured when the record was
         * created and not refreshed afterwards.
         */
        private String mSourceId;
        private int mVersion;
        private Uri mUri;

        /**
         * Static map shared by every caller and keyed by account; an entry is stored only when a
         * starred group was found, so an account without one is queried on every call.
         */
        private static HashMap<Account, StarredCache> sInstances =
                new HashMap<Account, StarredCache>();

        private StarredCache() {
        }

        public static StarredCache getInstance(final Account account,
                final ContentProviderClient provider) {
            StarredCache instance = sInstances.get(account);
            if (instance == null) {
                Cursor c = null;
                try {
                    final Uri uriWithAccount =
                            SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, account);
                    // Only rows titled "Starred in Android" that carry a source id match, so
                    // groups never synced to the server are ignored.
                    c = provider.query(
                            uriWithAccount,
                            new String[]{Groups._ID, Groups.SOURCE_ID, Groups.VERSION},
                            Groups.TITLE + "=? AND " + Groups.SOURCE_ID + " IS NOT NULL",
                            new String[]{GROUP_ANDROID_STARRED}, null);
                    // When several rows match, the first one the cursor returns is used.
                    if (c.moveToFirst()) {
                        instance = new StarredCache();
                        final long groupId = c.getInt(0);
                        instance.mSourceId = c.getString(1);
                        instance.mVersion = c.getInt(2);
                        // Built from the plain Groups.CONTENT_URI, without the account query
                        // parameters used for the lookup.
                        instance.mUri = ContentUris.withAppendedId(Groups.CONTENT_URI,
                                groupId);
                        sInstances.put(account, instance);
                    }
                } catch (RemoteException e) {
                    // On a remote failure nothing is cached and null is returned, just as when no
                    // starred group exists.
                    Log.w(TAG, "Problem finding starred group: " + e.toString());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return instance;
        }

        public static void invalidate(final Account account) {
            sInstances.remove(account);
        }

        public boolean isStarredGroup(final String sourceId) {
            // The stored source id is never null because the query requires one, so a null
            // argument returns false.
            return TextUtils.equals(mSourceId, sourceId);
        }

        public String getSourceId() {
            return mSourceId;
        }

        public Uri getUri() {
            return mUri;
        }

        public ContentProviderOperation buildVersionAssert() {
            // Asserts that the group row still has the version read when the record was cached, so
            // a change since then makes the enclosing batch fail.
            return ContentProviderOperation.newAssertQuery(mUri)
                    .withValue(Groups.VERSION, mVersion).build();
        }
    }
}
