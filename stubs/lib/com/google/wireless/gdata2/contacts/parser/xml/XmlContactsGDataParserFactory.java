/*
 * Stand-in for the gdata2 contacts parser factory: streaming parsers over contacts and groups
 * feeds and entries, and the entry serializer (the XML names are in ContactsXml).
 */
package com.google.wireless.gdata2.contacts.parser.xml;

import com.google.wireless.gdata2.client.GDataParserFactory;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.data.Feed;
import com.google.wireless.gdata2.parser.GDataParser;
import com.google.wireless.gdata2.parser.ParseException;
import com.google.wireless.gdata2.parser.xml.XmlParserFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlContactsGDataParserFactory implements GDataParserFactory {
  private final XmlParserFactory xmlParserFactory;

  public XmlContactsGDataParserFactory(XmlParserFactory xmlParserFactory) {
    this.xmlParserFactory = xmlParserFactory;
  }

  @Override
  public GDataParser createParser(Class entryClass, InputStream in) throws ParseException {
    try {
      XmlPullParser parser = xmlParserFactory.createParser();
      parser.setInput(in, null);
      return new FeedParser(parser, in, entryClass);
    } catch (XmlPullParserException e) {
      throw new ParseException("cannot start parsing", e);
    }
  }

  @Override
  public void serializeEntry(Entry entry, OutputStream out) throws IOException {
    XmlSerializer serializer;
    try {
      serializer = xmlParserFactory.createSerializer();
    } catch (XmlPullParserException e) {
      throw new IOException("cannot create an XML serializer", e);
    }
    serializer.setOutput(out, "UTF-8");
    serializer.startDocument("UTF-8", null);
    ContactsXml.writeEntry(serializer, entry);
    serializer.endDocument();
    serializer.flush();
  }

  /**
   * Reads a feed: the envelope, then one entry per readNextEntry. Between calls the parser sits on
   * the START_TAG of the next entry, or on the feed's END_TAG when there is none. Malformed XML
   * ends the feed (hasMoreData() turns false).
   */
  private static final class FeedParser implements GDataParser {
    private final XmlPullParser parser;
    private final InputStream in;
    private final Class entryClass;
    private boolean stopped;

    FeedParser(XmlPullParser parser, InputStream in, Class entryClass) {
      this.parser = parser;
      this.in = in;
      this.entryClass = entryClass;
    }

    @Override
    public Feed parseFeedEnvelope() throws ParseException, IOException {
      try {
        if (!nextRootElement("feed")) {
          throw new ParseException("not an Atom feed: " + parser.getPositionDescription());
        }
        Feed feed = new Feed();
        while (ContactsXml.nextChild(parser, 1)) {
          String ns = parser.getNamespace();
          String name = parser.getName();
          if (ContactsXml.ATOM.equals(ns) && "entry".equals(name)) {
            break;
          } else if (ContactsXml.ATOM.equals(ns) && "updated".equals(name)) {
            feed.setLastUpdated(ContactsXml.readText(parser));
          } else if (ContactsXml.OPENSEARCH.equals(ns) && "totalResults".equals(name)) {
            feed.setTotalResults(readInt());
          } else if (ContactsXml.OPENSEARCH.equals(ns) && "itemsPerPage".equals(name)) {
            feed.setItemsPerPage(readInt());
          } else {
            ContactsXml.skip(parser);
          }
        }
        return feed;
      } catch (XmlPullParserException e) {
        stopped = true;
        throw new ParseException("malformed feed", e);
      }
    }

    @Override
    public boolean hasMoreData() {
      try {
        return !stopped && parser.getEventType() == XmlPullParser.START_TAG
            && parser.getDepth() == 2 && "entry".equals(parser.getName())
            && ContactsXml.ATOM.equals(parser.getNamespace());
      } catch (XmlPullParserException e) {
        return false;
      }
    }

    @Override
    public Entry readNextEntry(Entry entry) throws ParseException, IOException {
      if (!hasMoreData()) {
        throw new ParseException("no entry to read");
      }
      Entry result = entry != null ? entry : newEntry();
      ParseException error = null;
      try {
        try {
          ContactsXml.readEntry(parser, result);
        } catch (ParseException e) {
          // Move to the end of the bad entry so that the next one can be read.
          error = e;
          while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != 2) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
              stopped = true;
              break;
            }
          }
        }
        // Move to the next entry, or to the end of the feed, skipping other elements.
        while (!stopped && ContactsXml.nextChild(parser, 1)) {
          if (hasMoreData()) {
            break;
          }
          ContactsXml.skip(parser);
        }
      } catch (XmlPullParserException e) {
        stopped = true;
        throw new ParseException("malformed entry", e);
      }
      if (error != null) {
        throw error;
      }
      return result;
    }

    @Override
    public Entry parseStandaloneEntry() throws ParseException, IOException {
      try {
        if (!nextRootElement("entry")) {
          throw new ParseException("not an Atom entry: " + parser.getPositionDescription());
        }
        Entry entry = newEntry();
        ContactsXml.readEntry(parser, entry);
        return entry;
      } catch (XmlPullParserException e) {
        throw new ParseException("malformed entry", e);
      } finally {
        stopped = true;
      }
    }

    @Override
    public void close() {
      stopped = true;
      try {
        in.close();
      } catch (IOException e) {
        // nothing to do
      }
    }

    /** Moves to the root element; true when it is the Atom element of that name. */
    private boolean nextRootElement(String name) throws XmlPullParserException, IOException {
      int event = parser.next();
      while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
        event = parser.next();
      }
      return event == XmlPullParser.START_TAG && name.equals(parser.getName())
          && ContactsXml.ATOM.equals(parser.getNamespace());
    }

    private int readInt() throws XmlPullParserException, IOException, ParseException {
      String text = ContactsXml.readText(parser).trim();
      try {
        return Integer.parseInt(text);
      } catch (NumberFormatException e) {
        throw new ParseException("not a number: " + text, e);
      }
    }

    private Entry newEntry() {
      try {
        return (Entry) entryClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create a " + entryClass, e);
      }
    }
  }
}
