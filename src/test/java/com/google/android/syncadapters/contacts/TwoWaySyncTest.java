package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two-way sync, started through the sync adapter binder as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class TwoWaySyncTest {
  private SyncHost host;

  @Before
  public void setUp() throws Exception {
    // The constructor resets the app's static adapter singletons, grants the contacts permissions,
    // starts the server and adds the account and its token, so every test begins as a fresh
    // process would.
    host = new SyncHost();
    // The feed must be on the server before the first sync, because that sync is what downloads
    // it.
    host.importSample();
  }

  @After
  public void tearDown() {
    // Stops the server and clears the gdata_server_origin and google_contacts_sync* system
    // properties, so the next test does not see them.
    host.close();
  }

  @Test
  public void firstSyncDownloadsGroupsContactsMembershipsAndPhotos() throws Exception {
    byte[] photo = SyncHost.png(40, 0xff0000);
    host.server.setPhoto(host.account.name, "ada", photo, null);

    SyncResult result = host.sync();

    assertEquals(3 + 2, result.stats.numInserts);
    ContentValues ada = host.rawContact("ada");
    assertEquals(0, (int) ada.getAsInteger(RawContacts.DIRTY));
    assertNotNull(ada.getAsString(RawContacts.SYNC2));
    assertEquals("Ada Lovelace", host.data("ada", "vnd.android.cursor.item/name").get("data1"));
    assertEquals("Countess", host.data("ada", "vnd.android.cursor.item/nickname").get("data1"));
    assertEquals("ada@example.org",
        host.data("ada", "vnd.android.cursor.item/email_v2").get("data1"));
    // The phone's valid link is kept in E.164 form.
    assertEquals("+442079460958",
        host.data("ada", "vnd.android.cursor.item/phone_v2").get("data4"));
    assertEquals("bells", host.data("ada",
        "vnd.com.google.cursor.item/contact_extended_property").get("data2"));
    assertEquals(2, host.rows(Data.CONTENT_URI, "raw_contact_id=? AND mimetype=?",
        ada.getAsString("_id"), "vnd.android.cursor.item/group_membership").size());
    assertEquals("friends",
        host.data("alan", "vnd.android.cursor.item/group_membership").get("group_sourceid"));
    assertEquals("People from the club",
        host.row(Groups.CONTENT_URI, "sourceid=?", "friends").get(Groups.NOTES));
    assertArrayEquals(photo,
        host.data("ada", "vnd.android.cursor.item/photo").getAsByteArray("data15"));
  }

  @Test
  public void localChangesReachTheServerAndComeBackClean() throws Exception {
    host.sync();
    // insertContact writes as a user, so the new raw contact starts with dirty=1 and no sourceid;
    // the sync must give it both.
    long newId = host.insertContact("Edsger Dijkstra", "edsger@example.nl");
    host.insertData(newId, "vnd.android.cursor.item/group_membership", "group_sourceid", "friends");
    ContentValues email = host.data("grace", "vnd.android.cursor.item/email_v2");
    ContentValues edit = new ContentValues();
    edit.put("data1", "grace@navy.example.mil");
    host.resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI, email.getAsLong("_id")),
        edit, null, null);
    // A user delete only sets deleted=1 and dirty=1, so the row stays until the adapter uploads
    // the delete and removes it as a sync adapter.
    host.resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
        host.rawContact("alan").getAsLong("_id")), null, null);
    byte[] photo = SyncHost.png(200, 0x00ff00);
    ContentValues photoRow = new ContentValues();
    photoRow.put("data15", photo);
    host.resolver.update(Data.CONTENT_URI, photoRow, "_id=?",
        new String[] {host.data("ada", "vnd.android.cursor.item/photo").getAsString("_id")});

    SyncResult result = host.sync();

    assertFalse(result.toDebugString(), result.hasSoftError());
    Map<String, String> contacts = host.server.entries(host.account.name, "contacts");
    assertFalse(contacts.containsKey("alan"));
    assertTrue(contacts.get("grace").contains("grace@navy.example.mil"));
    // The id is written into the selection, so row gets no arguments.
    ContentValues added = host.row(RawContacts.CONTENT_URI, "_id=" + newId);
    String uploaded = contacts.get(added.getAsString(RawContacts.SOURCE_ID));
    assertTrue(uploaded, uploaded.contains("Edsger Dijkstra")
        && uploaded.contains("groups/alice@gmail.com/base/friends"));
    // The local "Starred in Android" group went up as well.
    assertTrue(host.server.entries(host.account.name, "groups").toString()
        .contains("Starred in Android"));
    assertEquals(0, (int) added.getAsInteger(RawContacts.DIRTY));
    // Equal counts show that alan is gone on both sides and that the new contact exists on both
    // sides.
    assertEquals(contacts.size(), host.rows(RawContacts.CONTENT_URI, null).size());
    assertArrayEquals(photo, host.server.getPhoto(host.account.name, "ada"));
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "dirty!=0").size());
  }

  @Test
  public void laterSyncIsIncremental() throws Exception {
    host.sync();
    String grace = host.server.entries(host.account.name, "contacts").get("grace");
    host.server.putEntry(host.account.name, "contacts",
        grace.replace("+1 202 555 0143", "+1 202 555 0199").replace(">Hopper<", ">HOPPER<"));
    host.server.deleteEntry(host.account.name, "contacts", "alan");
    long adaVersion = host.rawContact("ada").getAsLong(RawContacts.VERSION);
    // Only requests made after this index belong to the second sync.
    int before = host.server.requests().size();

    host.sync();

    // get() throws if the second sync sent no contacts feed GET.
    String feedRequest = host.server.requests().stream().skip(before)
        .filter(r -> r.startsWith("GET /m8/feeds/contacts/")).findFirst().get();
    assertTrue(feedRequest, feedRequest.contains("updated-min=")
        && feedRequest.contains("showdeleted=true"));
    assertEquals("+1 202 555 0199",
        host.data("grace", "vnd.android.cursor.item/phone_v2").get("data1"));
    assertEquals("HOPPER", host.data("grace", "vnd.android.cursor.item/name").get("data3"));
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "sourceid='alan'").size());
    assertEquals(adaVersion, (long) host.rawContact("ada").getAsLong(RawContacts.VERSION));
  }

  @Test
  public void serverDeleteOfTheStarredGroupUnstarsItsMembers() throws Exception {
    host.sync();
    String starred = host.row(Groups.CONTENT_URI, "title='Starred in Android'")
        .getAsString(Groups.SOURCE_ID);
    long ada = host.rawContact("ada").getAsLong("_id");
    // A user write, so ada becomes dirty and gains a membership in the starred group.
    host.insertData(ada, "vnd.android.cursor.item/group_membership", "group_sourceid", starred);
    ContentValues star = new ContentValues();
    star.put(RawContacts.STARRED, 1);
    host.resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, ada), star,
        null, null);
    // Only the server loses the group; the local group and membership remain until the sync
    // applies the delete.
    host.server.deleteEntry(host.account.name, "groups", starred);

    host.sync();

    assertEquals(0, (int) host.rawContact("ada").getAsInteger(RawContacts.STARRED));
  }
}
