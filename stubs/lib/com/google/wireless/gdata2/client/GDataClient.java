/*
 * Stand-in for the gdata2 client library's HTTP transport interface: one method per request kind.
 * Non-2xx answers throw HttpException (BadRequestException, ResourceNotFoundException and
 * PreconditionFailedException for 400, 404 and 412).
 */
package com.google.wireless.gdata2.client;

import java.io.IOException;
import java.io.InputStream;

public interface GDataClient {
  /** GET; a non-null eTag is sent as If-None-Match. The caller closes the stream. */
  InputStream getAsStream(String url, String authToken, String eTag)
      throws HttpException, IOException;

  /** POST an Atom entry; returns the response body. */
  InputStream createEntry(String feedUrl, String authToken, byte[] entry)
      throws HttpException, IOException;

  /** PUT an Atom entry with If-Match eTag (when not null); returns the response body. */
  InputStream updateEntry(String editUri, String authToken, String eTag, byte[] entry)
      throws HttpException, IOException;

  /** DELETE with If-Match eTag (when not null). */
  void deleteEntry(String editUri, String authToken, String eTag)
      throws HttpException, IOException;

  /** PUT media bytes with If-Match eTag (when not null); returns the response body. */
  InputStream updateMediaEntry(String editUri, String authToken, String eTag, InputStream media,
      String contentType) throws HttpException, IOException;
}
