/*
 * Hands every received broadcast intent to ContactsSyncAdapterJobIntentService as queued
 * background work, unless PermissionsUtil reports missing permissions, in which case the broadcast
 * is silently dropped.
 */
package com.google.android.syncadapters.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Start the sync adapter intent, but only if we have all required permissions.
 */
public class ContactsSyncAdapterBroadcastReceiver extends BroadcastReceiver {

    private static final int JOB_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PermissionsUtil.isMissingPermissions(context)) {
            return;
        }
        // JobIntentService requires one stable job ID per service class, so JOB_ID must not change
        // between enqueues.
        JobIntentService.enqueueWork(
                context,
                ContactsSyncAdapterJobIntentService.class,
                JOB_ID,
                intent);
    }
}
