/*
 * Stand-in for the gdata2 client library's feed query parameters: an ordered set of name=value
 * pairs appended, URL-encoded, to a feed URL.
 */
package com.google.wireless.gdata2.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParams {
  private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

  /** Sets a parameter, replacing an earlier value; a null value removes it. */
  public void setParamValue(String name, String value) {
    if (value == null) {
      params.remove(name);
    } else {
      params.put(name, value);
    }
  }

  public void setMaxResults(int maxResults) {
    setParamValue("max-results", String.valueOf(maxResults));
  }

  public void setUpdatedMin(String updatedMin) {
    setParamValue("updated-min", updatedMin);
  }

  /** 1-based index of the first entry to return. */
  public void setStartIndex(int startIndex) {
    setParamValue("start-index", String.valueOf(startIndex));
  }

  /** Appends the parameters to feedUrl, after '&' when it already has a query, else after '?'. */
  public String generateQueryUrl(String feedUrl) {
    StringBuilder sb = new StringBuilder(feedUrl);
    boolean hasQuery = feedUrl.indexOf('?') >= 0;
    for (Map.Entry<String, String> param : params.entrySet()) {
      sb.append(hasQuery ? '&' : '?');
      hasQuery = true;
      sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
    }
    return sb.toString();
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
