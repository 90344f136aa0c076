/*
 * Stand-in for the gdata2 client library's factory of the parsers and the serializer of one GData
 * service's documents.
 */
package com.google.wireless.gdata2.client;

import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.parser.GDataParser;
import com.google.wireless.gdata2.parser.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface GDataParserFactory {
  /** A parser over in that builds entries of entryClass; it closes in when closed. */
  GDataParser createParser(Class entryClass, InputStream in) throws ParseException;

  /** Writes entry as an Atom entry document (a request body: no etag, links or updated). */
  void serializeEntry(Entry entry, OutputStream out) throws IOException;
}
