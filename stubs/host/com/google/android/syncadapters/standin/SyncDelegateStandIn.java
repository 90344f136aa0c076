/*
 * Stand-in for the services app (package com.google.android.gms) that takes delegated contacts
 * syncs. It does no syncing of its own: it answers a "sync" directive through this app's
 * DelegatorService, and stops on "abort".
 */
package com.google.android.syncadapters.standin;

import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;

import com.google.android.syncadapters.contacts.delegation.DelegatorService;

public final class SyncDelegateStandIn {
  private final Context mContext;
  private volatile boolean mAborted;

  public SyncDelegateStandIn(Context context) {
    mContext = context;
  }

  /** Handles one android.intent.action.RUN request sent to the delegate package. */
  public void onRun(Intent request) {
    if ("abort".equals(request.getStringExtra("directive"))) {
      mAborted = true;
      return;
    }
    mAborted = false;
    reply(request, "processing-sync-request", null);
    reply(request, "done", new SyncResult());
  }

  public boolean isAborted() {
    return mAborted;
  }

  /** Sends one response for the request's sync to DelegatorService. */
  public void reply(Intent request, String response, SyncResult result) {
    mContext.startService(new Intent()
        .setClassName(mContext.getPackageName(), DelegatorService.class.getName())
        .putExtra("syncId", request.getStringExtra("syncId"))
        .putExtra("response", response)
        .putExtra("result", result));
  }
}
