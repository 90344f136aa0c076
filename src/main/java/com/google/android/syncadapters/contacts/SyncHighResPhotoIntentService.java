package com.google.android.syncadapters.contacts;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * IntentService for syncing high-res photos on user request.
 *
 * <p>Its only purpose is to relay the high-res photo URI received via Intent to the
 * {@link ContactsSyncAdapter} for processing.
 */
public class SyncHighResPhotoIntentService extends IntentService {
  public SyncHighResPhotoIntentService() {
    super("SyncHighResPhotoIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final Context context = getApplicationContext();
    // Without contacts permissions the request is dropped; nothing here queues it for a retry.
    if (PermissionsUtil.isMissingPermissions(context)) {
      return;
    }
    if (Log.isLoggable("ContactsSyncAdapter", Log.VERBOSE)) {
      Log.v("ContactsSyncAdapter", "Received Intent: " + intent);
    }
    // The intent's data URI is used twice: to find the provider to talk to and as the photo to
    // mark.
    final Uri displayPhotoUri = intent.getData();
    final ContentProviderClient client =
        context.getContentResolver().acquireContentProviderClient(displayPhotoUri);
    // Same factory call that SyncAdapterProxy uses for its GData fallback adapter.
    final ContactsSyncAdapter syncAdapter =
        ContactsSyncAdapterService.getOrMakeContactsSyncAdapter(context);
    syncAdapter.markPhotoForHighResSync(displayPhotoUri, client);
  }
}
