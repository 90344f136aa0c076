/*
 * Stand-in for the libphonenumber library's PhoneNumberUtil: hands on to the copy of that library
 * that the Android framework carries (com.android.i18n.phonenumbers).
 */
package com.google.i18n.phonenumbers;

public final class PhoneNumberUtil {
  /**
   * Only E164 and RFC3966 exist here, while the library's PhoneNumberFormat also has INTERNATIONAL
   * and NATIONAL.
   */
  public enum PhoneNumberFormat { E164, RFC3966 }

  private static PhoneNumberUtil sInstance;

  private final com.android.i18n.phonenumbers.PhoneNumberUtil mUtil =
      com.android.i18n.phonenumbers.PhoneNumberUtil.getInstance();

  private PhoneNumberUtil() {}

  public static synchronized PhoneNumberUtil getInstance() {
    if (sInstance == null) {
      sInstance = new PhoneNumberUtil();
    }
    return sInstance;
  }

  public Phonenumber.PhoneNumber parse(String number, String defaultRegion)
      throws NumberParseException {
    try {
      return new Phonenumber.PhoneNumber(mUtil.parse(number, defaultRegion));
    } catch (com.android.i18n.phonenumbers.NumberParseException e) {
      // Only the message is kept, so the error type that the library's NumberParseException
      // carries is lost.
      throw new NumberParseException(e.getMessage());
    }
  }

  public boolean isValidNumber(Phonenumber.PhoneNumber number) {
    return mUtil.isValidNumber(number.mNumber);
  }

  public String format(Phonenumber.PhoneNumber number, PhoneNumberFormat format) {
    return mUtil.format(number.mNumber,
        com.android.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.valueOf(format.name()));
  }
}
