/*
 * Stand-in for the Google common library's LoggingThreadedSyncAdapter: a sync adapter whose sync
 * is timed and its network bytes counted, then handed to onLogSyncDetails.
 */
package com.google.android.common;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

public abstract class LoggingThreadedSyncAdapter extends AbstractThreadedSyncAdapter {
  public LoggingThreadedSyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
  }

  public abstract void onPerformLoggedSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult);

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    final long startBytes = transferredBytes();
    final long startTime = SystemClock.elapsedRealtime();
    onPerformLoggedSync(account, extras, authority, provider, syncResult);
    onLogSyncDetails(transferredBytes() - startBytes, SystemClock.elapsedRealtime() - startTime,
        syncResult);
  }

  protected void onLogSyncDetails(long transferredBytes, long elapsedTime, SyncResult syncResult) {
  }

  private static long transferredBytes() {
    final int uid = Process.myUid();
    return Math.max(0, TrafficStats.getUidTxBytes(uid))
        + Math.max(0, TrafficStats.getUidRxBytes(uid));
  }
}
