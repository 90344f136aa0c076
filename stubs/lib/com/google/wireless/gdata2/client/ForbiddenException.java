/*
 * Stand-in for the gdata2 client library: HTTP 403 Forbidden.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class ForbiddenException extends GDataException {
  public ForbiddenException(String message) {
    super(message);
  }
}
