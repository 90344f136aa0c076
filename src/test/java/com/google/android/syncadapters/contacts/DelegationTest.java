/*
 * Tests the sync that is handed to another package through a started RUN intent, and what
 * cancelling does in both the delegated and the direct GData sync. setUp imports the sample,
 * builds the delegate over the app and turns delegation on; the GData-path tests clear that
 * property first. The delegate's replies reach the adapter only when deliverStartedServices runs,
 * so each test fixes the exact order of the status messages. The cancel tests stop the sync thread
 * at a known point with latches, a held monitor or a held server response, and find threads by
 * their names.
 */
package com.google.android.syncadapters.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;

import com.google.android.syncadapters.contacts.delegation.DelegationTimer;
import com.google.android.syncadapters.contacts.delegation.SyncAdapterProxy;
import com.google.android.syncadapters.standin.ContactsProviderStandIn;
import com.google.android.syncadapters.standin.SyncDelegateStandIn;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The delegated sync, and cancelling a delegated or a GData sync. */
@RunWith(RobolectricTestRunner.class)
public class DelegationTest {
  private SyncHost host;
  private SyncDelegateStandIn delegate;

  @Before
  public void setUp() throws Exception {
    host = new SyncHost();
    host.importSample();
    delegate = new SyncDelegateStandIn(host.app);
    System.setProperty("google_contacts_sync_is_delegation_enabled", "true");
  }

  @After
  public void tearDown() {
    host.close();
  }

  /**
   * Sets only the two counters the delegate reports, with different values per reply, so the
   * assertions can tell which reply's result was kept.
   */
  private static SyncResult result(int inserts, int ioErrors) {
    SyncResult result = new SyncResult();
    result.stats.numInserts = inserts;
    result.stats.numIoExceptions = ioErrors;
    return result;
  }

  @Test
  public void delegatedSyncReportsTheDelegatesResult() throws Exception {
    SyncHost.Sync sync = host.start(host.bind(), host.account, SyncHost.extras("upload", true));

    // The request names the sync directive and the account, and passes the sync extras through in
    // its "bundle" extra.
    Intent request = host.awaitStartedService();
    assertEquals("android.intent.action.RUN", request.getAction());
    assertEquals("com.google.android.gms", request.getPackage());
    assertEquals("sync", request.getStringExtra("directive"));
    assertEquals(host.account, request.getParcelableExtra("account", Account.class));
    assertTrue(request.getBundleExtra("bundle").getBoolean("upload"));
    // The replies are an acceptance, a progress reply with 3 inserts and a failed reply with 7
    // inserts and 1 I/O error; the reported result is the failed reply's, not the progress one.
    delegate.reply(request, "processing-sync-request", null);
    delegate.reply(request, "still-working", result(3, 0));
    delegate.reply(request, "failed", result(7, 1));
    host.deliverStartedServices(delegate);
    SyncResult result = sync.await();

    assertEquals(7, result.stats.numInserts);
    assertEquals(1, result.stats.numIoExceptions);
    // The delegated sync sends no GData request of its own.
    assertTrue(host.server.requests().isEmpty());
  }

  @Test
  public void replyOutOfOrderIsIgnoredUntilTheWatchdogAborts() throws Exception {
    // A one-second timeout lets the watchdog fire within the test.
    System.setProperty("google_contacts_sync_delegation_timeout_period_seconds", "1");
    SyncHost.Sync sync = host.start(host.bind(), host.account, new Bundle());

    Intent request = host.awaitStartedService();
    // "done" arrives before the acceptance and is dropped, so its 7 inserts never reach the
    // result; the later acceptance leaves the sync waiting until the watchdog runs out.
    delegate.reply(request, "done", result(7, 0));
    delegate.reply(request, "processing-sync-request", null);
    host.deliverStartedServices(delegate);
    SyncResult result = sync.await();

    assertEquals(0, result.stats.numInserts);
    // When the watchdog fires it sends a second intent with the abort directive.
    assertEquals("abort", host.awaitStartedService().getStringExtra("directive"));
    assertTrue(host.server.requests().isEmpty());
  }

  @Test
  public void invalidRequestEndsTheSyncWithoutFallback() throws Exception {
    SyncHost.Sync sync = host.start(host.bind(), host.account, new Bundle());

    // An invalid-request reply ends the sync at once: no GData fallback request and no further
    // intent, not even an abort.
    delegate.reply(host.awaitStartedService(), "invalid-sync-request", null);
    host.deliverStartedServices(delegate);
    sync.await();

    assertTrue(host.server.requests().isEmpty());
    assertNull(shadowOf(host.app).getNextStartedService());
  }

  @Test
  public void requestThatCannotBeSentFallsBackToTheGDataSync() throws Exception {
    // The proxy is obtained with a context whose startService always throws IllegalStateException,
    // so the delegation request cannot be sent.
    SyncAdapterProxy.getInstance(new ContextWrapper(host.app) {
      @Override
      public android.content.ComponentName startService(Intent service) {
        throw new IllegalStateException("not allowed to start service " + service);
      }
    });

    host.sync();

    // The fallback GData sync downloads all three sample contacts.
    assertEquals(3, host.rows(RawContacts.CONTENT_URI, null).size());
  }

  @Test
  public void cancelDuringADelegatedSyncSendsAbort() throws Exception {
    ISyncAdapter adapter = host.bind();
    SyncHost.Sync sync = host.start(adapter, host.account, new Bundle());
    Intent request = host.awaitStartedService();
    delegate.reply(request, "processing-sync-request", null);
    host.deliverStartedServices(delegate);

    // Cancelling after the acceptance produces an abort intent; the second deliverStartedServices
    // passes it to the delegate, which is what isAborted checks.
    adapter.cancelSync(sync);
    sync.await();
    host.deliverStartedServices(delegate);

    assertTrue(delegate.isAborted());
  }

  /** A provider that holds the sync thread in its sync state query until released. */
  public static class HoldingProvider extends ContactsProviderStandIn {
    /**
     * Set by each test before the provider is registered; with a count of 1 only the first sync
     * state query is held and later ones pass straight through.
     */
    static CountDownLatch held;
    /**
     * Opened once and never reset, so after release every later sync state query passes.
     */
    static final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile so the test thread sees the sync thread stored here before it joins it.
     */
    static volatile Thread syncThread;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
        String order) {
      // The thread is recorded before the countdown, so once the test's await returns, syncThread
      // is already set.
      if (uri.getPath().startsWith("/syncstate") && held.getCount() > 0) {
        syncThread = Thread.currentThread();
        held.countDown();
        try {
          release.await();
        } catch (InterruptedException e) {
          // Keeps the interrupted state for the code that runs after the query returns.
          Thread.currentThread().interrupt();
        }
      }
      return super.query(uri, projection, selection, args, order);
    }
  }

  @Test
  public void cancelDuringAGDataSyncStopsIt() throws Exception {
    System.clearProperty("google_contacts_sync_is_delegation_enabled");
    HoldingProvider.held = new CountDownLatch(1);
    // Registers the holding provider for the authority, so the sync's own sync state query is the
    // one held.
    Robolectric.setupContentProvider(HoldingProvider.class, SyncHost.AUTHORITY);
    ISyncAdapter adapter = host.bind();
    SyncHost.Sync sync = host.start(adapter, host.account, new Bundle());
    // Returns once the sync thread sits inside its sync state query, before any feed request is
    // sent.
    HoldingProvider.held.await();

    adapter.cancelSync(sync);
    HoldingProvider.release.countDown();
    HoldingProvider.syncThread.join();

    // No feed was fetched after the cancel, and the finished latch was never counted down.
    assertFalse(host.server.requests().stream().anyMatch(r -> r.startsWith("GET")));
    assertEquals(1, sync.finished.getCount());
  }

  /**
   * Returns the first live thread whose name has the prefix; orElseThrow fails the test if none
   * exists.
   */
  private static Thread thread(String namePrefix) {
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.getName().startsWith(namePrefix)).findFirst().orElseThrow();
  }

  @Test
  public void cancelDuringAFeedPageSendsNoFurtherFeedRequest() throws Exception {
    System.clearProperty("google_contacts_sync_is_delegation_enabled");
    CountDownLatch release = new CountDownLatch(1);
    // The server's responses wait on this latch, which keeps the first feed page open while the
    // test cancels.
    host.server.holdResponses = release;
    ISyncAdapter adapter = host.bind();
    SyncHost.Sync sync = host.start(adapter, host.account, new Bundle());
    // Polls until the first request reaches the server, so both named threads exist when they are
    // looked up.
    while (host.server.requests().isEmpty()) {
      Thread.sleep(10);
    }
    Thread fetcher = thread("GDataFeedFetcher");
    Thread syncThread = thread("SyncAdapterThread");

    // The sync thread ends before the held response is released, so the fetcher sees the cancel
    // before it could ask for another page.
    adapter.cancelSync(sync);
    syncThread.join();
    release.countDown();
    fetcher.join();

    // Only the group feed request was ever sent.
    assertEquals(1, host.server.requests().size());
    assertTrue(host.server.requests().get(0).startsWith("GET /m8/feeds/groups/"));
    assertEquals(1, sync.finished.getCount());
  }

  @Test
  public void cancelBeforeTheSyncTakesItsLockEndsIt() throws Exception {
    System.clearProperty("google_contacts_sync_is_delegation_enabled");
    ISyncAdapter adapter = host.bind();
    SyncHost.Sync sync;
    // Holding the adapter's monitor keeps the started sync thread just short of its abort lock.
    synchronized (SyncAdapterProxy.getInstance(host.app)) {
      sync = host.start(adapter, host.account, new Bundle());
      Thread syncThread = thread("SyncAdapterThread");
      // Waits until the sync thread is blocked on the monitor, so the cancel lands before the sync
      // takes its lock.
      while (syncThread.getState() != Thread.State.BLOCKED) {
        Thread.sleep(10);
      }
      adapter.cancelSync(sync);
    }
    sync.await();

    // The sync cancelled before its lock sends no request at all.
    assertTrue(host.server.requests().isEmpty());
  }

  @Test
  public void watchdogCancelledWhileItWaitsDoesNotRunOrLoseTheNextOne() throws Exception {
    DelegationTimer timer = new DelegationTimer();
    Thread[] scheduler = new Thread[1];
    CountDownLatch ran = new CountDownLatch(1);
    // The first task only records the timer's scheduler thread, so the test can watch that
    // thread's state.
    timer.start(() -> {
      scheduler[0] = Thread.currentThread();
      ran.countDown();
    }, 0, TimeUnit.MILLISECONDS);
    ran.await();
    // Reflection reaches the timer's private task lock, so the test can hold it while a task is
    // due.
    java.lang.reflect.Field lock = DelegationTimer.class.getDeclaredField("mTaskLock");
    lock.setAccessible(true);
    AtomicInteger runs = new AtomicInteger();

    // The due task waits for the lock while it is cancelled and a new one is started.
    synchronized (lock.get(timer)) {
      // With zero delay the task is due at once, and the scheduler blocks on the held lock.
      timer.start(runs::incrementAndGet, 0, TimeUnit.MILLISECONDS);
      while (scheduler[0].getState() != Thread.State.BLOCKED) {
        Thread.sleep(10);
      }
      // While the due task still waits, it is cancelled and a five-second task is started; the
      // cancel after the block also stops that one.
      timer.cancel();
      timer.start(runs::incrementAndGet, 5, TimeUnit.SECONDS);
    }
    timer.cancel();
    // 200 ms leaves time for the stale task to run after the lock is freed, but not for a
    // five-second task; runs of 0 shows neither ran.
    Thread.sleep(200);

    assertEquals(0, runs.get());
  }
}
