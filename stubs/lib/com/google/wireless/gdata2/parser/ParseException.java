/*
 * Stand-in for the gdata2 client library's parse exception: a feed or entry that cannot be read,
 * or data that cannot be converted.
 */
package com.google.wireless.gdata2.parser;

import com.google.wireless.gdata2.GDataException;

public class ParseException extends GDataException {
  public ParseException(String message) {
    super(message);
  }

  public ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
