package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gsf.Gservices;

/**
 * This JobIntentService handles the work forwarded to it for the
 * ContactsSyncAdapter by making sure the special groups exist for all accounts.
 */
public class ContactsSyncAdapterJobIntentService extends JobIntentService {
  @Override
  protected void onHandleWork(Intent intent) {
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
