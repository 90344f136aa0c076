/*
 * Relays a delegate's reply to the DelegationModule singleton by reading its syncId, response
 * string and SyncResult from the intent extras on the IntentService worker thread. An intent that
 * is null or has no extras is logged and dropped.
 */
package com.google.android.syncadapters.contacts.delegation;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

/** An IntentService responsible for relaying delegate messages to {@link DelegationModule}. */
public final class DelegatorService extends IntentService {

  /** Creates a new instance of the class. */
  public DelegatorService() {
    super("DelegatorService");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Logger.v("DelegatorService", "@onCreate");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, startId, startId);

    // Do not restart the service if it gets killed.
    return Service.START_NOT_STICKY;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      Logger.v("DelegatorService",
          "@onHandleIntent received null intent, bailing out");
      return;
    }
    final Bundle body = intent.getExtras();
    if (body == null) {
      Logger.v("DelegatorService", "Missing bundle, bailing out");
      return;
    }
    // A missing key gives null, and that null is passed on unchanged.
    final String syncId = body.getString("syncId");
    final String response = body.getString("response");
    final SyncResult result = body.getParcelable("result");

    // IntentService handles one intent at a time, so the shared module receives responses one by
    // one in arrival order.
    DelegationModule.getInstance().handleDelegateResponse(syncId, response, result);
  }
}
