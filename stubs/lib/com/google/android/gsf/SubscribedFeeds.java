/*
 * Stand-in for the Google services framework's SubscribedFeeds, which registers the feeds whose
 * server pushes start a sync. Here the subscriptions are kept in this process.
 */
package com.google.android.gsf;

import android.accounts.Account;
import android.content.ContentResolver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SubscribedFeeds {
  private static final Map<String, Set<String>> sFeeds = new HashMap<>();

  private SubscribedFeeds() {}

  /** Makes the account's subscriptions for the authority exactly the given feeds. */
  public static void manageSubscriptions(ContentResolver resolver, Account account,
      String authority, String service, String... feeds) {
    synchronized (sFeeds) {
      sFeeds.put(account + " " + authority, new HashSet<>(Arrays.asList(feeds)));
    }
  }

  public static Set<String> getSubscribedFeeds(Account account, String authority) {
    synchronized (sFeeds) {
      Set<String> feeds = sFeeds.get(account + " " + authority);
      return feeds == null ? new HashSet<>() : new HashSet<>(feeds);
    }
  }
}
