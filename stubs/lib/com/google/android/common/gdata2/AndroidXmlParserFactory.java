/*
 * Stand-in for the Android XML factory of the gdata2 client library: the framework's namespace
 * aware pull parser and its serializer.
 */
package com.google.android.common.gdata2;

import android.util.Xml;

import com.google.wireless.gdata2.parser.xml.XmlParserFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AndroidXmlParserFactory implements XmlParserFactory {
  @Override
  public XmlPullParser createParser() throws XmlPullParserException {
    // Xml.newPullParser() processes namespaces.
    return Xml.newPullParser();
  }

  @Override
  public XmlSerializer createSerializer() throws XmlPullParserException {
    return Xml.newSerializer();
  }
}
