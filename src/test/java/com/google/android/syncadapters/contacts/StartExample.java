package com.google.android.syncadapters.contacts;

import android.content.ContentValues;
import android.content.SyncResult;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: puts the contacts of an Atom feed on the GData server stand-in (the shipped sample,
 * or the file the system property sample.feed names), runs one sync as Android starts it, and
 * prints the sync result and the synced contacts. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void run() throws Exception {
    SyncHost host = new SyncHost();
    String file = System.getProperty("sample.feed");
    try (InputStream feed = file != null ? new FileInputStream(file)
        : getClass().getResourceAsStream("/sample-contacts.xml")) {
      host.server.importFeed(host.account.name, feed);
    }
    SyncResult result = host.sync();
    System.out.println("SyncResult: " + result.toDebugString() + " " + result.stats);
    for (ContentValues contact : host.rows(RawContacts.CONTENT_URI, null)) {
      System.out.println("raw contact " + contact.getAsString(RawContacts._ID) + " sourceid="
          + contact.getAsString(RawContacts.SOURCE_ID) + " dirty="
          + contact.getAsString(RawContacts.DIRTY));
      for (ContentValues row : host.rows(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
          contact.getAsString(RawContacts._ID))) {
        TreeMap<String, Object> shown = new TreeMap<>();
        for (String key : row.keySet()) {
          Object value = row.get(key);
          if (value != null && key.matches("data\\d+|group_sourceid")) {
            shown.put(key, value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
          }
        }
        System.out.println("  " + row.getAsString(Data.MIMETYPE) + " " + shown);
      }
    }
    host.close();
  }
}
