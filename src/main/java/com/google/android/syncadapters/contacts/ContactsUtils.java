package com.google.android.syncadapters.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactsUtils {
    static String lastItemFromUri(String uri) {
        // With no '/' lastIndexOf gives -1, so the whole string is returned, and a trailing '/'
        // gives "". Example: "a/b/c" yields "c".
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /**
     * Reads the contents of the input stream and converts them
     * to a byte array.
     */
    static byte[] inputStreamToByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count;
        // Reads until read returns -1. The stream is not closed here.
        while ((count = input.read(data)) >= 0) {
            buffer.write(data, 0, count);
        }
        return buffer.toByteArray();
    }

    /**
     * Builds an assert operation that expects exactly one row for the given
     * entity ID whose column 'colName' is equal to the desired value.
     *
     * @param contentUri The base content URI of the entity
     * @param id   Resource ID
     * @param colName Column name
     * @param colValue Column value
     * @return ContentProviderOperation
     */
    static ContentProviderOperation newEntityVersionMatchesAssert(Uri contentUri, long id,
            String colName, long colValue) {
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        // The batch fails when applied if the count differs from one, for example when the column
        // no longer holds colValue.
        return ContentProviderOperation.newAssertQuery(uri)
                .withValue(colName, colValue)
                .withExpectedCount(1)
                .build();
    }

    /**
     * Builds an assert operation that expects no row under the given URI
     * whose column 'columnName' is equal to the given value.
     */
    static ContentProviderOperation newEntityDoesNotExistAssert(Uri contentUri, String columnName,
            String value) {
        // The value goes in as a selection argument, but columnName is concatenated into the
        // selection as is.
        return ContentProviderOperation.newAssertQuery(contentUri)
                .withSelection(columnName + "=?", new String[] {value})
                .withExpectedCount(0)
                .build();
    }
}
