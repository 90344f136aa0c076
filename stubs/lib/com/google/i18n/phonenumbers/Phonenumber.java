/* Stand-in for the libphonenumber library's Phonenumber: wraps the framework's copy. */
package com.google.i18n.phonenumbers;

public final class Phonenumber {
  private Phonenumber() {}

  public static class PhoneNumber {
    final com.android.i18n.phonenumbers.Phonenumber.PhoneNumber mNumber;

    PhoneNumber(com.android.i18n.phonenumbers.Phonenumber.PhoneNumber number) {
      mNumber = number;
    }
  }
}
