/*
 * Checks how the extras given with a sync change what it does: initialize, upload, the
 * too-many-deletions override, discarding local deletions, a single named feed, and the group
 * filter from settings. Each test starts with the sample feed imported on the server and nothing
 * synced, and builds its extras with SyncHost.extras.
 */
package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;

import com.google.android.syncadapters.SyncAdapterUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync extras, given with the same binder call. */
@RunWith(RobolectricTestRunner.class)
public class SyncExtrasTest {
  private SyncHost host;

  @Before
  public void setUp() throws Exception {
    host = new SyncHost();
    host.importSample();
  }

  @After
  public void tearDown() {
    host.close();
  }

  private List<String> requestsSince(int index) {
    List<String> all = host.server.requests();
    return all.subList(index, all.size());
  }

  /**
   * Deletes through the plain URI, without the sync-adapter parameter, so the row stays flagged as
   * deleted for the next sync to upload.
   */
  private void deleteLocally(String sourceId) {
    host.resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
        host.rawContact(sourceId).getAsLong("_id")), null, null);
  }

  @Test
  public void initializeOnlySetsSyncableAndAutomaticSync() throws Exception {
    // The second account's name is in another domain.
    Account youTube = host.addAccount("bob@youtube.com");

    host.sync(SyncHost.extras("initialize", true));
    host.sync(youTube, SyncHost.extras("initialize", true));

    // Initialize only sets the sync flags: syncable 1 and automatic sync for the host account, 0
    // and off for the other, with no server request.
    assertEquals(1, ContentResolver.getIsSyncable(host.account, SyncHost.AUTHORITY));
    assertTrue(ContentResolver.getSyncAutomatically(host.account, SyncHost.AUTHORITY));
    assertEquals(0, ContentResolver.getIsSyncable(youTube, SyncHost.AUTHORITY));
    assertFalse(ContentResolver.getSyncAutomatically(youTube, SyncHost.AUTHORITY));
    assertTrue(host.server.requests().isEmpty());
  }

  @Test
  public void uploadIsTwoWayUntilBothFeedsAreIncremental() throws Exception {
    // With no incremental state yet, the first upload sync still downloads all three samples.
    host.sync(SyncHost.extras("upload", true));
    assertEquals(3, host.rows(RawContacts.CONTENT_URI, null).size());

    int before = host.server.requests().size();
    host.insertContact("Edsger Dijkstra", null);
    host.sync(SyncHost.extras("upload", true));

    // Once both feeds are incremental, an upload sync only sends the new contact with POST and
    // makes no GET.
    assertTrue(requestsSince(before).stream().noneMatch(r -> r.startsWith("GET")));
    assertTrue(requestsSince(before).stream().anyMatch(r -> r.startsWith("POST")));
  }

  @Test
  public void tooManyDeletionsUploadNothingUnlessOverridden() throws Exception {
    // Six extra entries make nine on the server; the first sync downloads them all.
    for (int i = 0; i < 6; i++) {
      host.server.putEntry(host.account.name, "contacts", "<entry"
          + " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gd=\"http://schemas.google.com/g/2005\">"
          + "<id>x/n" + i + "</id><gd:name><gd:fullName>N" + i + "</gd:fullName></gd:name>"
          + "</entry>");
    }
    host.sync();
    for (int i = 0; i < 6; i++) {
      deleteLocally("n" + i);
    }

    // Deleting all six locally makes the next sync refuse with tooManyDeletions, leaving all nine
    // on the server.
    SyncResult refused = host.sync();
    assertTrue(refused.tooManyDeletions);
    assertEquals(9, host.server.entries(host.account.name, "contacts").size());

    // The override extra lets the six deletions through, leaving the three samples.
    host.sync(SyncHost.extras(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true));
    assertEquals(3, host.server.entries(host.account.name, "contacts").size());
  }

  @Test
  public void discardDeletionsBringsTheDeletedRowsBack() throws Exception {
    host.sync();
    deleteLocally("alan");

    // Discarding the local deletion brings the row back with deleted 0, and the server entry
    // stays.
    host.sync(SyncHost.extras(ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS, true));

    assertEquals(0, (int) host.rawContact("alan").getAsInteger(RawContacts.DELETED));
    assertTrue(host.server.entries(host.account.name, "contacts").containsKey("alan"));
  }

  @Test
  public void feedExtraDownloadsOnlyThatFeed() throws Exception {
    String groupFeed = new GroupHandler().getFeedForAccount(host.account);

    // Only the named group feed is read: its groups arrive, no raw contact is created and the
    // contacts feed is never requested.
    host.sync(SyncHost.extras("feed", groupFeed));

    assertEquals(1, host.rows(Groups.CONTENT_URI, "sourceid='friends'").size());
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, null).size());
    assertTrue(host.server.requests().stream().noneMatch(r -> r.contains("/feeds/contacts/")));
  }

  @Test
  public void groupFilterKeepsOnlyContactsOfSyncedGroups() throws Exception {
    // After a first sync, every group but friends stops syncing and the account's settings row
    // turns off syncing of contacts outside the groups.
    host.sync();
    ContentValues off = new ContentValues();
    off.put(Groups.SHOULD_SYNC, 0);
    host.resolver.update(SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, host.account),
        off, "sourceid!='friends'", null);
    ContentValues settings = new ContentValues();
    settings.put(Settings.ACCOUNT_NAME, host.account.name);
    settings.put(Settings.ACCOUNT_TYPE, host.account.type);
    settings.put(Settings.SHOULD_SYNC, 0);
    host.resolver.insert(Settings.CONTENT_URI, settings);

    host.sync();

    // The contacts request now names the friends group; a contact outside it is removed locally
    // and one inside it stays.
    assertTrue(host.server.requests().stream().anyMatch(r -> r.contains(
        "&group=http://www.google.com/m8/feeds/groups/alice@gmail.com/base/friends")));
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "sourceid='grace'").size());
    assertEquals(1, host.rows(RawContacts.CONTENT_URI, "sourceid='ada'").size());

    // A local delete still reaches the server while the filter is on.
    deleteLocally("alan");
    // The single local delete is counted and removed from the server.
    SyncResult result = host.sync();
    assertEquals(1, result.stats.numDeletes);
    assertFalse(host.server.entries(host.account.name, "contacts").containsKey("alan"));
  }
}
