/*
 * Stand-in for the gdata2 client library's source of XML pull parsers and serializers.
 */
package com.google.wireless.gdata2.parser.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface XmlParserFactory {
  /** A namespace-aware pull parser. */
  XmlPullParser createParser() throws XmlPullParserException;

  XmlSerializer createSerializer() throws XmlPullParserException;
}
