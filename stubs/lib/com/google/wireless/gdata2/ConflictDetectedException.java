/*
 * Stand-in for the gdata2 client library's conflict exception: an insert was refused because the
 * server holds a conflicting entry.
 */
package com.google.wireless.gdata2;

import com.google.wireless.gdata2.data.Entry;

public class ConflictDetectedException extends GDataException {
  public ConflictDetectedException(Entry conflictingEntry) {
    super("conflict detected for " + conflictingEntry);
  }
}
