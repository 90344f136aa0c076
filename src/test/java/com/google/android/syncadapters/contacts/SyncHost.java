package com.google.android.syncadapters.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.google.android.syncadapters.contacts.delegation.SyncAdapterProxy;
import com.google.android.syncadapters.standin.ContactsProviderStandIn;
import com.google.android.syncadapters.standin.GDataServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Does the system's part for the start example and the tests: the account and its token, the
 * contacts provider and the GData server stand-ins, and the sync adapter binder.
 */
final class SyncHost {
  static final String AUTHORITY = ContactsContract.AUTHORITY;

  final Application app = RuntimeEnvironment.getApplication();
  final ContentResolver resolver = app.getContentResolver();
  final GDataServerStandIn server = new GDataServerStandIn();
  final Account account;

  SyncHost() throws Exception {
    // The app's singletons outlive a test; each test starts them afresh as a new process would.
    setStatic(ContactsSyncAdapterService.class, "sSyncAdapter", null);
    setStatic(SyncAdapterProxy.class, "sAdapter", null);
    shadowOf(app).grantPermissions(
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    System.setProperty("gdata_server_origin", server.start());
    Robolectric.setupContentProvider(ContactsProviderStandIn.class, AUTHORITY);
    account = addAccount("alice@gmail.com");
  }

  static void setStatic(Class<?> cls, String field, Object value) throws Exception {
    java.lang.reflect.Field f = cls.getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, value);
  }

  Account addAccount(String name) {
    Account a = new Account(name, "com.google");
    shadowOf(AccountManager.get(app)).addAccount(a);
    AccountManager.get(app).setAuthToken(a, "cp", "token-" + name);
    server.addToken(name, "token-" + name);
    return a;
  }

  void close() {
    server.stop();
    for (String key : System.getProperties().stringPropertyNames()) {
      if (key.startsWith("google_contacts_sync") || key.equals("gdata_server_origin")) {
        System.clearProperty(key);
      }
    }
  }

  ISyncAdapter bind() {
    ContactsSyncAdapterService service =
        Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
    return ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
  }

  /** A sync the system started; the adapter reports its result to it. */
  static final class Sync extends ISyncContext.Stub {
    final CountDownLatch finished = new CountDownLatch(1);
    volatile SyncResult result;
    volatile Thread thread;

    @Override
    public void sendHeartbeat() {}

    @Override
    public void onFinished(SyncResult syncResult) {
      result = syncResult;
      thread = Thread.currentThread();
      finished.countDown();
    }

    /** Waits for the result and for the adapter's sync thread to end, as the system does. */
    SyncResult await() throws InterruptedException {
      if (!finished.await(60, TimeUnit.SECONDS)) {
        throw new AssertionError("sync did not finish");
      }
      thread.join();
      return result;
    }
  }

  Sync start(ISyncAdapter adapter, Account account, Bundle extras) throws RemoteException {
    Sync sync = new Sync();
    ShadowBinder.setCallingUid(Process.SYSTEM_UID);
    adapter.startSync(sync, AUTHORITY, account, extras);
    return sync;
  }

  SyncResult sync(Bundle extras) throws Exception {
    return sync(account, extras);
  }

  SyncResult sync(Account account, Bundle extras) throws Exception {
    return start(bind(), account, extras).await();
  }

  SyncResult sync() throws Exception {
    return sync(new Bundle());
  }

  /** Rows of a provider query, each as column values. */
  List<ContentValues> rows(Uri uri, String selection, String... args) {
    List<ContentValues> rows = new ArrayList<>();
    try (Cursor c = resolver.query(uri, null, selection, args, null)) {
      while (c.moveToNext()) {
        ContentValues values = new ContentValues();
        android.database.DatabaseUtils.cursorRowToContentValues(c, values);
        rows.add(values);
      }
    }
    return rows;
  }

  /** The only row the query gives, failing when there is none or more than one. */
  ContentValues row(Uri uri, String selection, String... args) {
    List<ContentValues> rows = rows(uri, selection, args);
    if (rows.size() != 1) {
      throw new AssertionError(rows.size() + " rows for " + selection);
    }
    return rows.get(0);
  }

  /** The data row of a mimetype of the raw contact with that source id. */
  ContentValues data(String sourceId, String mimetype) {
    return row(ContactsContract.Data.CONTENT_URI, "raw_contact_id=? AND mimetype=?",
        rawContact(sourceId).getAsString("_id"), mimetype);
  }

  ContentValues rawContact(String sourceId) {
    return row(ContactsContract.RawContacts.CONTENT_URI, "sourceid=?", sourceId);
  }

  /** Adds a contact with a name and an email as a contacts app does; returns its raw contact id. */
  long insertContact(String name, String email) {
    ContentValues values = new ContentValues();
    values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
    values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
    long id = android.content.ContentUris.parseId(
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
    insertData(id, "vnd.android.cursor.item/name", "data1", name);
    if (email != null) {
      insertData(id, "vnd.android.cursor.item/email_v2", "data1", email);
    }
    return id;
  }

  void insertData(long rawContactId, String mimetype, String column, Object value) {
    ContentValues values = new ContentValues();
    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    values.put(ContactsContract.Data.MIMETYPE, mimetype);
    if (value instanceof byte[]) {
      values.put(column, (byte[]) value);
    } else {
      values.put(column, (String) value);
    }
    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
  }

  /** A PNG image of size by size pixels. */
  static byte[] png(int size, int rgb) throws java.io.IOException {
    java.awt.image.BufferedImage image =
        new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        image.setRGB(x, y, rgb);
      }
    }
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    javax.imageio.ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  static Bundle extras(String key, Object value) {
    Bundle extras = new Bundle();
    if (value instanceof Boolean) {
      extras.putBoolean(key, (Boolean) value);
    } else {
      extras.putString(key, (String) value);
    }
    return extras;
  }

  void importSample() throws Exception {
    server.importFeed(account.name, SyncHost.class.getResourceAsStream("/sample-contacts.xml"));
  }

  /** The next service start the app asked for, waiting for it up to ten seconds. */
  Intent awaitStartedService() throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no service was started");
  }

  private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>>
      services = new java.util.HashMap<>();
  private int startId;

  /**
   * Carries the app's started-service intents to their service, one instance per service as the
   * system keeps it, and requests to the delegate package to the delegate.
   */
  void deliverStartedServices(com.google.android.syncadapters.standin.SyncDelegateStandIn delegate)
      throws Exception {
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      if ("com.google.android.gms".equals(intent.getPackage())) {
        delegate.onRun(intent);
        continue;
      }
      String name = intent.getComponent().getClassName();
      if (!services.containsKey(name)) {
        services.put(name, Robolectric.buildService(
            Class.forName(name).asSubclass(android.app.Service.class)).create());
      }
      services.get(name).withIntent(intent).startCommand(0, ++startId);
    }
  }

  /** Starts the service with the intent and waits until it has stopped itself. */
  void runService(Class<? extends android.app.Service> cls, Intent intent) throws Exception {
    android.app.Service service =
        Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
      Thread.sleep(10);
    }
    if (!shadowOf(service).isStoppedBySelf()) {
      throw new AssertionError(cls + " did not stop");
    }
  }
}
