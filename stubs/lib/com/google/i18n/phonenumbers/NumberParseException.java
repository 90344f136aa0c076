/* Stand-in for the libphonenumber library's parse error. */
package com.google.i18n.phonenumbers;

public class NumberParseException extends Exception {
  public NumberParseException(String message) {
    super(message);
  }
}
