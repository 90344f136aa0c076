package com.google.android.syncadapters.contacts;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Google image-serving (FIFE) URLs carry the image options, such as the size, in the URL itself:
 * either after "=" at the end of the path (".../AbCd=s96-c"), or as the path segment before the
 * file name (".../a/b/c/d/s96-c/photo.jpg", where that segment may be missing).
 */
final class FIFEUtil {
  private FIFEUtil() {}

  static boolean isFifeHostedUrl(String url) {
    final String host = url == null ? null : Uri.parse(url).getHost();
    return host != null
        && (host.endsWith(".googleusercontent.com") || host.endsWith(".ggpht.com"));
  }

  /** Replaces the URL's options with the size, "-c" to crop and "-p" for the image proxy. */
  static String setImageUrlSize(int size, String url, boolean crop, boolean addProxy) {
    final String options = "s" + size + (crop ? "-c" : "") + (addProxy ? "-p" : "");
    final Uri uri = Uri.parse(url);
    final String[] segments = uri.getEncodedPath().substring(1).split("/");
    final int last = segments.length - 1;
    if (last == 4) {
      // Four id segments and the file name: the options segment goes before the file name.
      segments[last] = options + "/" + segments[last];
    } else if (last == 5) {
      segments[4] = options;
    } else {
      final int equals = segments[last].indexOf('=');
      segments[last] = (equals < 0 ? segments[last] : segments[last].substring(0, equals))
          + "=" + options;
    }
    return uri.buildUpon().encodedPath("/" + TextUtils.join("/", segments)).build().toString();
  }
}
