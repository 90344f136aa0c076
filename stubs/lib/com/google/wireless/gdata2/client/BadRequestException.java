/*
 * Stand-in for the gdata2 client library: HTTP 400 Bad Request.
 */
package com.google.wireless.gdata2.client;

public class BadRequestException extends HttpException {
  public BadRequestException(String message) {
    super(message, 400, 0);
  }
}
