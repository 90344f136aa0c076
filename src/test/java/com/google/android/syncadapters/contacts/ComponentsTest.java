/*
 * Drives the components Android starts outside a sync: the accounts-changed broadcast, the job
 * service it forwards to, and the high-res photo service. Each test builds a fresh SyncHost in
 * setUp and closes it in tearDown, so no rows, accounts or server requests carry over between
 * tests. A broadcast is delivered by idling the main looper. The tests then take the started
 * intent and hand it to runService themselves, so they decide when each service does its work.
 */
package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.google.android.syncadapters.SyncAdapterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The components Android starts besides the sync adapter. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
  private SyncHost host;

  @Before
  public void setUp() throws Exception {
    host = new SyncHost();
  }

  @After
  public void tearDown() {
    host.close();
  }

  /**
   * Robolectric queues broadcast delivery on the main looper, so without the idle no receiver
   * would run before the caller looks for a started service.
   */
  private void sendAccountsChanged() {
    host.app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void accountsChangedCreatesTheSpecialGroupsOfEveryAccount() throws Exception {
    Account bob = host.addAccount("bob@gmail.com");
    // A raw contact inserted with no account parameters has no account; the last assertion of the
    // test expects the service's work to give it the host's account.
    long orphan = ContentUris.parseId(host.resolver.insert(RawContacts.CONTENT_URI,
        new ContentValues()));
    // This group has the system id and server-style title that a sync leaves. It is inserted with
    // the sync-adapter parameters, so it belongs to host.account and is not marked dirty.
    ContentValues synced = new ContentValues();
    synced.put(Groups.SOURCE_ID, "6");
    synced.put(Groups.SYSTEM_ID, "Contacts");
    synced.put(Groups.TITLE, "System Group: My Contacts");
    host.resolver.insert(SyncAdapterUtils.addQueryParameters(Groups.CONTENT_URI, host.account),
        synced);

    sendAccountsChanged();
    // The first intent the broadcast started must target the job service, which shows that the
    // receiver forwards the work instead of doing it.
    Intent work = host.awaitStartedService();
    assertEquals(ContactsSyncAdapterJobIntentService.class.getName(),
        work.getComponent().getClassName());
    host.runService(ContactsSyncAdapterJobIntentService.class, work);

    // host.account starts with a synced system group and the second account has none, so the same
    // assertions cover fixing up an existing group and creating a new one.
    for (Account account : new Account[] {host.account, bob}) {
      // The synced "System Group: My Contacts" is fixed up in place, not joined by another.
      assertEquals(1, host.rows(Groups.CONTENT_URI, "account_name=? AND system_id='Contacts'"
          + " AND title='My Contacts' AND auto_add=1 AND group_is_read_only=1",
          account.name).size());
      assertEquals(1, host.rows(Groups.CONTENT_URI, "account_name=? AND favorites=1"
          + " AND title='Starred in Android'", account.name).size());
    }
    // The account-less raw contact from the start now carries the host's account name.
    assertEquals(host.account.name,
        host.row(RawContacts.CONTENT_URI, "_id=" + orphan).get(RawContacts.ACCOUNT_NAME));
  }

  @Test
  public void accountsChangedDoesNothingWhileDelegationIsOn() throws Exception {
    // Turns delegation on under the key that onHandleWork checks right after the permission check.
    System.setProperty("google_contacts_sync_is_delegation_enabled", "true");

    sendAccountsChanged();
    host.runService(ContactsSyncAdapterJobIntentService.class, host.awaitStartedService());

    // The service returns before ensureSpecialGroupsAreCreated, so no group row of any account
    // exists.
    assertTrue(host.rows(Groups.CONTENT_URI, null).isEmpty());
  }

  @Test
  public void highResPhotoIsFetchedAtTheNextSyncOnRequest() throws Exception {
    host.importSample();
    // The thumbnail and the high-res image differ in size and color, so the byte comparison at the
    // end can tell which one was stored.
    byte[] highRes = SyncHost.png(300, 0x0000ff);
    host.server.setPhoto(host.account.name, "ada", SyncHost.png(40, 0xff0000), highRes);
    host.sync();
    // A plain sync stores the thumbnail but leaves data14 of the photo row null.
    assertNull(host.data("ada", "vnd.android.cursor.item/photo").get("data14"));
    Uri rawContact = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
        host.rawContact("ada").getAsLong("_id"));

    // The photo service gets the raw contact URI as intent data; the assertion expects it to
    // request exactly one sync of the authority rather than download the photo itself.
    host.runService(SyncHighResPhotoIntentService.class,
        new Intent(Intent.ACTION_VIEW, rawContact));
    assertEquals(1, ShadowContentResolver.getStatus(null, SyncHost.AUTHORITY).syncRequests);
    host.sync();

    // Only the sync after that request stores the high-res bytes in data15 and fetches from the
    // high-res photo feed.
    assertArrayEquals(highRes,
        host.data("ada", "vnd.android.cursor.item/photo").getAsByteArray("data15"));
    assertTrue(host.server.requests().stream()
        .anyMatch(r -> r.startsWith("GET /m8/feeds/photos/highres/")));
  }

  @Test
  public void everyComponentDoesNothingWithoutTheContactsPermissions() throws Exception {
    host.importSample();
    // The sample is imported first so the server has data; with both permissions denied every
    // entry point must still do nothing: no started service, no rows, no server request, no sync
    // request and no error.
    shadowOf(host.app).denyPermissions(
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

    sendAccountsChanged();
    assertNull(shadowOf(host.app).getNextStartedService());
    host.runService(ContactsSyncAdapterJobIntentService.class, new Intent());
    host.runService(SyncHighResPhotoIntentService.class, new Intent(Intent.ACTION_VIEW,
        ContentUris.withAppendedId(RawContacts.CONTENT_URI, 1)));
    assertFalse(host.sync().hasError());

    assertTrue(host.rows(Groups.CONTENT_URI, null).isEmpty());
    assertTrue(host.rows(RawContacts.CONTENT_URI, null).isEmpty());
    assertTrue(host.server.requests().isEmpty());
    // A null status means no sync request was ever recorded for the authority.
    assertNull(ShadowContentResolver.getStatus(null, SyncHost.AUTHORITY));
  }
}
