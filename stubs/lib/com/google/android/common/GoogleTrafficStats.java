/*
 * Stand-in for the Google common library's GoogleTrafficStats: the traffic-stats tag bits that tell
 * which kind of domain an account belongs to.
 */
package com.google.android.common;

public final class GoogleTrafficStats {
  private GoogleTrafficStats() {}

  /** Bits 0x80000, 0x100000 and 0x200000, which the sync code's other tag bits leave free. */
  public static int getDomainType(String accountName) {
    String domain = accountName.substring(accountName.lastIndexOf('@') + 1).toLowerCase();
    if (domain.equals("gmail.com") || domain.equals("googlemail.com")) {
      return 0x100000;
    }
    return domain.equals("google.com") ? 0x200000 : 0x80000;
  }
}
