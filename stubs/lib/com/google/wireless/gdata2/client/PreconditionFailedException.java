/*
 * Stand-in for the gdata2 client library: HTTP 412 Precondition Failed (the If-Match etag is
 * stale).
 */
package com.google.wireless.gdata2.client;

public class PreconditionFailedException extends HttpException {
  public PreconditionFailedException(String message) {
    super(message, 412, 0);
  }
}
