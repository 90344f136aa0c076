/*
 * Wraps the GData client so that any feed URL given with an http scheme is sent over https
 * instead, while every other URL passes through unchanged.
 */
package com.google.android.syncadapters;

import android.content.Context;

import com.google.android.common.gdata2.AndroidGDataClient;
import com.google.wireless.gdata2.client.HttpException;

import java.io.IOException;
import java.io.InputStream;

public final class HttpsOnlyAndroidGDataClient extends AndroidGDataClient {
  public HttpsOnlyAndroidGDataClient(Context context, String applicationAndVersion,
      String feedProtocolVersion) {
    super(context, applicationAndVersion, feedProtocolVersion);
  }

  @Override
  protected InputStream createAndExecuteMethod(HttpRequestCreator requestCreator, String feedUrl,
      String authToken, String ifMatch, String method) throws HttpException, IOException {
    String updateFeedUrl = feedUrl;
    if (feedUrl.startsWith("http://")) {
      updateFeedUrl = "https://" + feedUrl.substring("http://".length());
    }
    return super.createAndExecuteMethod(requestCreator, updateFeedUrl, authToken, ifMatch, method);
  }
}
