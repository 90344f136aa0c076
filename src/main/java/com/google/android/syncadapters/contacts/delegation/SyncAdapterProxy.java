package com.google.android.syncadapters.contacts.delegation;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.android.common.LoggingThreadedSyncAdapter;
import com.google.android.gsf.Gservices;
import com.google.android.syncadapters.contacts.ContactsSyncAdapter;
import com.google.android.syncadapters.contacts.ContactsSyncAdapterService;
import com.google.android.syncadapters.contacts.PermissionsUtil;

/**
 * Enables sync delegation to Google Play Services, then reverts to the regular sync adapter.
 *
 * <p>This class essentially acts as a middleman to revert to the current sync adapter if the
 * delegation fails. The actual delegation logic (start intent and receive results) is extracted
 * into another class.
 */
public final class SyncAdapterProxy extends LoggingThreadedSyncAdapter {

    private static final String LOG_TAG = "SyncAdapterProxy";

    /**
     * Only read or written inside the static synchronized getInstance().
     */
    private static SyncAdapterProxy sAdapter = null;

    // Used to ensure we are mutually exclusive towards the API allowing one to cancel this sync.
    private final Object mAbortLock = new Object();

    // Provides a single entry point to the delegation logic.
    private final DelegationModule mDelegationModule;

    // Indicates we are currently executing the GData-based sync adapter.
    private volatile boolean mHasOngoingGDataSyncRequest;

    // Indicates we are waiting for Play Services to respond to a sync request
    private volatile boolean mHasOngoingDelegateSyncRequest;

    // Indicates this sync request has been cancelled by the system.
    private volatile boolean mIsCancelled;

    /** Returns the current singleton instance of this class. Creates a new one if none exists. */
    public static synchronized SyncAdapterProxy getInstance(Context applicationContext) {
        if (sAdapter == null) {
            // The first context wins. Contexts passed on later calls are ignored.
            sAdapter = new SyncAdapterProxy(applicationContext);
        }
        return sAdapter;
    }

    private SyncAdapterProxy(Context context) {
        super(context, false /* autoInitialize */);
        mDelegationModule = DelegationModule.getInstance();
    }

    /**
     * Handles the 'sync requested' callback.
     *
     * <p>Delegates network communication if enabled to a service outside this package. 'Inline' our
     * existing GData-based sync adapter otherwise.
     */
    @Override
    public synchronized void onPerformLoggedSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        final Context context = getContext();
        // Returns without touching syncResult when permissions are missing.
        if (PermissionsUtil.isMissingPermissions(context)) {
            return;
        }
        boolean delegationEnabled =
                Gservices.getBoolean(
                        context.getContentResolver(),
                        "google_contacts_sync_is_delegation_enabled",
                        false);
        synchronized (mAbortLock) {
            // A cancel that came before this point ends the sync here.
            if (mIsCancelled) {
                reset();
                return;
            }
            reset();
            if (delegationEnabled) {
                // These flags decide what onSyncCanceled() aborts while the sync runs.
                mHasOngoingDelegateSyncRequest = true;
            } else {
                mHasOngoingGDataSyncRequest = true;
            }
        }
        if (delegationEnabled) {
            // If the delegation module tells us to back off, let's honor its request and stop here.
            SyncInputs inputs = new SyncInputs(context, account, extras, syncResult);
            // Called outside mAbortLock so onSyncCanceled() can take the lock and abort while this
            // thread is blocked. A true result ends the sync here.
            boolean backOff = mDelegationModule.delegate(inputs);
            synchronized (mAbortLock) {
                // A cancel during delegation also skips the GData fallback.
                if (backOff || mIsCancelled) {
                    reset();
                    return;
                }
                // Flags switch before the GData sync starts, so a cancel from now on reaches the
                // GData adapter.
                mHasOngoingDelegateSyncRequest = false;
                mHasOngoingGDataSyncRequest = true;
            }
        }
        // "yielded" here means the delegate request could not be sent.
        String reason = delegationEnabled ? "yielded" : "disabled";
        Logger.i(
                LOG_TAG,
                "Delagator %s, using the (deprecated) GData sync adapter",
                reason);
        // Through onPerformSync, so the GData adapter also logs its sync details.
        getGDataAdapter()
                .onPerformSync(account, extras, authority, provider, syncResult);
        reset();
    }

    /** Aborts the ongoing sync request (if known). */
    @Override
    public void onSyncCanceled() {
        Context context = getContext();
        if (PermissionsUtil.isMissingPermissions(context)) {
            return;
        }
        // This method is not synchronized on the instance, so it can run while
        // onPerformLoggedSync() holds that lock. The flags are read under mAbortLock instead.
        synchronized (mAbortLock) {
            Logger.v(LOG_TAG, "Calling the sync off...");
            mIsCancelled = true;
            if (mHasOngoingDelegateSyncRequest) {
                // abort() releases the thread blocked in DelegationModule.delegate().
                mDelegationModule.abort();
            } else if (mHasOngoingGDataSyncRequest) {
                // The GData sync runs inline on this adapter's own sync thread, so interrupting
                // that thread is what stops it at its next cancel check.
                super.onSyncCanceled();
            }
        }
    }

    /** Resets this object's state to make it ready for the next onPerformLoggedSync() request. */
    private void reset() {
        // Also called with mAbortLock already held. Reentrancy makes that fine.
        synchronized (mAbortLock) {
            mHasOngoingGDataSyncRequest = false;
            mHasOngoingDelegateSyncRequest = false;
            mIsCancelled = false;
        }
    }

    /**
     * Returns an instance of the (deprecated) GData-based contact Sync adapter.
     */
    private ContactsSyncAdapter getGDataAdapter() {
        return ContactsSyncAdapterService.getOrMakeContactsSyncAdapter(getContext());
    }
}
