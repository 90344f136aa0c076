/*
 * Stand-in for the gdata2 client library: the service is unavailable (HTTP 503) until retryAfter.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class ResourceUnavailableException extends GDataException {
  private final long retryAfter;

  /** @param retryAfter absolute time in seconds since the epoch, as HttpException.getRetryAfter */
  public ResourceUnavailableException(long retryAfter) {
    super("resource unavailable, retry after " + retryAfter);
    this.retryAfter = retryAfter;
  }

  public long getRetryAfter() {
    return retryAfter;
  }
}
