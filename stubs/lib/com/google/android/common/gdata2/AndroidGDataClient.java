/*
 * Stand-in for the Android GData HTTP transport of the gdata2 client library, over
 * java.net.HttpURLConnection. The Gservices setting "gdata_server_origin" (e.g.
 * http://127.0.0.1:43210), when set, replaces the https://www.google.com origin of every request.
 */
package com.google.android.common.gdata2;

import android.content.Context;

import com.google.android.gsf.Gservices;
import com.google.wireless.gdata2.client.BadRequestException;
import com.google.wireless.gdata2.client.GDataClient;
import com.google.wireless.gdata2.client.HttpException;
import com.google.wireless.gdata2.client.PreconditionFailedException;
import com.google.wireless.gdata2.client.ResourceNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidGDataClient implements GDataClient {
  private static final String CANONICAL_ORIGIN = "https://www.google.com";
  private static final String ATOM_CONTENT_TYPE = "application/atom+xml; charset=UTF-8";

  private final Context context;
  private final String applicationAndVersion;
  private final String feedProtocolVersion;

  /** The body of a request and its content type. */
  protected static final class HttpRequestCreator {
    private final String contentType;
    private final byte[] body;

    HttpRequestCreator(String contentType, byte[] body) {
      this.contentType = contentType;
      this.body = body;
    }
  }

  /**
   * @param applicationAndVersion sent as the User-Agent
   * @param feedProtocolVersion sent as the GData-Version
   */
  public AndroidGDataClient(Context context, String applicationAndVersion,
      String feedProtocolVersion) {
    this.context = context;
    this.applicationAndVersion = applicationAndVersion;
    this.feedProtocolVersion = feedProtocolVersion;
  }

  @Override
  public InputStream getAsStream(String url, String authToken, String eTag)
      throws HttpException, IOException {
    return createAndExecuteMethod(null, url, authToken, eTag, "GET");
  }

  @Override
  public InputStream createEntry(String feedUrl, String authToken, byte[] entry)
      throws HttpException, IOException {
    return createAndExecuteMethod(new HttpRequestCreator(ATOM_CONTENT_TYPE, entry), feedUrl,
        authToken, null, "POST");
  }

  @Override
  public InputStream updateEntry(String editUri, String authToken, String eTag, byte[] entry)
      throws HttpException, IOException {
    return createAndExecuteMethod(new HttpRequestCreator(ATOM_CONTENT_TYPE, entry), editUri,
        authToken, eTag, "PUT");
  }

  @Override
  public void deleteEntry(String editUri, String authToken, String eTag)
      throws HttpException, IOException {
    createAndExecuteMethod(null, editUri, authToken, eTag, "DELETE").close();
  }

  /** media is read to its end and closed. */
  @Override
  public InputStream updateMediaEntry(String editUri, String authToken, String eTag,
      InputStream media, String contentType) throws HttpException, IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = media.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
    } finally {
      media.close();
    }
    return createAndExecuteMethod(new HttpRequestCreator(contentType, bytes.toByteArray()),
        editUri, authToken, eTag, "PUT");
  }

  /**
   * Sends one request and returns the body of a 2xx answer; the caller closes it. Any other status
   * throws: 400 BadRequestException, 404 ResourceNotFoundException, 412
   * PreconditionFailedException, else HttpException with the status and the Retry-After time.
   *
   * @param requestCreator the request body, or null for none
   * @param ifMatch the etag the request is conditional on: If-Match, or If-None-Match for a GET;
   *     null for none
   */
  protected InputStream createAndExecuteMethod(HttpRequestCreator requestCreator, String url,
      String authToken, String ifMatch, String method) throws HttpException, IOException {
    HttpURLConnection connection =
        (HttpURLConnection) new URL(applyOrigin(url)).openConnection();
    connection.setRequestMethod(method);
    connection.setUseCaches(false);
    connection.setRequestProperty("User-Agent", applicationAndVersion);
    connection.setRequestProperty("GData-Version", feedProtocolVersion);
    if (authToken != null) {
      connection.setRequestProperty("Authorization", "GoogleLogin auth=" + authToken);
    }
    if (ifMatch != null) {
      connection.setRequestProperty("GET".equals(method) ? "If-None-Match" : "If-Match", ifMatch);
    }
    if (requestCreator != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", requestCreator.contentType);
      OutputStream out = connection.getOutputStream();
      try {
        out.write(requestCreator.body);
      } finally {
        out.close();
      }
    }
    int status = connection.getResponseCode();
    if (status >= 200 && status < 300) {
      return connection.getInputStream();
    }
    String message = method + " " + url + " failed: " + status + " "
        + connection.getResponseMessage();
    long retryAfter = retryAfter(connection.getHeaderField("Retry-After"));
    InputStream error = connection.getErrorStream();
    if (error != null) {
      error.close();
    }
    connection.disconnect();
    switch (status) {
      case HttpURLConnection.HTTP_BAD_REQUEST:
        throw new BadRequestException(message);
      case HttpURLConnection.HTTP_NOT_FOUND:
        throw new ResourceNotFoundException(message);
      case HttpURLConnection.HTTP_PRECON_FAILED:
        throw new PreconditionFailedException(message);
      default:
        throw new HttpException(message, status, retryAfter);
    }
  }

  /** Replaces the canonical origin by the configured one, if any. */
  private String applyOrigin(String url) {
    String origin = Gservices.getString(context.getContentResolver(), "gdata_server_origin", null);
    if (origin != null && url.startsWith(CANONICAL_ORIGIN + "/")) {
      return origin + url.substring(CANONICAL_ORIGIN.length());
    }
    return url;
  }

  /** Now plus the header's delay in seconds, in seconds since the epoch; 0 without a delay. */
  private static long retryAfter(String header) {
    if (header == null) {
      return 0;
    }
    try {
      return System.currentTimeMillis() / 1000 + Long.parseLong(header.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
