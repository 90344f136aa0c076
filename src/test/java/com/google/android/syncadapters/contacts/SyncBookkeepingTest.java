/*
 * Checks what a sync stores beside the contacts: the sync state, the backup id of raw contacts,
 * the special groups, the feed subscriptions and the event log line each sync ends with. Each test
 * starts from a fresh host with the sample feed imported. Most run one or two syncs, then read
 * provider rows, the server's request log or the event log.
 */
package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.EventLog;

import com.google.android.gsf.SubscribedFeeds;
import com.google.android.syncadapters.SyncAdapterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a sync keeps besides the contacts. */
@RunWith(RobolectricTestRunner.class)
public class SyncBookkeepingTest {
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

  @Test
  public void unreadableSyncStateStartsAFullSync() throws Exception {
    // The first sync writes a sync state, which is then overwritten with arbitrary bytes.
    host.sync();
    ContentValues garbage = new ContentValues();
    garbage.put(ContactsContract.SyncState.DATA, new byte[] {(byte) 0xfe, (byte) 0xed,
        (byte) 0xc1, 0x12, 0x1a, 0x7f, 0x08});
    host.resolver.update(ContactsContract.SyncState.CONTENT_URI, garbage, null, null);
    // Counting the requests so far limits the check to the second sync: none of its GETs carries
    // updated-min, so each feed is read in full.
    int before = host.server.requests().size();

    host.sync();

    List<String> requests = host.server.requests();
    assertTrue(requests.subList(before, requests.size()).stream()
        .filter(r -> r.startsWith("GET")).noneMatch(r -> r.contains("updated-min")));
  }

  @Test
  public void backupIdIsFilledOnce() throws Exception {
    // Both rows are inserted with the sync-adapter parameters for the second account.
    Account bob = host.addAccount("bob@gmail.com");
    Uri bobContacts = SyncAdapterUtils.addQueryParameters(RawContacts.CONTENT_URI, bob);
    ContentValues values = new ContentValues();
    values.put(RawContacts.SOURCE_ID, "b1");
    long first = ContentUris.parseId(host.resolver.insert(bobContacts, values));

    host.sync();
    values.put(RawContacts.SOURCE_ID, "b2");
    long second = ContentUris.parseId(host.resolver.insert(bobContacts, values));
    host.sync();

    // The row present at the first sync gets its source id as backup_id; the row added later still
    // has none after the second sync.
    assertEquals("b1", host.row(RawContacts.CONTENT_URI, "_id=" + first).get("backup_id"));
    assertNull(host.row(RawContacts.CONTENT_URI, "_id=" + second).get("backup_id"));
  }

  @Test
  public void specialGroupsAndFeedSubscriptionsAreKept() throws Exception {
    // A single sync creates both special groups for each account, including the one that has no
    // server data.
    Account bob = host.addAccount("bob@gmail.com");

    host.sync();

    for (Account account : new Account[] {host.account, bob}) {
      for (String title : new String[] {"My Contacts", "Starred in Android"}) {
        assertFalse(account + " " + title, host.rows(Groups.CONTENT_URI,
            "account_name=? AND title=?", account.name, title).isEmpty());
      }
    }
    // The subscriptions must be exactly these two: the group feed, and the contacts feed with
    // "?sz=720" appended.
    assertEquals(new HashSet<>(Arrays.asList(
        new GroupHandler().getFeedForAccount(host.account),
        new ContactHandler().getFeedForAccount(host.account) + "?sz=720")),
        SubscribedFeeds.getSubscribedFeeds(host.account, SyncHost.AUTHORITY));
  }

  @Test
  public void syncEndsWithItsEventLogLine() throws Exception {
    // The first sync brings in a server photo; then a local photo edit on another contact precedes
    // the second sync, so the two syncs do different work.
    host.server.setPhoto(host.account.name, "ada", SyncHost.png(40, 0xff0000), null);
    host.sync();
    ContentValues photo = new ContentValues();
    photo.put("data15", SyncHost.png(60, 0x0000ff));
    host.resolver.update(ContactsContract.Data.CONTENT_URI, photo, "_id=?", new String[] {
        host.data("grace", "vnd.android.cursor.item/photo").getAsString("_id")});
    host.sync();

    List<EventLog.Event> events = new ArrayList<>();
    // One event per sync: field 0 is the authority and field 3 a summary string whose prefix
    // differs between the two syncs.
    EventLog.readEvents(new int[] {203001}, events);
    assertEquals(2, events.size());
    Object[] first = (Object[]) events.get(0).getData();
    Object[] second = (Object[]) events.get(1).getData();
    assertEquals(SyncHost.AUTHORITY, first[0]);
    assertTrue((String) first[3], ((String) first[3]).startsWith("u2i5n5P1"));
    assertTrue((String) second[3], ((String) second[3]).startsWith("u1n3p1"));
  }
}
