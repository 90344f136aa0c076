/*
 * Stand-in for the gdata2 client library: HTTP 404 Not Found.
 */
package com.google.wireless.gdata2.client;

public class ResourceNotFoundException extends HttpException {
  public ResourceNotFoundException(String message) {
    super(message, 404, 0);
  }
}
