/*
 * Stand-in for the Google services framework's Gservices settings, which a device gets pushed
 * from the server. Here a key's value is the Java system property of the same name, else the
 * caller's default; runs and tests set and clear the properties.
 */
package com.google.android.gsf;

import android.content.ContentResolver;

public final class Gservices {
  private Gservices() {}

  public static String getString(ContentResolver resolver, String key, String defValue) {
    return System.getProperty(key, defValue);
  }

  public static boolean getBoolean(ContentResolver resolver, String key, boolean defValue) {
    String value = System.getProperty(key);
    return value == null ? defValue : "true".equals(value) || "1".equals(value);
  }

  public static int getInt(ContentResolver resolver, String key, int defValue) {
    try {
      return Integer.parseInt(System.getProperty(key));
    } catch (NumberFormatException e) {
      return defValue;
    }
  }
}
