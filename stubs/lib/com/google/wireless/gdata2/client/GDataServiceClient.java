/*
 * Stand-in for the gdata2 client library's service client: the GData operations (feed, entry
 * create/read/update/delete) on top of a GDataClient transport and a GDataParserFactory.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.parser.GDataParser;
import com.google.wireless.gdata2.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The transport reports every non-2xx status as an HttpException. This layer turns 401 into
 * AuthenticationException and 403 into ForbiddenException for every request, and for GETs also
 * 304 into ResourceNotModifiedException and 410 into ResourceGoneException. 400, 404 and 412 stay
 * the HttpException subclasses BadRequestException, ResourceNotFoundException and
 * PreconditionFailedException; every other status (503 with its retry-after) a plain
 * HttpException.
 */
public abstract class GDataServiceClient {
  private final GDataClient gDataClient;
  private final GDataParserFactory parserFactory;

  protected GDataServiceClient(GDataClient gDataClient, GDataParserFactory parserFactory) {
    this.gDataClient = gDataClient;
    this.parserFactory = parserFactory;
  }

  /** The service name of the auth token type. */
  public abstract String getServiceName();

  protected GDataClient getGDataClient() {
    return gDataClient;
  }

  public QueryParams createQueryParams() {
    return new QueryParams();
  }

  /**
   * GETs feedUrl (with If-None-Match eTag when not null) and returns a streaming parser over the
   * answer, whose entries are new instances of entryClass. The caller closes the parser.
   */
  public GDataParser getParserForFeed(Class entryClass, String feedUrl, String authToken,
      String eTag) throws ParseException, IOException, HttpException, AuthenticationException,
      ResourceNotModifiedException, ForbiddenException, ResourceGoneException {
    InputStream in;
    try {
      in = gDataClient.getAsStream(feedUrl, authToken, eTag);
    } catch (HttpException e) {
      throw convertGet(e);
    }
    return createParser(entryClass, in);
  }

  /** GETs one entry (with If-None-Match eTag when not null). */
  public Entry getEntry(Class entryClass, String url, String authToken, String eTag)
      throws ParseException, IOException, HttpException, AuthenticationException,
      ResourceNotModifiedException, ForbiddenException, ResourceGoneException {
    InputStream in;
    try {
      in = gDataClient.getAsStream(url, authToken, eTag);
    } catch (HttpException e) {
      throw convertGet(e);
    }
    return parseEntry(entryClass, in);
  }

  /** POSTs entry to feedUrl and returns the entry the server created. */
  public Entry createEntry(String feedUrl, String authToken, Entry entry) throws ParseException,
      IOException, HttpException, AuthenticationException, ForbiddenException {
    byte[] body = serialize(entry);
    InputStream in;
    try {
      in = gDataClient.createEntry(feedUrl, authToken, body);
    } catch (HttpException e) {
      throw convert(e);
    }
    return parseEntry(entry.getClass(), in);
  }

  /** PUTs entry to its edit URI with If-Match its etag and returns the server's entry. */
  public Entry updateEntry(Entry entry, String authToken) throws ParseException, IOException,
      HttpException, AuthenticationException, ForbiddenException {
    if (entry.getEditUri() == null) {
      throw new ParseException("entry has no edit URI: " + entry);
    }
    byte[] body = serialize(entry);
    InputStream in;
    try {
      in = gDataClient.updateEntry(entry.getEditUri(), authToken, entry.getETag(), body);
    } catch (HttpException e) {
      throw convert(e);
    }
    return parseEntry(entry.getClass(), in);
  }

  /** DELETEs editUri with If-Match eTag (when not null). */
  public void deleteEntry(String editUri, String authToken, String eTag)
      throws IOException, HttpException, AuthenticationException, ForbiddenException {
    try {
      gDataClient.deleteEntry(editUri, authToken, eTag);
    } catch (HttpException e) {
      throw convert(e);
    }
  }

  /** Throws the typed exception for 401 and 403; otherwise returns e for the caller to throw. */
  protected static HttpException convert(HttpException e)
      throws AuthenticationException, ForbiddenException {
    switch (e.getStatusCode()) {
      case HttpURLConnection.HTTP_UNAUTHORIZED:
        throw new AuthenticationException(e.getMessage(), e);
      case HttpURLConnection.HTTP_FORBIDDEN:
        throw new ForbiddenException(e.getMessage());
      default:
        return e;
    }
  }

  /** As convert, plus 304 and 410, which only GETs report typed. */
  protected static HttpException convertGet(HttpException e) throws AuthenticationException,
      ForbiddenException, ResourceNotModifiedException, ResourceGoneException {
    switch (e.getStatusCode()) {
      case HttpURLConnection.HTTP_NOT_MODIFIED:
        throw new ResourceNotModifiedException(e.getMessage());
      case HttpURLConnection.HTTP_GONE:
        throw new ResourceGoneException(e.getMessage());
      default:
        return convert(e);
    }
  }

  private GDataParser createParser(Class entryClass, InputStream in)
      throws ParseException, IOException {
    try {
      return parserFactory.createParser(entryClass, in);
    } catch (ParseException e) {
      in.close();
      throw e;
    }
  }

  private Entry parseEntry(Class entryClass, InputStream in) throws ParseException, IOException {
    GDataParser parser = createParser(entryClass, in);
    try {
      return parser.parseStandaloneEntry();
    } finally {
      parser.close();
    }
  }

  private byte[] serialize(Entry entry) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    parserFactory.serializeEntry(entry, out);
    return out.toByteArray();
  }
}
