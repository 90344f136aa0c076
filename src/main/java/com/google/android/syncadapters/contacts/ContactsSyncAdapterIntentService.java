package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gsf.Gservices;

/**
 * This IntentService handles the intents forwarded to it for the
 * ContactsSyncAdapter by making sure the special groups exist for all accounts.
 */
public class ContactsSyncAdapterIntentService extends IntentService {
  /**
   * IntentService handles one intent at a time on this named worker thread.
   */
  public ContactsSyncAdapterIntentService() {
    // The argument is used to name the thread this service runs in
    super("ContactsSyncAdapterIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Context context = getApplicationContext();

    // If the contacts permissions are missing, then noop.
    if (PermissionsUtil.isMissingPermissions(context)) {
      return;
    }

    // If sync delegation is enabled, we won't do anything here.
    boolean isDelegationEnabled = Gservices.getBoolean(
        context.getContentResolver(), "google_contacts_sync_is_delegation_enabled", false);
    if (isDelegationEnabled) {
      return;
    }

    ContactsSyncAdapter contactsSyncAdapter =
        ContactsSyncAdapterService.getOrMakeContactsSyncAdapter(context);

    AccountManager accountManager = AccountManager.get(context);
    // Only "com.google" accounts get special groups. An empty array is passed through as is.
    Account[] accounts = accountManager.getAccountsByType("com.google");
    try {
      contactsSyncAdapter.ensureSpecialGroupsAreCreated(accounts);
    } catch (RemoteException e) {
      Log.e("ContactsSyncAdapter",
          "ensureSpecialGroupsAreCreated failed when handling the accounts changed intent", e);
    }
  }
}
