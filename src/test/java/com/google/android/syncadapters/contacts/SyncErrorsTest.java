/*
 * Makes the server answer with HTTP errors, a refused token or a malformed entry during a sync,
 * and checks the local result and the counters in the SyncResult. setUp imports the sample and
 * runs a first full sync, so every test starts from synced rows with stored etags and sync state.
 * The helpers edit a data row locally or rewrite an entry's text on the server, and requestsSince
 * cuts the request log down to what came after a given point.
 */
package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sync error paths: what the server answers with reaches the handling the code has for it. */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorsTest {
  private SyncHost host;

  @Before
  public void setUp() throws Exception {
    host = new SyncHost();
    host.importSample();
    host.sync();
  }

  @After
  public void tearDown() {
    host.close();
  }

  /**
   * Goes through the plain Data URI, without the sync-adapter parameter, so the change counts as a
   * local edit that the next sync uploads.
   */
  private void editLocally(String sourceId, String mimetype, String value) {
    ContentValues values = new ContentValues();
    values.put("data1", value);
    host.resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI,
        host.data(sourceId, mimetype).getAsLong("_id")), values, null, null);
  }

  /**
   * A plain text replacement: from must occur in the stored entry exactly as written, or the entry
   * is put back unchanged.
   */
  private void editOnServer(String sourceId, String from, String to) {
    String entry = host.server.entries(host.account.name, "contacts").get(sourceId);
    host.server.putEntry(host.account.name, "contacts", entry.replace(from, to));
  }

  /**
   * index is a request count taken before the sync of interest.
   */
  private List<String> requestsSince(int index) {
    List<String> all = host.server.requests();
    return all.subList(index, all.size());
  }

  @Test
  public void staleEtagOnUploadEndsWithTheServerVersion() throws Exception {
    // Changing the server's copy gives it a newer etag than the one stored at the first sync.
    editOnServer("grace", "+1 202 555 0143", "+1 202 555 0199");
    editLocally("grace", "vnd.android.cursor.item/email_v2", "grace@navy.example.mil");

    // An upload-only sync sends the edit with the etag of the first sync: the server answers 412.
    host.sync(SyncHost.extras("upload", true));

    // The local email edit is lost, the server's phone number wins, and the raw contact is no
    // longer dirty.
    assertEquals("grace@example.mil",
        host.data("grace", "vnd.android.cursor.item/email_v2").get("data1"));
    assertEquals("+1 202 555 0199",
        host.data("grace", "vnd.android.cursor.item/phone_v2").get("data1"));
    assertEquals(0, (int) host.rawContact("grace").getAsInteger(RawContacts.DIRTY));
  }

  @Test
  public void badRequestForbiddenAndNotFoundOnUploadFollowTheirBranches() throws Exception {
    editLocally("grace", "vnd.android.cursor.item/email_v2", "grace@navy.example.mil");
    editLocally("alan", "vnd.android.cursor.item/phone_v2", "+44 161 496 0001");
    long added = host.insertContact("Edsger Dijkstra", null);
    // Each failNext answers the next matching method and path once: 400 and 404 for the two
    // updates, 403 for the new contact's insert.
    host.server.failNext("PUT", "/base/grace", 400, null);
    host.server.failNext("PUT", "/base/alan", 404, null);
    host.server.failNext("POST", "/m8/feeds/contacts/", 403, null);

    host.sync();

    // 400 on an update: the server's entry is fetched again and replaces the local edit.
    assertEquals("grace@example.mil",
        host.data("grace", "vnd.android.cursor.item/email_v2").get("data1"));
    // 404 on an update: the contact is gone from the server, so it goes locally too.
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "sourceid='alan'").size());
    // 403 on an insert: the insert is dropped.
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "_id=" + added).size());
    // The dropped insert never reached the server's entries either.
    assertFalse(host.server.entries(host.account.name, "contacts").toString()
        .contains("Edsger"));
  }

  @Test
  public void refusedTokenIsInvalidatedAndCounted() throws Exception {
    // Stores a token the server refuses; the sync must count an auth exception and leave no token
    // of type "cp" in the account manager.
    AccountManager.get(host.app).setAuthToken(host.account, "cp", "stale-token");

    SyncResult result = host.sync();

    assertTrue(result.stats.numAuthExceptions > 0);
    assertNull(AccountManager.get(host.app).peekAuthToken(host.account, "cp"));
  }

  @Test
  public void serviceUnavailableSetsDelayUntil() throws Exception {
    // The group feed GET answers 503 carrying 120; delayUntil is in seconds, like now, and must
    // fall between 120 and 180 seconds after the start.
    host.server.failNext("GET", "/m8/feeds/groups/", 503, 120);
    long now = System.currentTimeMillis() / 1000;

    SyncResult result = host.sync();

    assertEquals(1, result.stats.numIoExceptions);
    assertTrue(result.delayUntil >= now + 120 && result.delayUntil <= now + 180);
  }

  @Test
  public void goneFeedIsResetSoTheNextSyncIsFull() throws Exception {
    // Purging the tombstones makes the incremental request fail, which is counted as one I/O
    // error; the next sync then reads the group feed without updated-min.
    host.server.purgeTombstones(host.account.name);

    SyncResult result = host.sync();
    int before = host.server.requests().size();
    host.sync();

    assertEquals(1, result.stats.numIoExceptions);
    String groupFeed = requestsSince(before).stream()
        .filter(r -> r.startsWith("GET /m8/feeds/groups/")).findFirst().get();
    assertFalse(groupFeed, groupFeed.contains("updated-min"));
  }

  @Test
  public void unparsableEntryIsSkippedAndCountedWhileTheRestApplies() throws Exception {
    // The entry's only detail is an email with an unknown rel; it is counted as one parse error
    // and not inserted, while the server-side phone change of another contact still applies in the
    // same sync.
    host.server.putEntry(host.account.name, "contacts", "<entry"
        + " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gd=\"http://schemas.google.com/g/2005\">"
        + "<id>http://www.google.com/m8/feeds/contacts/alice%40gmail.com/base/bad</id>"
        + "<gd:email rel=\"http://schemas.google.com/g/2005#nowhere\" address=\"x@example.org\"/>"
        + "</entry>");
    editOnServer("grace", "+1 202 555 0143", "+1 202 555 0199");

    SyncResult result = host.sync();

    assertEquals(1, result.stats.numParseExceptions);
    assertEquals(0, host.rows(RawContacts.CONTENT_URI, "sourceid='bad'").size());
    assertEquals("+1 202 555 0199",
        host.data("grace", "vnd.android.cursor.item/phone_v2").get("data1"));
  }

  @Test
  public void shortPageEndsTheFeedWhenTheTotalRunsAhead() throws Exception {
    // The feed claims 5 more results than it returns, so the page comes back short of the stated
    // total.
    host.server.extraTotalResults = 5;
    editOnServer("grace", "+1 202 555 0143", "+1 202 555 0199");
    int before = host.server.requests().size();

    // Started directly with a 20-second wait, so a sync that kept asking for pages fails the test
    // instead of hanging it; only one contacts feed GET may be sent.
    SyncHost.Sync sync = host.start(host.bind(), host.account, new Bundle());

    assertTrue("sync did not finish", sync.finished.await(20, TimeUnit.SECONDS));
    assertEquals(1, requestsSince(before).stream()
        .filter(r -> r.startsWith("GET /m8/feeds/contacts/")).count());
    assertEquals("+1 202 555 0199",
        host.data("grace", "vnd.android.cursor.item/phone_v2").get("data1"));
  }
}
