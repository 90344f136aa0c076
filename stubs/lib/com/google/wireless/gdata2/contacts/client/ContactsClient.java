/*
 * Stand-in for the gdata2 contacts service client: the generic GData operations plus the photo
 * media requests.
 */
package com.google.wireless.gdata2.contacts.client;

import com.google.wireless.gdata2.client.AuthenticationException;
import com.google.wireless.gdata2.client.ForbiddenException;
import com.google.wireless.gdata2.client.GDataClient;
import com.google.wireless.gdata2.client.GDataParserFactory;
import com.google.wireless.gdata2.client.GDataServiceClient;
import com.google.wireless.gdata2.client.HttpException;
import com.google.wireless.gdata2.client.ResourceGoneException;
import com.google.wireless.gdata2.client.ResourceNotModifiedException;

import java.io.IOException;
import java.io.InputStream;

public class ContactsClient extends GDataServiceClient {
  public ContactsClient(GDataClient gDataClient, GDataParserFactory parserFactory) {
    super(gDataClient, parserFactory);
  }

  /** "cp", the contacts auth token type. */
  @Override
  public String getServiceName() {
    return "cp";
  }

  /**
   * GETs the media (photo bytes) at url, with If-None-Match eTag when not null. No photo is a
   * ResourceNotFoundException. The caller closes the stream.
   */
  public InputStream getMediaEntryAsStream(String url, String authToken, String eTag)
      throws IOException, HttpException, AuthenticationException, ForbiddenException,
      ResourceNotModifiedException, ResourceGoneException {
    try {
      return getGDataClient().getAsStream(url, authToken, eTag);
    } catch (HttpException e) {
      throw convertGet(e);
    }
  }

  /** PUTs the bytes of data as contentType to url, with If-Match eTag when not null. */
  public void updateMediaEntry(String url, InputStream data, String contentType, String authToken,
      String eTag) throws IOException, HttpException, AuthenticationException, ForbiddenException {
    InputStream in;
    try {
      in = getGDataClient().updateMediaEntry(url, authToken, eTag, data, contentType);
    } catch (HttpException e) {
      throw convert(e);
    }
    in.close();
  }
}
