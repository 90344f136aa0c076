/*
 * Stand-in for the gdata2 contacts XML mapping: reads and writes the Atom entry of a contact or a
 * group (GData Contacts v3 element names), for XmlContactsGDataParserFactory.
 */
package com.google.wireless.gdata2.contacts.parser.xml;

import com.google.wireless.gdata2.contacts.data.CalendarLink;
import com.google.wireless.gdata2.contacts.data.ContactEntry;
import com.google.wireless.gdata2.contacts.data.EmailAddress;
import com.google.wireless.gdata2.contacts.data.Event;
import com.google.wireless.gdata2.contacts.data.ExternalId;
import com.google.wireless.gdata2.contacts.data.GroupEntry;
import com.google.wireless.gdata2.contacts.data.GroupMembershipInfo;
import com.google.wireless.gdata2.contacts.data.ImAddress;
import com.google.wireless.gdata2.contacts.data.Jot;
import com.google.wireless.gdata2.contacts.data.Language;
import com.google.wireless.gdata2.contacts.data.Name;
import com.google.wireless.gdata2.contacts.data.Organization;
import com.google.wireless.gdata2.contacts.data.PhoneNumber;
import com.google.wireless.gdata2.contacts.data.Relation;
import com.google.wireless.gdata2.contacts.data.SipAddress;
import com.google.wireless.gdata2.contacts.data.StructuredPostalAddress;
import com.google.wireless.gdata2.contacts.data.TypedElement;
import com.google.wireless.gdata2.contacts.data.UserDefinedField;
import com.google.wireless.gdata2.contacts.data.WebSite;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.data.ExtendedProperty;
import com.google.wireless.gdata2.parser.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Type codes are indexes into the tables below (index 0 is unused): the element's rel attribute
 * holds the table's value. Code -1 is a custom type, written as a label attribute without rel; 0
 * (unset) writes no rel. A rel value missing from a table makes the entry unparsable, as do a
 * missing atom:id and a gContact:event without gd:when. Where the code implies no name, these are
 * used: the element gContact:sipAddress (attributes address, rel, label, primary) and the
 * attribute linksTo on gd:email, gd:phoneNumber and gContact:website. Priority and sensitivity
 * codes 0 and -1 both mean none: no element is written, and a missing element reads as 0.
 */
final class ContactsXml {
  static final String ATOM = "http://www.w3.org/2005/Atom";
  static final String GD = "http://schemas.google.com/g/2005";
  static final String GCONTACT = "http://schemas.google.com/contact/2008";
  static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";

  private static final String KIND_SCHEME = GD + "#kind";
  private static final String CONTACT_KIND = GCONTACT + "#contact";
  private static final String GROUP_KIND = GCONTACT + "#group";
  private static final String PHOTO_REL = "http://schemas.google.com/contacts/2008/rel#photo";
  private static final String HIGH_RES_PHOTO_REL =
      "http://schemas.google.com/contacts/2008/rel#highresphoto";

  private static final String G = GD + "#";
  static final String[] EMAIL_RELS = {null, G + "home", G + "work", G + "other"};
  static final String[] PHONE_RELS = {null, G + "mobile", G + "home", G + "work",
      G + "work_fax", G + "home_fax", G + "pager", G + "assistant", G + "callback", G + "car",
      G + "company_main", G + "isdn", G + "main", G + "other_fax", G + "radio", G + "telex",
      G + "tty_tdd", G + "work_mobile", G + "work_pager", G + "other"};
  /** Postal addresses, IM addresses and SIP addresses. */
  static final String[] HOME_WORK_OTHER_RELS = {null, G + "home", G + "work", G + "other"};
  static final String[] ORGANIZATION_RELS = {null, G + "work", G + "other"};
  static final String[] WEBSITE_RELS =
      {null, "home-page", "blog", "profile", "home", "work", "other", "ftp"};
  static final String[] RELATION_RELS = {null, "assistant", "brother", "child",
      "domestic-partner", "father", "friend", "manager", "mother", "parent", "partner",
      "referred-by", "relative", "sister", "spouse"};
  static final String[] EVENT_RELS = {null, "anniversary", "other"};
  static final String[] EXTERNAL_ID_RELS =
      {null, "account", "customer", "network", "organization"};
  static final String[] CALENDAR_LINK_RELS = {null, "work", "home", "free-busy"};
  static final String[] JOT_RELS = {null, "work", "home", "other", "keywords", "user"};
  static final String[] PRIORITY_RELS = {null, "low", "normal", "high"};
  static final String[] SENSITIVITY_RELS =
      {null, "confidential", "normal", "personal", "private"};
  /** Codes 2 to 10; 1 is a custom protocol (the attribute holds its name), 11 none. */
  static final String[] IM_PROTOCOLS = {null, null, G + "AIM", G + "MSN", G + "YAHOO",
      G + "SKYPE", G + "QQ", G + "GOOGLE_TALK", G + "ICQ", G + "JABBER", G + "NETMEETING"};
  private static final byte IM_PROTOCOL_CUSTOM = 1;
  private static final byte IM_PROTOCOL_NONE = 11;

  private ContactsXml() {
  }

  // ---------------------------------------------------------------------------------------------
  // Reading. Every read method starts on the element's START_TAG and ends on its END_TAG.

  /** Reads the entry element the parser is on into entry. */
  static void readEntry(XmlPullParser p, Entry entry)
      throws XmlPullParserException, IOException, ParseException {
    entry.setETag(p.getAttributeValue(GD, "etag"));
    int depth = p.getDepth();
    while (nextChild(p, depth)) {
      String ns = p.getNamespace();
      String name = p.getName();
      if (ATOM.equals(ns) && "id".equals(name)) {
        entry.setId(readText(p));
      } else if (ATOM.equals(ns) && "updated".equals(name)) {
        entry.setUpdateDate(readText(p));
      } else if (ATOM.equals(ns) && "title".equals(name)) {
        entry.setTitle(readText(p));
      } else if (ATOM.equals(ns) && "content".equals(name)) {
        entry.setContent(readText(p));
      } else if (ATOM.equals(ns) && "link".equals(name)) {
        readLink(p, entry);
      } else if (GD.equals(ns) && "deleted".equals(name)) {
        entry.setDeleted(true);
        skip(p);
      } else if (entry instanceof ContactEntry && readContactField(p, (ContactEntry) entry)) {
        // read
      } else if (entry instanceof GroupEntry && GCONTACT.equals(ns)
          && "systemGroup".equals(name)) {
        ((GroupEntry) entry).setSystemGroup(attr(p, "id"));
        skip(p);
      } else {
        skip(p);
      }
    }
    if (entry.getId() == null) {
      throw new ParseException("entry without atom:id");
    }
  }

  private static void readLink(XmlPullParser p, Entry entry)
      throws XmlPullParserException, IOException, ParseException {
    String rel = attr(p, "rel");
    String href = attr(p, "href");
    if ("edit".equals(rel)) {
      entry.setEditUri(href);
    } else if (entry instanceof ContactEntry && PHOTO_REL.equals(rel)) {
      ((ContactEntry) entry).setLinkPhotoHref(href);
      ((ContactEntry) entry).setLinkPhotoETag(p.getAttributeValue(GD, "etag"));
    } else if (entry instanceof ContactEntry && HIGH_RES_PHOTO_REL.equals(rel)) {
      ((ContactEntry) entry).setLinkPhotoHrefHighRes(href);
    }
    skip(p);
  }

  /** Reads the contact field the parser is on; false (nothing read) when it is not one. */
  private static boolean readContactField(XmlPullParser p, ContactEntry c)
      throws XmlPullParserException, IOException, ParseException {
    String name = p.getName();
    if (GD.equals(p.getNamespace())) {
      switch (name) {
        case "name":
          c.setName(readName(p));
          return true;
        case "email":
          c.addEmailAddress(readEmail(p));
          return true;
        case "phoneNumber":
          c.addPhoneNumber(readPhoneNumber(p));
          return true;
        case "structuredPostalAddress":
          c.addPostalAddress(readPostalAddress(p));
          return true;
        case "im":
          c.addImAddress(readIm(p));
          return true;
        case "organization":
          c.addOrganization(readOrganization(p));
          return true;
        case "extendedProperty":
          ExtendedProperty property = new ExtendedProperty();
          property.setName(attr(p, "name"));
          property.setValue(attr(p, "value"));
          skip(p);
          c.addExtendedProperty(property);
          return true;
        default:
          return false;
      }
    }
    if (!GCONTACT.equals(p.getNamespace())) {
      return false;
    }
    switch (name) {
      case "nickname":
        c.setNickname(readText(p));
        return true;
      case "billingInformation":
        c.setBillingInformation(readText(p));
        return true;
      case "directoryServer":
        c.setDirectoryServer(readText(p));
        return true;
      case "initials":
        c.setInitials(readText(p));
        return true;
      case "maidenName":
        c.setMaidenName(readText(p));
        return true;
      case "mileage":
        c.setMileage(readText(p));
        return true;
      case "occupation":
        c.setOccupation(readText(p));
        return true;
      case "shortName":
        c.setShortName(readText(p));
        return true;
      case "subject":
        c.setSubject(readText(p));
        return true;
      case "hobby":
        c.addHobby(readText(p));
        return true;
      case "birthday":
        c.setBirthday(attr(p, "when"));
        skip(p);
        return true;
      case "gender":
        c.setGender(attr(p, "value"));
        skip(p);
        return true;
      case "priority":
        c.setPriority(code(PRIORITY_RELS, attr(p, "rel"), p));
        skip(p);
        return true;
      case "sensitivity":
        c.setSensitivity(code(SENSITIVITY_RELS, attr(p, "rel"), p));
        skip(p);
        return true;
      case "website":
        c.addWebSite(readWebSite(p));
        return true;
      case "sipAddress":
        SipAddress sip = new SipAddress();
        readType(p, sip, HOME_WORK_OTHER_RELS);
        sip.setAddress(attr(p, "address"));
        sip.setIsPrimary(readPrimary(p));
        skip(p);
        c.addSipAddress(sip);
        return true;
      case "calendarLink":
        CalendarLink calendarLink = new CalendarLink();
        readType(p, calendarLink, CALENDAR_LINK_RELS);
        calendarLink.setHRef(attr(p, "href"));
        calendarLink.setIsPrimary(readPrimary(p));
        skip(p);
        c.addCalendarLink(calendarLink);
        return true;
      case "externalId":
        ExternalId externalId = new ExternalId();
        readType(p, externalId, EXTERNAL_ID_RELS);
        externalId.setValue(attr(p, "value"));
        skip(p);
        c.addExternalId(externalId);
        return true;
      case "relation":
        Relation relation = new Relation();
        readType(p, relation, RELATION_RELS);
        relation.setText(readText(p));
        c.addRelation(relation);
        return true;
      case "event":
        c.addEvent(readEvent(p));
        return true;
      case "jot":
        Jot jot = new Jot();
        jot.setType(code(JOT_RELS, attr(p, "rel"), p));
        jot.setValue(readText(p));
        c.addJot(jot);
        return true;
      case "groupMembershipInfo":
        GroupMembershipInfo membership = new GroupMembershipInfo();
        membership.setGroup(attr(p, "href"));
        membership.setDeleted("true".equals(attr(p, "deleted")));
        skip(p);
        c.addGroup(membership);
        return true;
      case "userDefinedField":
        UserDefinedField field = new UserDefinedField();
        field.setKey(attr(p, "key"));
        field.setValue(attr(p, "value"));
        skip(p);
        c.addUserDefinedField(field);
        return true;
      case "language":
        Language language = new Language();
        language.setCode(attr(p, "code"));
        language.setLabel(attr(p, "label"));
        skip(p);
        c.addLanguage(language);
        return true;
      default:
        return false;
    }
  }

  private static Name readName(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    Name n = new Name();
    int depth = p.getDepth();
    while (nextChild(p, depth)) {
      if (!GD.equals(p.getNamespace())) {
        skip(p);
        continue;
      }
      String yomi = attr(p, "yomi");
      switch (p.getName()) {
        case "givenName":
          n.setGivenNameYomi(yomi);
          n.setGivenName(readNamePart(p, yomi));
          break;
        case "additionalName":
          n.setAdditionalNameYomi(yomi);
          n.setAdditionalName(readNamePart(p, yomi));
          break;
        case "familyName":
          n.setFamilyNameYomi(yomi);
          n.setFamilyName(readNamePart(p, yomi));
          break;
        case "fullName":
          n.setFullNameYomi(yomi);
          n.setFullName(readNamePart(p, yomi));
          break;
        case "namePrefix":
          n.setNamePrefix(readText(p));
          break;
        case "nameSuffix":
          n.setNameSuffix(readText(p));
          break;
        default:
          skip(p);
      }
    }
    return n;
  }

  /** An empty part that only carries a yomi attribute has no value of its own. */
  private static String readNamePart(XmlPullParser p, String yomi)
      throws XmlPullParserException, IOException, ParseException {
    String text = readText(p);
    return text.isEmpty() && yomi != null ? null : text;
  }

  private static EmailAddress readEmail(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    EmailAddress email = new EmailAddress();
    readType(p, email, EMAIL_RELS);
    email.setAddress(attr(p, "address"));
    email.setDisplayName(attr(p, "displayName"));
    email.setLinksTo(attr(p, "linksTo"));
    email.setIsPrimary(readPrimary(p));
    skip(p);
    return email;
  }

  private static PhoneNumber readPhoneNumber(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    PhoneNumber phone = new PhoneNumber();
    readType(p, phone, PHONE_RELS);
    phone.setLinksTo(attr(p, "linksTo"));
    phone.setIsPrimary(readPrimary(p));
    phone.setPhoneNumber(readText(p));
    return phone;
  }

  private static WebSite readWebSite(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    WebSite webSite = new WebSite();
    readType(p, webSite, WEBSITE_RELS);
    webSite.setHRef(attr(p, "href"));
    webSite.setLinksTo(attr(p, "linksTo"));
    webSite.setIsPrimary(readPrimary(p));
    skip(p);
    return webSite;
  }

  private static ImAddress readIm(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    ImAddress im = new ImAddress();
    readType(p, im, HOME_WORK_OTHER_RELS);
    im.setAddress(attr(p, "address"));
    im.setIsPrimary(readPrimary(p));
    String protocol = attr(p, "protocol");
    im.setProtocolPredefined(IM_PROTOCOL_NONE);
    if (protocol != null) {
      im.setProtocolPredefined(IM_PROTOCOL_CUSTOM);
      im.setProtocolCustom(protocol);
      for (int i = 2; i < IM_PROTOCOLS.length; i++) {
        if (protocol.equals(IM_PROTOCOLS[i])) {
          im.setProtocolPredefined((byte) i);
          im.setProtocolCustom(null);
        }
      }
    }
    skip(p);
    return im;
  }

  private static StructuredPostalAddress readPostalAddress(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    StructuredPostalAddress a = new StructuredPostalAddress();
    readType(p, a, HOME_WORK_OTHER_RELS);
    a.setIsPrimary(readPrimary(p));
    int depth = p.getDepth();
    while (nextChild(p, depth)) {
      if (!GD.equals(p.getNamespace())) {
        skip(p);
        continue;
      }
      switch (p.getName()) {
        case "formattedAddress":
          a.setFormattedAddress(readText(p));
          break;
        case "street":
          a.setStreet(readText(p));
          break;
        case "pobox":
          a.setPobox(readText(p));
          break;
        case "neighborhood":
          a.setNeighborhood(readText(p));
          break;
        case "city":
          a.setCity(readText(p));
          break;
        case "region":
          a.setRegion(readText(p));
          break;
        case "postcode":
          a.setPostcode(readText(p));
          break;
        case "country":
          a.setCountry(readText(p));
          break;
        default:
          skip(p);
      }
    }
    return a;
  }

  private static Organization readOrganization(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    Organization o = new Organization();
    readType(p, o, ORGANIZATION_RELS);
    o.setIsPrimary(readPrimary(p));
    int depth = p.getDepth();
    while (nextChild(p, depth)) {
      if (!GD.equals(p.getNamespace())) {
        skip(p);
        continue;
      }
      switch (p.getName()) {
        case "orgName":
          String yomi = attr(p, "yomi");
          o.setNameYomi(yomi);
          o.setName(readNamePart(p, yomi));
          break;
        case "orgTitle":
          o.setTitle(readText(p));
          break;
        case "orgDepartment":
          o.setOrgDepartment(readText(p));
          break;
        case "orgJobDescription":
          o.setOrgJobDescription(readText(p));
          break;
        case "orgSymbol":
          o.setOrgSymbol(readText(p));
          break;
        default:
          skip(p);
      }
    }
    return o;
  }

  private static Event readEvent(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    Event event = new Event();
    readType(p, event, EVENT_RELS);
    int depth = p.getDepth();
    while (nextChild(p, depth)) {
      if (GD.equals(p.getNamespace()) && "when".equals(p.getName())) {
        event.setStartDate(attr(p, "startTime"));
      }
      skip(p);
    }
    if (event.getStartDate() == null) {
      throw new ParseException("gContact:event without gd:when startTime");
    }
    return event;
  }

  /** rel gives the type (an unknown one is a ParseException); a label alone gives -1. */
  private static void readType(XmlPullParser p, TypedElement element, String[] rels)
      throws ParseException {
    String rel = attr(p, "rel");
    String label = attr(p, "label");
    element.setLabel(label);
    if (rel != null) {
      element.setType(code(rels, rel, p));
    } else if (label != null) {
      element.setType((byte) -1);
    }
  }

  /** The index of value in table; 0 for a null value. */
  private static byte code(String[] table, String value, XmlPullParser p) throws ParseException {
    if (value == null) {
      return 0;
    }
    for (int i = 1; i < table.length; i++) {
      if (value.equals(table[i])) {
        return (byte) i;
      }
    }
    throw new ParseException("unknown rel \"" + value + "\" on " + p.getName() + " at "
        + p.getPositionDescription());
  }

  private static boolean readPrimary(XmlPullParser p) {
    return "true".equals(attr(p, "primary"));
  }

  private static String attr(XmlPullParser p, String name) {
    return p.getAttributeValue(null, name);
  }

  /**
   * Moves to the next child element of the element at depth; false once on that element's
   * END_TAG.
   */
  static boolean nextChild(XmlPullParser p, int depth)
      throws XmlPullParserException, IOException, ParseException {
    while (true) {
      int event = p.next();
      if (event == XmlPullParser.START_TAG) {
        return true;
      } else if (event == XmlPullParser.END_TAG && p.getDepth() == depth) {
        return false;
      } else if (event == XmlPullParser.END_DOCUMENT) {
        throw new ParseException("unexpected end of document");
      }
    }
  }

  /** The text of the current element; child elements are skipped. */
  static String readText(XmlPullParser p)
      throws XmlPullParserException, IOException, ParseException {
    StringBuilder sb = new StringBuilder();
    int depth = p.getDepth();
    while (true) {
      int event = p.next();
      if (event == XmlPullParser.TEXT) {
        sb.append(p.getText());
      } else if (event == XmlPullParser.START_TAG) {
        skip(p);
      } else if (event == XmlPullParser.END_TAG && p.getDepth() == depth) {
        return sb.toString();
      } else if (event == XmlPullParser.END_DOCUMENT) {
        throw new ParseException("unexpected end of document");
      }
    }
  }

  /** Moves to the END_TAG of the current element. */
  static void skip(XmlPullParser p) throws XmlPullParserException, IOException, ParseException {
    int depth = p.getDepth();
    while (p.getEventType() != XmlPullParser.END_TAG || p.getDepth() != depth) {
      if (p.next() == XmlPullParser.END_DOCUMENT) {
        throw new ParseException("unexpected end of document");
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Writing: a request body, so without the etag, the links and atom:updated, which the server
  // sets.

  static void writeEntry(XmlSerializer s, Entry entry) throws IOException {
    s.setPrefix("", ATOM);
    s.setPrefix("gd", GD);
    s.setPrefix("gContact", GCONTACT);
    s.startTag(ATOM, "entry");
    text(s, ATOM, "id", entry.getId());
    if (entry instanceof ContactEntry || entry instanceof GroupEntry) {
      s.startTag(ATOM, "category");
      s.attribute(null, "scheme", KIND_SCHEME);
      s.attribute(null, "term", entry instanceof ContactEntry ? CONTACT_KIND : GROUP_KIND);
      s.endTag(ATOM, "category");
    }
    text(s, ATOM, "title", entry.getTitle());
    if (entry.getContent() != null) {
      s.startTag(ATOM, "content");
      s.attribute(null, "type", "text");
      s.text(entry.getContent());
      s.endTag(ATOM, "content");
    }
    if (entry.isDeleted()) {
      s.startTag(GD, "deleted");
      s.endTag(GD, "deleted");
    }
    if (entry instanceof GroupEntry && ((GroupEntry) entry).getSystemGroup() != null) {
      s.startTag(GCONTACT, "systemGroup");
      s.attribute(null, "id", ((GroupEntry) entry).getSystemGroup());
      s.endTag(GCONTACT, "systemGroup");
    }
    if (entry instanceof ContactEntry) {
      writeContactFields(s, (ContactEntry) entry);
    }
    s.endTag(ATOM, "entry");
  }

  private static void writeContactFields(XmlSerializer s, ContactEntry c) throws IOException {
    if (c.getName() != null) {
      Name n = c.getName();
      s.startTag(GD, "name");
      namePart(s, GD, "givenName", n.getGivenName(), n.getGivenNameYomi());
      namePart(s, GD, "additionalName", n.getAdditionalName(), n.getAdditionalNameYomi());
      namePart(s, GD, "familyName", n.getFamilyName(), n.getFamilyNameYomi());
      text(s, GD, "namePrefix", n.getNamePrefix());
      text(s, GD, "nameSuffix", n.getNameSuffix());
      namePart(s, GD, "fullName", n.getFullName(), n.getFullNameYomi());
      s.endTag(GD, "name");
    }
    text(s, GCONTACT, "nickname", c.getNickname());
    if (c.getBirthday() != null) {
      s.startTag(GCONTACT, "birthday");
      s.attribute(null, "when", c.getBirthday());
      s.endTag(GCONTACT, "birthday");
    }
    text(s, GCONTACT, "billingInformation", c.getBillingInformation());
    text(s, GCONTACT, "directoryServer", c.getDirectoryServer());
    if (c.getGender() != null) {
      s.startTag(GCONTACT, "gender");
      s.attribute(null, "value", c.getGender());
      s.endTag(GCONTACT, "gender");
    }
    text(s, GCONTACT, "initials", c.getInitials());
    text(s, GCONTACT, "maidenName", c.getMaidenName());
    text(s, GCONTACT, "mileage", c.getMileage());
    text(s, GCONTACT, "occupation", c.getOccupation());
    relOnly(s, "priority", PRIORITY_RELS, c.getPriority());
    relOnly(s, "sensitivity", SENSITIVITY_RELS, c.getSensitivity());
    text(s, GCONTACT, "shortName", c.getShortName());
    text(s, GCONTACT, "subject", c.getSubject());

    for (EmailAddress email : c.getEmailAddresses()) {
      s.startTag(GD, "email");
      writeType(s, email, EMAIL_RELS);
      attribute(s, "address", email.getAddress());
      attribute(s, "displayName", email.getDisplayName());
      attribute(s, "linksTo", email.getLinksTo());
      writePrimary(s, email.isPrimary());
      s.endTag(GD, "email");
    }
    for (PhoneNumber phone : c.getPhoneNumbers()) {
      s.startTag(GD, "phoneNumber");
      writeType(s, phone, PHONE_RELS);
      attribute(s, "linksTo", phone.getLinksTo());
      writePrimary(s, phone.isPrimary());
      if (phone.getPhoneNumber() != null) {
        s.text(phone.getPhoneNumber());
      }
      s.endTag(GD, "phoneNumber");
    }
    for (StructuredPostalAddress a : c.getPostalAddresses()) {
      s.startTag(GD, "structuredPostalAddress");
      writeType(s, a, HOME_WORK_OTHER_RELS);
      writePrimary(s, a.isPrimary());
      text(s, GD, "formattedAddress", a.getFormattedAddress());
      text(s, GD, "street", a.getStreet());
      text(s, GD, "pobox", a.getPobox());
      text(s, GD, "neighborhood", a.getNeighborhood());
      text(s, GD, "city", a.getCity());
      text(s, GD, "region", a.getRegion());
      text(s, GD, "postcode", a.getPostcode());
      text(s, GD, "country", a.getCountry());
      s.endTag(GD, "structuredPostalAddress");
    }
    for (ImAddress im : c.getImAddresses()) {
      s.startTag(GD, "im");
      writeType(s, im, HOME_WORK_OTHER_RELS);
      attribute(s, "address", im.getAddress());
      byte protocol = im.getProtocolPredefined();
      if (protocol == IM_PROTOCOL_CUSTOM) {
        attribute(s, "protocol", im.getProtocolCustom());
      } else if (protocol > IM_PROTOCOL_CUSTOM && protocol < IM_PROTOCOLS.length) {
        attribute(s, "protocol", IM_PROTOCOLS[protocol]);
      }
      writePrimary(s, im.isPrimary());
      s.endTag(GD, "im");
    }
    for (Organization o : c.getOrganizations()) {
      s.startTag(GD, "organization");
      writeType(s, o, ORGANIZATION_RELS);
      writePrimary(s, o.isPrimary());
      namePart(s, GD, "orgName", o.getName(), o.getNameYomi());
      text(s, GD, "orgTitle", o.getTitle());
      text(s, GD, "orgDepartment", o.getOrgDepartment());
      text(s, GD, "orgJobDescription", o.getOrgJobDescription());
      text(s, GD, "orgSymbol", o.getOrgSymbol());
      s.endTag(GD, "organization");
    }
    for (GroupMembershipInfo membership : c.getGroups()) {
      s.startTag(GCONTACT, "groupMembershipInfo");
      attribute(s, "href", membership.getGroup());
      s.attribute(null, "deleted", String.valueOf(membership.isDeleted()));
      s.endTag(GCONTACT, "groupMembershipInfo");
    }
    for (String hobby : c.getHobbies()) {
      text(s, GCONTACT, "hobby", hobby);
    }
    for (UserDefinedField field : c.getUserDefinedFields()) {
      s.startTag(GCONTACT, "userDefinedField");
      attribute(s, "key", field.getKey());
      attribute(s, "value", field.getValue());
      s.endTag(GCONTACT, "userDefinedField");
    }
    for (Language language : c.getLanguages()) {
      s.startTag(GCONTACT, "language");
      attribute(s, "code", language.getCode());
      attribute(s, "label", language.getLabel());
      s.endTag(GCONTACT, "language");
    }
    for (ExternalId externalId : c.getExternalIds()) {
      s.startTag(GCONTACT, "externalId");
      writeType(s, externalId, EXTERNAL_ID_RELS);
      attribute(s, "value", externalId.getValue());
      s.endTag(GCONTACT, "externalId");
    }
    for (CalendarLink link : c.getCalendarLinks()) {
      s.startTag(GCONTACT, "calendarLink");
      writeType(s, link, CALENDAR_LINK_RELS);
      attribute(s, "href", link.getHRef());
      writePrimary(s, link.isPrimary());
      s.endTag(GCONTACT, "calendarLink");
    }
    for (Jot jot : c.getJots()) {
      s.startTag(GCONTACT, "jot");
      if (jot.getType() > 0 && jot.getType() < JOT_RELS.length) {
        s.attribute(null, "rel", JOT_RELS[jot.getType()]);
      }
      if (jot.getValue() != null) {
        s.text(jot.getValue());
      }
      s.endTag(GCONTACT, "jot");
    }
    for (WebSite webSite : c.getWebSites()) {
      s.startTag(GCONTACT, "website");
      writeType(s, webSite, WEBSITE_RELS);
      attribute(s, "href", webSite.getHRef());
      attribute(s, "linksTo", webSite.getLinksTo());
      writePrimary(s, webSite.isPrimary());
      s.endTag(GCONTACT, "website");
    }
    for (Relation relation : c.getRelations()) {
      s.startTag(GCONTACT, "relation");
      writeType(s, relation, RELATION_RELS);
      if (relation.getText() != null) {
        s.text(relation.getText());
      }
      s.endTag(GCONTACT, "relation");
    }
    for (Event event : c.getEvents()) {
      s.startTag(GCONTACT, "event");
      writeType(s, event, EVENT_RELS);
      s.startTag(GD, "when");
      attribute(s, "startTime", event.getStartDate());
      s.endTag(GD, "when");
      s.endTag(GCONTACT, "event");
    }
    for (SipAddress sip : c.getSipAddresses()) {
      s.startTag(GCONTACT, "sipAddress");
      writeType(s, sip, HOME_WORK_OTHER_RELS);
      attribute(s, "address", sip.getAddress());
      writePrimary(s, sip.isPrimary());
      s.endTag(GCONTACT, "sipAddress");
    }
    for (ExtendedProperty property : c.getExtendedProperties()) {
      s.startTag(GD, "extendedProperty");
      attribute(s, "name", property.getName());
      attribute(s, "value", property.getValue());
      s.endTag(GD, "extendedProperty");
    }
  }

  /** rel for a known type, label when there is one; nothing for an unset type. */
  private static void writeType(XmlSerializer s, TypedElement element, String[] rels)
      throws IOException {
    byte type = element.getType();
    if (type > 0 && type < rels.length) {
      s.attribute(null, "rel", rels[type]);
    }
    attribute(s, "label", element.getLabel());
  }

  /** An element whose rel attribute is the code's table value; none for 0 or -1 (unset). */
  private static void relOnly(XmlSerializer s, String name, String[] rels, byte code)
      throws IOException {
    if (code > 0 && code < rels.length) {
      s.startTag(GCONTACT, name);
      s.attribute(null, "rel", rels[code]);
      s.endTag(GCONTACT, name);
    }
  }

  private static void writePrimary(XmlSerializer s, boolean primary) throws IOException {
    if (primary) {
      s.attribute(null, "primary", "true");
    }
  }

  private static void namePart(XmlSerializer s, String ns, String name, String value,
      String yomi) throws IOException {
    if (value != null || yomi != null) {
      s.startTag(ns, name);
      attribute(s, "yomi", yomi);
      if (value != null) {
        s.text(value);
      }
      s.endTag(ns, name);
    }
  }

  private static void text(XmlSerializer s, String ns, String name, String value)
      throws IOException {
    if (value != null) {
      s.startTag(ns, name);
      s.text(value);
      s.endTag(ns, name);
    }
  }

  private static void attribute(XmlSerializer s, String name, String value) throws IOException {
    if (value != null) {
      s.attribute(null, name, value);
    }
  }
}
