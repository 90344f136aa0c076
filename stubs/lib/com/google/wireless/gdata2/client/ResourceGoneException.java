/*
 * Stand-in for the gdata2 client library: HTTP 410 Gone (the server no longer holds the deletions
 * back to updated-min).
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class ResourceGoneException extends GDataException {
  public ResourceGoneException(String message) {
    super(message);
  }
}
