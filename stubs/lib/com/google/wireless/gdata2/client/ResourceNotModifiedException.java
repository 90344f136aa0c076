/*
 * Stand-in for the gdata2 client library: HTTP 304 Not Modified (the answer to a GET with
 * If-None-Match).
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class ResourceNotModifiedException extends GDataException {
  public ResourceNotModifiedException(String message) {
    super(message);
  }
}
