/*
 * Stand-in for the gdata2 client library: an HTTP status other than 2xx. The transport throws it
 * (or its 400/404/412 subclasses); GDataServiceClient turns 401/403 (and on feeds 304/410) into the
 * typed exceptions.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.GDataException;

public class HttpException extends GDataException {
  private final int statusCode;
  private final long retryAfter;

  /**
   * @param retryAfter absolute time in seconds since the epoch before which the request should not
   *     be repeated (now + the Retry-After header), or 0 when the response gave none
   */
  public HttpException(String message, int statusCode, long retryAfter) {
    super(message);
    this.statusCode = statusCode;
    this.retryAfter = retryAfter;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** Seconds since the epoch, the unit of SyncResult.delayUntil; 0 when unknown. */
  public long getRetryAfter() {
    return retryAfter;
  }
}
