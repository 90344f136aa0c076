package com.google.android.syncadapters.contacts.delegation;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/** A pure data class used to wrap and store sync inputs. */
final class SyncInputs {

  /**
   * Used to read settings and to start the delegate service.
   */
  final Context mContext;
  /**
   * May be null; updateSyncResults then copies nothing.
   */
  final SyncResult mSyncResult;
  final Account mAccount;
  final Bundle mBundle;

  /**
   * Creates a new instance of the class.
   *
   * @param context the application context
   * @param account the account the sync has been requested for
   * @param bundle extras
   * @param result the sync result for the current sync request (set to {@code null} if not
   *     available)
   */
  SyncInputs(
      Context context,
      Account account,
      Bundle bundle,
      SyncResult result) {
    mContext = context;
    mAccount = account;
    mBundle = bundle;
    mSyncResult = result;
  }
}
