package com.google.android.syncadapters;

import android.accounts.Account;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Builds the provider URIs the sync adapter writes through and the feed URLs it reads.
 */
public final class SyncAdapterUtils {
  private SyncAdapterUtils() {}

  /**
   * Marks the caller as the sync adapter, so the provider neither marks the rows dirty nor keeps
   * deleted rows.
   */
  public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
    return uri.buildUpon()
        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
        .build();
  }

  /** Limits the URI to the account's rows, as the sync adapter. */
  public static Uri addQueryParameters(Uri uri, Account account) {
    return addCallerIsSyncAdapterParameter(uri.buildUpon()
        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
        .build());
  }

  /**
   * The feed URLs carry the raw account name as a path segment; the server's URLs carry it
   * percent-encoded. For example ".../contacts/a@b.com/base" becomes ".../contacts/a%40b.com/base".
   */
  public static String rewriteUrlForAccount(Account account, String url) {
    return url.replace("/" + account.name + "/", "/" + Uri.encode(account.name) + "/");
  }
}
