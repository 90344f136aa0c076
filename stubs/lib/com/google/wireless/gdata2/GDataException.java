/*
 * Stand-in for the gdata2 client library's base exception: every checked failure of the GData
 * client (HTTP statuses, authentication, parse errors, conflicts) extends it.
 */
package com.google.wireless.gdata2;

public class GDataException extends Exception {
  public GDataException() {
  }

  public GDataException(String message) {
    super(message);
  }

  public GDataException(String message, Throwable cause) {
    super(message, cause);
  }
}
