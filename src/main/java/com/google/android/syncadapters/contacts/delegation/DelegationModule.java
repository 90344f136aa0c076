package com.google.android.syncadapters.contacts.delegation;

import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStats;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gsf.Gservices;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Singleton class called to request sync delegation.
 *
 * Specifically, it forwards received requests to a delegator service, then blocks until the job is
 * deemed to be complete. A watchdog timer is called at each step to ensure we don't block forever.
 */
public final class DelegationModule {

    private static final String LOG_TAG = "DelegationModule";

    // State in which we wait for a delegate to pick up our sync request.
    private static final String STATE_LOOKING_FOR_DELEGATE = "looking-for-delegate";

    // State in which we wait for a delegate to report updates.
    private static final String STATE_WAITING_FOR_UPDATE = "waiting-for-update";

    // Holds on to the singleton instance of this module.
    private static final DelegationModule INSTANCE = new DelegationModule();

    /**
     * Guards mSyncData and every state change. delegate(), abort() and handleDelegateResponse()
     * all take it, and the private helpers assume the caller holds it.
     */
    private final Object mSyncDataLock = new Object();

    // Holds on to a scheduler used to track timeouts.
    private final DelegationTimer mWatchdogTimer = new DelegationTimer();

    // Amount of time (in seconds) allowed between two consecutive delegate responses.
    private int mTimeoutPeriodSeconds;

    /**
     * Null means idle. Non-null means one sync is in flight, and only one exists at a time.
     */
    private SyncData mSyncData;

    // Prevents external construction.
    private DelegationModule() {}

    /** Returns the singleton instance of this module. */
    static DelegationModule getInstance() {
        return INSTANCE;
    }

    /**
     * Delegates sync requests.
     *
     * @return False if the delegate request could not be sent, true otherwise.
     */
    boolean delegate(SyncInputs inputs) {
        Context context = inputs.mContext;
        // Re-read on every delegate() call, defaulting to 30 seconds. It applies to every timer
        // started for this sync.
        mTimeoutPeriodSeconds =
                Gservices.getInt(
                        context.getContentResolver(),
                        "google_contacts_sync_delegation_timeout_period_seconds",
                        30);
        CountDownLatch latch;
        synchronized (mSyncDataLock) {
            // Returning true here makes SyncAdapterProxy treat the request as handled, so a second
            // request skips the GData fallback instead of running beside the first.
            if (mSyncData != null) {
                Logger.w(LOG_TAG, "Busy, dodging delegate request");
                return true;
            }
            Logger.v(LOG_TAG, "Preparing to delegate");
            // Must be set before sendDelegateRequest(), which reads the id and inputs from it.
            mSyncData = new SyncData(getNextSyncId(), inputs);
            // On failure reset() counts down a latch nobody waits on and clears mSyncData.
            // Returning false lets the caller fall back to the GData adapter.
            if (!sendDelegateRequest("sync")) {
                reset();
                return false;
            }
            // Captured under the lock because reset() may clear mSyncData before this thread
            // awaits. If that happens the latch is already at zero, so await() returns at once.
            latch = mSyncData.mLatch;
            scheduleTerminator();
        }
        // Blocks this thread until it is released by reset(). Must be called outside the
        // synchronized block so that responses can still be handled.
        blockCurrentThread(latch);
        // Reached whatever ended the wait: done, failed, invalid request, abort or timeout. All of
        // these return true, so only a failed startService yields false.
        Logger.v(LOG_TAG, "Blocked thread has been released");
        return true;
    }

    /**
     * Aborts an ongoing delegation.
     *
     * <p>If no sync operation is pending, returns immediately. Otherwise, the blocked sync
     * thread will be released and its members reset for the next call to delegate().
     */
    void abort() {
        // Runs on the watchdog thread on timeout, or on the thread calling
        // SyncAdapterProxy.onSyncCanceled().
        synchronized (mSyncDataLock) {
            if (mSyncData == null) {
                Logger.e(LOG_TAG, "Nothing to abort, bailing out");
                return;
            }
            Logger.v(LOG_TAG, "Aborting sync");
            unscheduleTerminator();
            // Notify the delegate about the pending abort.
            sendDelegateRequest("abort");
            reset();
        }
    }

    /**
     * Takes actions upon reception of a Delegate response.
     *
     * <p>Releases the sync adapter upon completion, failure or an invalid request.
     */
    void handleDelegateResponse(String syncId, String state, SyncResult syncResult) {
        synchronized (mSyncDataLock) {
            // Drops responses for earlier or unknown syncs. While idle the active id is null, so
            // every response is dropped.
            if (syncId == null || !syncId.equals(getActiveSyncId())) {
                Logger.i(LOG_TAG, "Unexpected syncId, ignoring");
                return;
            }
            // Any accepted response restarts the full timeout period when scheduleTerminator()
            // runs below, even one that is ignored.
            unscheduleTerminator();
            Logger.v(LOG_TAG, "Attempting to handle [%s] response", state);
            // state must be non-null: switching on a null String throws NullPointerException.
            switch (state) {
                case "invalid-sync-request":
                    // Honored only before a delegate has picked the request up. Later on it is
                    // ignored but still extends the timeout.
                    if (isCurrentState(STATE_LOOKING_FOR_DELEGATE)) {
                        Logger.e(LOG_TAG, "Invalid sync request, bailing out");
                        reset();
                        // No timer to schedule: nothing left to wait for.
                        return;
                    }
                    break;
                case "processing-sync-request":
                    if (isCurrentState(STATE_LOOKING_FOR_DELEGATE)) {
                        Logger.v(LOG_TAG, "Delegate found, waiting for updates");
                        // The only transition to the waiting state. A repeated processing response
                        // does nothing.
                        mSyncData.mState = STATE_WAITING_FOR_UPDATE;
                    }
                    break;
                case "still-working":
                    if (isCurrentState(STATE_WAITING_FOR_UPDATE)) {
                        Logger.v(LOG_TAG, "Extending timeout upon still-working update");
                        // Intermediate results are copied so the caller's SyncResult holds the
                        // latest progress even if the sync is later aborted.
                        updateSyncResults(mSyncData, syncResult);
                    }
                    break;
                case "done":
                case "failed":
                    // Done and failed are handled alike here. The outcome reaches the caller only
                    // through the copied SyncResult.
                    if (isCurrentState(STATE_WAITING_FOR_UPDATE)) {
                        updateSyncResults(mSyncData, syncResult);
                        reset();
                        // No timer to schedule: nothing left to wait for.
                        return;
                    }
                    break;
                default:
                    Logger.e(LOG_TAG, "Ignoring invalid [%s] response", state);
                    break;
            }
            scheduleTerminator();
        }
    }

    /** Returns the syncId associated to the active sync operation. Returns null if none exists. */
    private String getActiveSyncId() {
        return (mSyncData == null) ? null : mSyncData.mId;
    }

    /** Returns a unique sync ID. */
    private String getNextSyncId() {
        // A fresh random id per sync, so late responses for a previous sync fail the match in
        // handleDelegateResponse().
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * Attaches a timeout-related watchdog timer that aborts the delegation once it expires.
     *
     * <p>Note that we depend on internal delegate responses for the timer to keep alive.
     */
    private void scheduleTerminator() {
        // A sync request has started: launch a timeout-related timer.
        final long startTime = SystemClock.elapsedRealtime();
        // startTime is captured only to report the elapsed time in the log.
        Runnable terminator =
                new Runnable() {
                    @Override
                    public void run() {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                            Logger.v(
                                    LOG_TAG,
                                    "%dms passed, terminating stale delegation attempt...",
                                    elapsedTime);
                        }
                        // Takes mSyncDataLock. If the sync ended in the meantime, abort() finds no
                        // data and only logs.
                        abort();
                    }
                };
        // Ensures no previous instance still exists.
        mWatchdogTimer.cancel();
        // The timeout is interpreted as the delegate's failure to issue another response
        // before the allowed period of time.
        mWatchdogTimer.start(terminator, mTimeoutPeriodSeconds, TimeUnit.SECONDS);
    }

    /** Cancels the ongoing watchdog timer. */
    private void unscheduleTerminator() {
        mWatchdogTimer.cancel();
    }

    /**
     * Starts a 'delegate' service to handle the actual sync logic.
     *
     * @return True only if the service was started successfully.
     */
    private boolean sendDelegateRequest(String directive) {
        SyncInputs inputs = mSyncData.mInputs;
        // The intent is limited to one package. The delegate must echo the syncId extra back in
        // its responses for them to be accepted.
        Intent intent = new Intent("android.intent.action.RUN");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("syncId", mSyncData.mId);
        intent.putExtra("directive", directive);
        intent.putExtra("account", inputs.mAccount);
        intent.putExtra("bundle", inputs.mBundle);
        try {
            Logger.v(LOG_TAG, "Sending [%s] directive", directive);
            // Any Throwable from startService counts as failure to delegate.
            inputs.mContext.startService(intent);
            return true;
        } catch (Throwable t) {
            Logger.e(
                    t,
                    LOG_TAG,
                    "Failed to start the delegate service upon directive=[%s], bailing out",
                    directive);
            return false;
        }
    }

    /**
     * Blocks the current thread until its latch is unlocked.
     *
     * @param latch The latch to wait on.
     */
    private void blockCurrentThread(CountDownLatch latch) {
        try {
            Logger.v(LOG_TAG, "Thread about to be blocked");
            // Waits with no time limit. Only the countDown() in reset() ends it normally. An
            // interrupt ends the wait, aborts the delegation and stays set for the caller.
            latch.await();
        } catch (InterruptedException e) {
            Logger.v(LOG_TAG, "Caught InterruptedException upon attempting to await()");
            abort();
            Thread.currentThread().interrupt();
        }
    }

    /** Un-blocks the sync adapter thread. */
    private void releaseBlockedThread() {
        // Requires mSyncData to be non-null and mSyncDataLock to be held.
        CountDownLatch latch = mSyncData.mLatch;
        if (latch != null) {
            Logger.v(LOG_TAG, "Releasing blocked thread");
            latch.countDown();
        }
    }

    /**
     * Returns true if the current sync process is in the desired state.
     *
     * @param desiredState The state to check for.
     */
    private boolean isCurrentState(String desiredState) {
        // Only called after the syncId matched, so mSyncData is non-null here.
        String currentState = mSyncData.mState;
        if (desiredState.equals(currentState)) {
            return true;
        }
        Logger.w(LOG_TAG, "Unexpected response while in [%s] state", currentState);
        return false;
    }

    /**
     * Resets this module to its initial state.
     *
     * <ul>
     *   <li>Un-blocks the sync adapter thread.
     *   <li>Nullifies temporary delegate inputs.
     * </ul>
     */
    private void reset() {
        // Must run before mSyncData is cleared, because it reads the latch from it.
        releaseBlockedThread();
        mSyncData = null;
    }

    /**
     * Copies over progress-related results from 'source' into the sync result of the inputs.
     */
    private static void updateSyncResults(SyncData syncData, SyncResult source) {
        SyncInputs inputs = syncData.mInputs;
        // A null source or missing inputs leave the target untouched.
        if (source == null || inputs == null) {
            return;
        }
        SyncResult target = inputs.mSyncResult;
        if (target == null) {
            return;
        }
        // SyncResult first: simple fields.
        target.tooManyDeletions = source.tooManyDeletions;
        target.tooManyRetries = source.tooManyRetries;
        target.databaseError = source.databaseError;
        target.fullSyncRequested = source.fullSyncRequested;
        target.partialSyncUnavailable = source.partialSyncUnavailable;
        target.moreRecordsToGet = source.moreRecordsToGet;
        // Fields are assigned, not merged, so the latest report replaces earlier ones.
        target.delayUntil = source.delayUntil;

        // Now the inner SyncStats counters...
        SyncStats targetStats = target.stats;
        SyncStats sourceStats = source.stats;
        // Counters are overwritten, not added. Two still-working reports of 5 inserts leave
        // numInserts at 5, not 10.
        targetStats.numAuthExceptions = sourceStats.numAuthExceptions;
        targetStats.numIoExceptions = sourceStats.numIoExceptions;
        targetStats.numParseExceptions = sourceStats.numParseExceptions;
        targetStats.numConflictDetectedExceptions = sourceStats.numConflictDetectedExceptions;
        targetStats.numInserts = sourceStats.numInserts;
        targetStats.numUpdates = sourceStats.numUpdates;
        targetStats.numDeletes = sourceStats.numDeletes;
        targetStats.numEntries = sourceStats.numEntries;
        targetStats.numSkippedEntries = sourceStats.numSkippedEntries;
    }

    /** Returns true if an element is either null or CharSequence and empty. */
    private static boolean isAnyNullOrEmpty(Object... objects) {
        // Non-CharSequence values count only when null. For example, ("", inputs) gives true.
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
            if ((object instanceof CharSequence) && TextUtils.isEmpty((CharSequence) object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encapsulates the data available for on an ongoing sync operation.
     *
     * <p>There is one instance for the entire life of a sync operation.
     */
    private static final class SyncData {

        // The associated syncId: unique identifier of the sync operation.
        final String mId;

        // The sync inputs to be passed from onPerformSync() to the delegate.
        final SyncInputs mInputs;

        // The state in which we are with respect to the expected sync process.
        //   (looking-for-delegate) -> (waiting-for-update) -> (back to null).
        String mState;

        // Used to (1) block and (2) unblock the sync request thread.
        // Each "onPerformSync()" request must have one latch, used only once.
        final CountDownLatch mLatch;

        SyncData(String id, SyncInputs inputs) {
            // Every sync starts out waiting for a delegate.
            mState = STATE_LOOKING_FOR_DELEGATE;
            // A count of 1: the single countDown() in reset() releases the waiting thread.
            mLatch = new CountDownLatch(1);
            // Bad arguments are only logged. The object is still built with them.
            if (DelegationModule.isAnyNullOrEmpty(id, inputs)) {
                Logger.wtf(LOG_TAG, "Invalid parameters, bailing out");
            }
            mId = id;
            mInputs = inputs;
        }
    }
}
