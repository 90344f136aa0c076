/*
 * Stand-in for the gdata2 client library's streaming parser over one Atom response (a feed, or a
 * single entry).
 */
package com.google.wireless.gdata2.parser;

import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.data.Feed;

import java.io.IOException;

public interface GDataParser {
  /** Reads the feed header up to the first entry (or the end of the feed). */
  Feed parseFeedEnvelope() throws ParseException, IOException;

  /** True while an entry of the feed is still to be read by readNextEntry. */
  boolean hasMoreData();

  /**
   * Reads the next entry of the feed into entry, or into a new instance of the parser's entry class
   * when entry is null. On a ParseException the parser has already moved past the bad entry, so
   * the caller may go on with hasMoreData().
   */
  Entry readNextEntry(Entry entry) throws ParseException, IOException;

  /** Reads a document whose root element is an entry. */
  Entry parseStandaloneEntry() throws ParseException, IOException;

  /** Closes the underlying stream. */
  void close();
}
