/*
 * Stand-in for the gdata2 client library: the server refused the auth token (HTTP 401), or no
 * token could be had.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class AuthenticationException extends GDataException {
  public AuthenticationException() {
  }

  public AuthenticationException(String message) {
    super(message);
  }

  public AuthenticationException(String message, Throwable cause) {
    super(message, cause);
  }
}
