/*
 * Translates contacts between server ContactEntry objects and the Android contacts provider's raw
 * contact and data rows, and moves contact photos in separate passes. applyEntryToEntity turns an
 * entry into data-row ContentValues and compares them with the stored rows in two sorted passes,
 * exact and then by key columns. It appends the resulting insert, update and delete operations to
 * a batch the caller owns. convertEntityToEntry goes the other way, building an entry for upload,
 * and type codes cross between the two sides through paired static maps built with swapMap. Each
 * row's sync state lives in data_version and data_sync4: ordinary rows store the version plus 10
 * once synced, photo rows store the version itself, and downloadPhotos and uploadPhotos select
 * photo rows by comparing these columns.
 */
package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.android.syncadapters.EntryAndEntityHandler;
import com.google.android.syncadapters.SyncAdapterUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.wireless.gdata2.GDataException;
import com.google.wireless.gdata2.client.AuthenticationException;
import com.google.wireless.gdata2.client.ResourceNotFoundException;
import com.google.wireless.gdata2.contacts.client.ContactsClient;
import com.google.wireless.gdata2.contacts.data.CalendarLink;
import com.google.wireless.gdata2.contacts.data.ContactEntry;
import com.google.wireless.gdata2.contacts.data.EmailAddress;
import com.google.wireless.gdata2.contacts.data.Event;
import com.google.wireless.gdata2.contacts.data.ExternalId;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state, since every field here is static. The EntryAndEntityHandler methods
 * give the generic sync code column names, URIs and both directions of the conversion.
 */
public final class ContactHandler implements EntryAndEntityHandler {

  /**
   * Verbose logging under this tag prints the raw entry and entity and every merge decision.
   */
  private static final String TAG = "ContactsSyncAdapter";
  /**
   * Turning on verbose logging for this tag enables the post-cleanup dumps and the key-merge row
   * logs without the full verbose output; those lines are still written under TAG.
   */
  private static final String TAG_FINE = "ContactsSyncAdapterFine";

  /**
   * Paired lookup tables between the entry's byte codes and the provider's integer type columns.
   * Each PROVIDER_ map is the swapMap inverse of the ENTRY_ map beside it, so both directions of
   * the sync translate a code the same way. A code that is missing from a map yields null from
   * get.
   */
  public static final HashMap<Byte, Integer> ENTRY_IM_PROTOCOL_TO_PROVIDER_PROTOCOL;
  public static final HashMap<Integer, Byte> PROVIDER_IM_PROTOCOL_TO_ENTRY_PROTOCOL;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_EMAIL;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_EMAIL;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_PHONE;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_PHONE;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_POSTAL;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_POSTAL;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_IM;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_IM;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_ORGANIZATION;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_ORGANIZATION;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_WEBSITE;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_WEBSITE;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_RELATION;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_RELATION;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_JOT;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_JOT;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_EXTERNAL_ID;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_EXTERNAL_ID;
  public static final HashMap<Byte, Integer> ENTRY_TO_PROVIDER_PRIORITY;
  public static final HashMap<Integer, Byte> PROVIDER_TO_ENTRY_PRIORITY;
  public static final HashMap<Byte, Integer> ENTRY_TO_PROVIDER_SENSITIVITY;
  public static final HashMap<Integer, Byte> PROVIDER_TO_ENTRY_SENSITIVITY;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_CALENDAR_LINK;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_CALENDAR_LINK;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_EVENT;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_EVENT;
  public static final HashMap<Byte, Integer> ENTRY_TYPE_TO_PROVIDER_SIP_ADDRESS;
  public static final HashMap<Integer, Byte> PROVIDER_TYPE_TO_ENTRY_SIP_ADDRESS;

  /**
   * Inverts a map and throws IllegalArgumentException when two keys share a value, because the
   * inverse could then keep only one of them; for example {1→A, 2→A} fails on the second entry. It
   * runs in the static initializer, so a duplicate value stops the class from initializing.
   */
  static <A, B> HashMap<B, A> swapMap(HashMap<A, B> mapIn) {
    HashMap<B, A> mapOut = new HashMap<B, A>();
    for (Map.Entry<A, B> entry : mapIn.entrySet()) {
      final B value = entry.getValue();
      // The check is made before the put, so the first key seen for a value is kept until the
      // exception is thrown.
      if (mapOut.containsKey(value)) {
        throw new IllegalArgumentException("value " + value + " was already encountered");
      }
      mapOut.put(value, entry.getKey());
    }
    return mapOut;
  }

  static {
    // In every table below, entry code -1 stands for the custom type whose text lives in the label
    // column. setTypeAndLabel and the newDataValuesFromEntryElement methods rely on this pairing.
    HashMap<Byte, Integer> map = new HashMap<Byte, Integer>();
    map.put((byte) 2, CommonDataKinds.Im.PROTOCOL_AIM);
    map.put((byte) 7, CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
    map.put((byte) 8, CommonDataKinds.Im.PROTOCOL_ICQ);
    map.put((byte) 9, CommonDataKinds.Im.PROTOCOL_JABBER);
    map.put((byte) 3, CommonDataKinds.Im.PROTOCOL_MSN);
    map.put((byte) 6, CommonDataKinds.Im.PROTOCOL_QQ);
    map.put((byte) 5, CommonDataKinds.Im.PROTOCOL_SKYPE);
    map.put((byte) 4, CommonDataKinds.Im.PROTOCOL_YAHOO);
    map.put((byte) 10, CommonDataKinds.Im.PROTOCOL_NETMEETING);
    map.put((byte) 4, CommonDataKinds.Im.PROTOCOL_YAHOO);
    ENTRY_IM_PROTOCOL_TO_PROVIDER_PROTOCOL = map;
    // Only this inverse is used when reading IM rows. Entry protocol codes 1 and 11 are not in the
    // map; both conversion directions handle them by hand.
    PROVIDER_IM_PROTOCOL_TO_ENTRY_PROTOCOL = swapMap(ENTRY_IM_PROTOCOL_TO_PROVIDER_PROTOCOL);

    map = new HashMap<Byte, Integer>();
    map.put((byte) 1, CommonDataKinds.Email.TYPE_HOME);
    map.put((byte) 2, CommonDataKinds.Email.TYPE_WORK);
    map.put((byte) 3, CommonDataKinds.Email.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Email.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_EMAIL = map;
    // Email, postal, IM and SIP tables share the same shape: 1, 2, 3 and -1 map to the provider's
    // home, work, other and custom types.
    PROVIDER_TYPE_TO_ENTRY_EMAIL = swapMap(ENTRY_TYPE_TO_PROVIDER_EMAIL);

    map = new HashMap<Byte, Integer>();
    // Phone codes 1 to 19 map one by one to provider phone types, and -1 maps to custom.
    // setTypeAndLabel falls back to 19 for unknown phone types.
    map.put((byte) 1, CommonDataKinds.Phone.TYPE_MOBILE);
    map.put((byte) 2, CommonDataKinds.Phone.TYPE_HOME);
    map.put((byte) 3, CommonDataKinds.Phone.TYPE_WORK);
    map.put((byte) 4, CommonDataKinds.Phone.TYPE_FAX_WORK);
    map.put((byte) 5, CommonDataKinds.Phone.TYPE_FAX_HOME);
    map.put((byte) 6, CommonDataKinds.Phone.TYPE_PAGER);
    map.put((byte) 7, CommonDataKinds.Phone.TYPE_ASSISTANT);
    map.put((byte) 8, CommonDataKinds.Phone.TYPE_CALLBACK);
    map.put((byte) 9, CommonDataKinds.Phone.TYPE_CAR);
    map.put((byte) 10, CommonDataKinds.Phone.TYPE_COMPANY_MAIN);
    map.put((byte) 11, CommonDataKinds.Phone.TYPE_ISDN);
    map.put((byte) 12, CommonDataKinds.Phone.TYPE_MAIN);
    map.put((byte) 13, CommonDataKinds.Phone.TYPE_OTHER_FAX);
    map.put((byte) 14, CommonDataKinds.Phone.TYPE_RADIO);
    map.put((byte) 15, CommonDataKinds.Phone.TYPE_TELEX);
    map.put((byte) 16, CommonDataKinds.Phone.TYPE_TTY_TDD);
    map.put((byte) 17, CommonDataKinds.Phone.TYPE_WORK_MOBILE);
    map.put((byte) 18, CommonDataKinds.Phone.TYPE_WORK_PAGER);
    map.put((byte) 19, CommonDataKinds.Phone.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Phone.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_PHONE = map;
    PROVIDER_TYPE_TO_ENTRY_PHONE = swapMap(ENTRY_TYPE_TO_PROVIDER_PHONE);

    map = new HashMap<Byte, Integer>();
    map.put((byte) 1, CommonDataKinds.StructuredPostal.TYPE_HOME);
    map.put((byte) 2, CommonDataKinds.StructuredPostal.TYPE_WORK);
    map.put((byte) 3, CommonDataKinds.StructuredPostal.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_POSTAL = map;
    PROVIDER_TYPE_TO_ENTRY_POSTAL = swapMap(ENTRY_TYPE_TO_PROVIDER_POSTAL);

    map = new HashMap<Byte, Integer>();
    map.put((byte) 1, CommonDataKinds.Im.TYPE_HOME);
    map.put((byte) 2, CommonDataKinds.Im.TYPE_WORK);
    map.put((byte) 3, CommonDataKinds.Im.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Im.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_IM = map;
    PROVIDER_TYPE_TO_ENTRY_IM = swapMap(ENTRY_TYPE_TO_PROVIDER_IM);

    map = new HashMap<Byte, Integer>();
    map.put((byte) 1, CommonDataKinds.Organization.TYPE_WORK);
    map.put((byte) 2, CommonDataKinds.Organization.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Organization.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_ORGANIZATION = map;
    PROVIDER_TYPE_TO_ENTRY_ORGANIZATION = swapMap(ENTRY_TYPE_TO_PROVIDER_ORGANIZATION);

    map = new HashMap<Byte, Integer>();
    // Website codes are not in provider order; for example, entry 1 maps to the homepage type and
    // entry 4 to the home type.
    map.put((byte) 2, CommonDataKinds.Website.TYPE_BLOG);
    map.put((byte) 7, CommonDataKinds.Website.TYPE_FTP);
    map.put((byte) 4, CommonDataKinds.Website.TYPE_HOME);
    map.put((byte) 1, CommonDataKinds.Website.TYPE_HOMEPAGE);
    map.put((byte) 3, CommonDataKinds.Website.TYPE_PROFILE);
    map.put((byte) 5, CommonDataKinds.Website.TYPE_WORK);
    map.put((byte) 6, CommonDataKinds.Website.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Website.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_WEBSITE = map;
    PROVIDER_TYPE_TO_ENTRY_WEBSITE = swapMap(ENTRY_TYPE_TO_PROVIDER_WEBSITE);

    map = new HashMap<Byte, Integer>();
    // Relation codes 1 to 14 follow the provider's relation types in alphabetical order of their
    // names, with -1 for custom.
    map.put((byte) 1, CommonDataKinds.Relation.TYPE_ASSISTANT);
    map.put((byte) 2, CommonDataKinds.Relation.TYPE_BROTHER);
    map.put((byte) 3, CommonDataKinds.Relation.TYPE_CHILD);
    map.put((byte) 4, CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER);
    map.put((byte) 5, CommonDataKinds.Relation.TYPE_FATHER);
    map.put((byte) 6, CommonDataKinds.Relation.TYPE_FRIEND);
    map.put((byte) 7, CommonDataKinds.Relation.TYPE_MANAGER);
    map.put((byte) 8, CommonDataKinds.Relation.TYPE_MOTHER);
    map.put((byte) 9, CommonDataKinds.Relation.TYPE_PARENT);
    map.put((byte) 10, CommonDataKinds.Relation.TYPE_PARTNER);
    map.put((byte) 11, CommonDataKinds.Relation.TYPE_REFERRED_BY);
    map.put((byte) 12, CommonDataKinds.Relation.TYPE_RELATIVE);
    map.put((byte) 13, CommonDataKinds.Relation.TYPE_SISTER);
    map.put((byte) 14, CommonDataKinds.Relation.TYPE_SPOUSE);
    map.put((byte) -1, CommonDataKinds.Relation.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_RELATION = map;
    PROVIDER_TYPE_TO_ENTRY_RELATION = swapMap(ENTRY_TYPE_TO_PROVIDER_RELATION);

    map = new HashMap<Byte, Integer>();
    // Jot codes 1 and 2 swap places (entry 1 is provider 2 and back), while 3, 4 and 5 map to
    // themselves. There is no custom jot, so convertEntityToEntry falls back to provider code 5.
    map.put((byte) 1, 2);
    map.put((byte) 2, 1);
    map.put((byte) 5, 5);
    map.put((byte) 3, 3);
    map.put((byte) 4, 4);
    ENTRY_TYPE_TO_PROVIDER_JOT = map;
    PROVIDER_TYPE_TO_ENTRY_JOT = swapMap(ENTRY_TYPE_TO_PROVIDER_JOT);

    map = new HashMap<Byte, Integer>();
    // External ids map 1 to 4 unchanged, and -1 goes to provider code 5, which
    // convertEntityToEntry can only reach through an explicit label.
    map.put((byte) 1, 1);
    map.put((byte) 2, 2);
    map.put((byte) 3, 3);
    map.put((byte) 4, 4);
    map.put((byte) -1, 5);
    ENTRY_TYPE_TO_PROVIDER_EXTERNAL_ID = map;
    PROVIDER_TYPE_TO_ENTRY_EXTERNAL_ID = swapMap(ENTRY_TYPE_TO_PROVIDER_EXTERNAL_ID);

    map = new HashMap<Byte, Integer>();
    // Priority codes map to themselves, and -1 maps to 4. An unmapped provider value comes back as
    // -1 in convertEntityToEntry.
    map.put((byte) 1, 1);
    map.put((byte) 3, 3);
    map.put((byte) 2, 2);
    map.put((byte) -1, 4);
    ENTRY_TO_PROVIDER_PRIORITY = map;
    PROVIDER_TO_ENTRY_PRIORITY = swapMap(ENTRY_TO_PROVIDER_PRIORITY);

    map = new HashMap<Byte, Integer>();
    // Sensitivity codes map to themselves, and -1 maps to 5, with the same -1 fallback on the way
    // back.
    map.put((byte) 1, 1);
    map.put((byte) 2, 2);
    map.put((byte) 3, 3);
    map.put((byte) 4, 4);
    map.put((byte) -1, 5);
    ENTRY_TO_PROVIDER_SENSITIVITY = map;
    PROVIDER_TO_ENTRY_SENSITIVITY = swapMap(ENTRY_TO_PROVIDER_SENSITIVITY);

    map = new HashMap<Byte, Integer>();
    // Calendar link codes 1 and 2 swap places like the jot codes, and -1 pairs with provider code
    // 4.
    map.put((byte) 1, 2);
    map.put((byte) 2, 1);
    map.put((byte) 3, 3);
    map.put((byte) -1, 4);
    ENTRY_TYPE_TO_PROVIDER_CALENDAR_LINK = map;
    PROVIDER_TYPE_TO_ENTRY_CALENDAR_LINK = swapMap(ENTRY_TYPE_TO_PROVIDER_CALENDAR_LINK);

    map = new HashMap<Byte, Integer>();
    // Entry event codes cover anniversary, other and custom only. Birthdays travel in the entry's
    // own birthday field and never go through this table.
    map.put((byte) 1, CommonDataKinds.Event.TYPE_ANNIVERSARY);
    map.put((byte) 2, CommonDataKinds.Event.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.Event.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_EVENT = map;
    PROVIDER_TYPE_TO_ENTRY_EVENT = swapMap(ENTRY_TYPE_TO_PROVIDER_EVENT);

    map = new HashMap<Byte, Integer>();
    map.put((byte) 1, CommonDataKinds.SipAddress.TYPE_HOME);
    map.put((byte) 2, CommonDataKinds.SipAddress.TYPE_WORK);
    map.put((byte) 3, CommonDataKinds.SipAddress.TYPE_OTHER);
    map.put((byte) -1, CommonDataKinds.SipAddress.TYPE_CUSTOM);
    ENTRY_TYPE_TO_PROVIDER_SIP_ADDRESS = map;
    PROVIDER_TYPE_TO_ENTRY_SIP_ADDRESS = swapMap(ENTRY_TYPE_TO_PROVIDER_SIP_ADDRESS);
  }

  /** The set of data MIME types that the server understands. */
  static final Set<String> SERVER_MIME_TYPES = new HashSet<String>();

  static {
    // Only stored rows of these types take part in the merge in applyEntryToEntity. Each type also
    // has key columns in DataValuesComparator.sKeyColumns, so the key comparator never throws for
    // a row that passed this filter.
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/name");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/photo");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/note");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/sip_address");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/nickname");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_misc");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/email_v2");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/website");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_hobby");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_user_defined_field");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_language");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_calendar_link");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_external_id");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_jot");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/relation");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/contact_event");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/postal-address_v2");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/phone_v2");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/group_membership");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/organization");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/im");
    SERVER_MIME_TYPES.add("vnd.com.google.cursor.item/contact_extended_property");
    SERVER_MIME_TYPES.add("vnd.android.cursor.item/identity");
  }

  /**
   * Returns the text after the last slash; for example, an id ending in /base/abc gives abc. An id
   * without a slash is returned whole, because lastIndexOf gives -1.
   */
  @Override
  public String idToSourceId(String id) {
    return id.substring(id.lastIndexOf('/') + 1);
  }

  @Override
  public Class getEntryClass() {
    return ContactEntry.class;
  }

  /**
   * Builds the account's feed address from the account name and a fixed projection suffix, then
   * passes the result through SyncAdapterUtils.rewriteUrlForAccount.
   */
  @Override
  public String getFeedForAccount(Account account) {
    String url = "https://www.google.com/m8/feeds/contacts/" + account.name
        + "/base2_property-android_linksto-gprofiles_highresphotos";
    return SyncAdapterUtils.rewriteUrlForAccount(account, url);
  }

  /**
   * Raw contacts are read and written through a URI carrying the account query parameters, so the
   * provider scopes them to this account.
   */
  @Override
  public Uri getEntityUri(Account account) {
    return SyncAdapterUtils.addQueryParameters(ContactsContract.RawContacts.CONTENT_URI, account);
  }

  @Override
  public EntityIterator newEntityIterator(ContentProviderClient provider,
      Account account, Long groupId, String where,
      String[] sqlParameters) throws RemoteException {
    // Reads the raw contacts together with their data rows in one query; where and sqlParameters
    // come straight from the caller.
    Uri entityUri = SyncAdapterUtils.addQueryParameters(
        ContactsContract.RawContactsEntity.CONTENT_URI, account);
    return ContactsContract.RawContacts.newEntityIterator(provider.query(entityUri, null, where,
        sqlParameters, null));
  }

  /**
   * Appends to operationList the operations that make the stored raw contact (entity, or null when
   * there is none) match the server entry, without applying them. There are three outcomes: delete
   * the local raw contact, insert a new one with every data row, or update it through the two-pass
   * merge of data rows. Inserted data rows of a new contact refer back to the raw contact insert
   * by its index in operationList, so the caller must apply the list as one batch.
   */
  @Override
  public void applyEntryToEntity(ArrayList<ContentProviderOperation> operationList,
      Account account, ContentProviderClient provider,
      Set<String> sourceIdsOfFeedGroups, Entry entry, Entity entity,
      boolean isSyncing, SyncResult syncResult, Uri rawContactUri, Uri dataUri,
      Uri insertValueUri, Object syncInfo) throws RemoteException {

    final boolean verbose = Log.isLoggable(TAG, Log.VERBOSE);
    final boolean fineOrVerbose = verbose || Log.isLoggable(TAG_FINE, Log.VERBOSE);

    if (verbose) {
      Log.v(TAG, "entry is " + entry);
      Log.v(TAG, "entity is " + entity);
    }

    // which group does this belong to?
    ContactEntry contactEntry = (ContactEntry) entry;
    // A null set means the feed is not filtered by group, so every entry counts. Otherwise the
    // entry counts only if one of its live memberships decodes to a listed group source id.
    boolean inFeedGroup = (sourceIdsOfFeedGroups == null);
    if (!inFeedGroup && contactEntry != null) {
      for (Object object : contactEntry.getGroups()) {
        GroupMembershipInfo membership = (GroupMembershipInfo) object;
        // Ignore deleted group memberships.
        if (membership.isDeleted()) {
          continue;
        }

        final String groupSourceId;
        try {
          // Group references arrive URL-encoded; for example, a%40b becomes a@b before the lookup.
          // A reference that fails to decode is skipped and does not count toward membership.
          groupSourceId = URLDecoder.decode(membership.getGroup(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // Skip this group.
          continue;
        }
        if (sourceIdsOfFeedGroups.contains(groupSourceId)) {
          inFeedGroup = true;
          break;
        }
      }
    }

    // An entry outside the feed's groups is handled like a server deletion, so any local copy is
    // removed below.
    final boolean isDeleted =
        contactEntry == null || contactEntry.isDeleted() || !inFeedGroup;
    // An insert means the server has a live entry and no local raw contact exists yet.
    boolean isInsert = !isDeleted && entity == null;

    if (!isDeleted) {
      // convert entry into datavalues
      final ContentValues serverContactValues = newContactValues(contactEntry);
      final ArrayList<ContentValues> serverDataValues = new ArrayList<ContentValues>();
      serverDataValues.add(newNameDataValues(contactEntry));
      serverDataValues.add(newNoteDataValues(contactEntry));
      serverDataValues.add(newNicknameDataValues(contactEntry));
      final ContentValues bdayDataValues = newBirthdayDataValues(contactEntry);
      if (bdayDataValues != null) serverDataValues.add(bdayDataValues);
      serverDataValues.add(newFocusMiscDataValues(contactEntry));
      for (Object object : contactEntry.getEmailAddresses()) {
        EmailAddress emailAddress = (EmailAddress) object;
        serverDataValues.add(newDataValuesFromEntryElement(emailAddress));
        // Each linked email, phone or website also yields an identity row whose data_sync3 is the
        // field's mime type, a space, and its value. convertEntityToEntry uses that string to
        // reattach the link on the way back.
        if (emailAddress.getLinksTo() != null) {
          serverDataValues.add(newIdentityDataValues(emailAddress.getLinksTo(),
              "vnd.android.cursor.item/email_v2", emailAddress.getAddress()));
        }
      }
      for (Object object : contactEntry.getPostalAddresses()) {
        serverDataValues.add(newDataValuesFromEntryElement((StructuredPostalAddress) object));
      }
      for (Object object : contactEntry.getImAddresses()) {
        serverDataValues.add(newDataValuesFromEntryElement((ImAddress) object));
      }
      for (Object object : contactEntry.getOrganizations()) {
        serverDataValues.add(newDataValuesFromEntryElement((Organization) object));
      }
      // Deleted memberships are dropped here as in the group check. A stored row for such a group
      // is therefore unmatched, and the merge removes it if it was once on the server.
      for (Object object : contactEntry.getGroups()) {
        GroupMembershipInfo groupMembershipInfo = (GroupMembershipInfo) object;
        if (groupMembershipInfo.isDeleted()) {
          continue;
        }
        serverDataValues.add(newDataValuesFromEntryElement(groupMembershipInfo));
      }
      for (Object object : contactEntry.getHobbies()) {
        // Each hobby string becomes its own row, so two hobbies give two rows that are matched
        // separately.
        serverDataValues.add(newDataValuesFromHobbyEntryElement((String) object));
      }
      for (Object object : contactEntry.getUserDefinedFields()) {
        serverDataValues.add(newDataValuesFromEntryElement((UserDefinedField) object));
      }
      for (Object object : contactEntry.getLanguages()) {
        serverDataValues.add(newDataValuesFromEntryElement((Language) object));
      }
      for (Object object : contactEntry.getExternalIds()) {
        serverDataValues.add(newDataValuesFromEntryElement((ExternalId) object));
      }
      for (Object object : contactEntry.getCalendarLinks()) {
        serverDataValues.add(newDataValuesFromEntryElement((CalendarLink) object));
      }
      for (Object object : contactEntry.getJots()) {
        serverDataValues.add(newDataValuesFromEntryElement((Jot) object));
      }

      for (Object object : contactEntry.getPhoneNumbers()) {
        PhoneNumber phoneNumber = (PhoneNumber) object;
        serverDataValues.add(newDataValuesFromEntryElement(phoneNumber));
        if (phoneNumber.getLinksTo() != null) {
          serverDataValues.add(newIdentityDataValues(phoneNumber.getLinksTo(),
              "vnd.android.cursor.item/phone_v2", phoneNumber.getPhoneNumber()));
        }
      }

      for (Object object : contactEntry.getWebSites()) {
        WebSite webSite = (WebSite) object;
        serverDataValues.add(newDataValuesFromEntryElement(webSite));
        if (webSite.getLinksTo() != null) {
          serverDataValues.add(newIdentityDataValues(webSite.getLinksTo(),
              "vnd.android.cursor.item/website", webSite.getHRef()));
        }
      }

      for (Object object : contactEntry.getRelations()) {
        serverDataValues.add(newDataValuesFromEntryElement((Relation) object));
      }

      for (Object object : contactEntry.getEvents()) {
        serverDataValues.add(newDataValuesFromEntryElement((Event) object));
      }

      for (Object object : contactEntry.getSipAddresses()) {
        serverDataValues.add(newDataValuesFromEntryElement((SipAddress) object));
      }

      // Only the first extended property named android is expanded, each JSON key becoming one
      // row; properties with other names are ignored.
      for (Object object : contactEntry.getExtendedProperties()) {
        ExtendedProperty ep = (ExtendedProperty) object;
        if (!"android".equals(ep.getName())) continue;
        for (ContentValues contentValues : newDataValuesFromEntryElement(ep)) {
          serverDataValues.add(contentValues);
        }
        break;
      }


      // The photo is merged separately from the other rows; its values never enter
      // serverDataValues.
      final ContentValues serverPhotoDataValues = newPhotoDataValues(contactEntry);
      final ArrayList<ContentValues> existingDataValues = new ArrayList<ContentValues>();

      final Integer backRef;
      final Long rawContactId;
      if (isInsert) {
        // this is a new entry, i.e., it not already in our database
        operationList.add(ContactsUtils.newEntityDoesNotExistAssert(rawContactUri,
            getSourceIdColumnName(), serverContactValues.getAsString("sourceid")));
        // backRef is the index that the raw contact insert takes once it is added, because the
        // assert was added just before. For example, with 5 operations already queued, the assert
        // sits at 5 and the insert at 6. Data-row inserts for this contact pass it, so the
        // provider fills in raw_contact_id from that result.
        backRef = operationList.size();

        ContactsSyncAdapter
            .addInsertOperation(operationList, rawContactUri, serverContactValues,
                null, null, true);
        rawContactId = null;

        // insert the server photo as version 0
        serverPhotoDataValues.put("data_version", 0);
        serverPhotoDataValues.put("data_sync4", 0);
        ContactsSyncAdapter.addInsertOperation(operationList, dataUri, serverPhotoDataValues,
            rawContactId, backRef, false);

        syncResult.stats.numInserts++;
      } else {
        // this is an entry that we already have synced
        backRef = null;
        // The id and version come from the entity read before the merge, so the version assert
        // checks against the state the operations were computed from.
        rawContactId = entity.getEntityValues().getAsLong("_id");
        final long version = entity.getEntityValues().getAsLong("version");
        operationList.add(ContactsUtils.newEntityVersionMatchesAssert(rawContactUri, rawContactId,
            getVersionColumnName(), version));

        ContentValues currentPhotoDataValues = null;

        for (Entity.NamedContentValues subValue : entity.getSubValues()) {
          final Uri subUri = subValue.uri;
          ContentValues dbDataValues = subValue.values;
          if (!ContactsContract.Data.CONTENT_URI.equals(subUri)) {
            continue;
          }

          // Rows without a mime type match neither the photo branch nor SERVER_MIME_TYPES, so they
          // are left out of the merge.
          final String mimeType = dbDataValues.getAsString("mimetype");

          if ("vnd.android.cursor.item/photo".equals(mimeType)) {

            if (currentPhotoDataValues == null) {
              // Keep the first photo found and delete the rest.
              currentPhotoDataValues = dbDataValues;
            } else {
              ContactsSyncAdapter.addDeleteOperation(operationList, dataUri,
                  dbDataValues.getAsLong("_id"), false);
            }
          } else {
            // This is not a photo MIME type
            // Rows of other mimetypes are never compared, so the merge neither updates nor deletes
            // them.
            if (SERVER_MIME_TYPES.contains(mimeType)) {
              // Its type is one that the server understands, so keep it around to compare it.
              existingDataValues.add(dbDataValues);
            }
          }
        }

        // The raw contact row is always rewritten with the server's source id, edit URI, etag and
        // update date, even when no data row changes.
        ContactsSyncAdapter.addUpdateOperation(operationList, rawContactUri, serverContactValues,
            rawContactId, null, true);
        syncResult.stats.numUpdates++;

        // Handle photos
        if (currentPhotoDataValues == null) {
          // We have no photo, so the server always wins
          serverPhotoDataValues.put("data_version", 0);
          serverPhotoDataValues.put("data_sync4", 0);
          ContactsSyncAdapter.addInsertOperation(operationList, dataUri,
              serverPhotoDataValues, rawContactId, backRef, false);
        } else {

          // The stored photo is left alone only when both columns match: data_sync1 holds the
          // three-slot edit URI field and data_sync2 the etag.
          final String serverEditUri = serverPhotoDataValues.getAsString("data_sync1");
          final String serverEtag = serverPhotoDataValues.getAsString("data_sync2");

          final String currentEditUri = currentPhotoDataValues.getAsString("data_sync1");
          final String currentEtag = currentPhotoDataValues.getAsString("data_sync2");
          final boolean atomEtagChanged = (!TextUtils.equals(serverEditUri, currentEditUri))
              || (!TextUtils.equals(serverEtag, currentEtag));
          // The photo row is only touched when its edit uri or etag changed
          if (atomEtagChanged) {
            // Photo rows keep data_sync4 equal to data_version when in sync, whereas other rows
            // add 10; the branches below choose new values for both columns. When data_sync4 is
            // set but differs from data_version, the photo has changed locally and no branch runs.
            // Only the new URLs and etag are then written, and the two version columns stay apart,
            // so uploadPhotos still selects the photo.
            final long currentPhotoDataVersion =
                currentPhotoDataValues.getAsLong("data_version");
            final Long currentPhotoDataSync4 =
                currentPhotoDataValues.getAsLong("data_sync4");

            if (currentEtag == null
                && currentPhotoDataValues.get("data15") != null
                && currentPhotoDataSync4 != null) {
              // Keep the local photo: bump the versions and record the server etag.
              serverPhotoDataValues.put("data_version",
                  currentPhotoDataVersion + 1);
              serverPhotoDataValues.put("data_sync4",
                  currentPhotoDataVersion + 1);
              // Writing the server etag into data_sync3 as well makes downloadPhotos skip this
              // row. That method only selects rows whose data_sync3 is null or differs from
              // data_sync2.
              serverPhotoDataValues.put("data_sync3",
                  serverEtag);
              serverPhotoDataValues.put("data_sync2",
                  serverEtag);
            } else if (currentPhotoDataSync4 == null) {
              // Leave the local photo one version ahead of its sync version when it
              // has a data version, so that it is uploaded.
              boolean isClientPhoto = currentPhotoDataValues.get("data_version") != null;
              // For example, data_version 4 gives data_version 5 and data_sync4 4. uploadPhotos
              // selects rows whose two columns differ.
              serverPhotoDataValues.put("data_version",
                  currentPhotoDataVersion + 1);
              serverPhotoDataValues.put("data_sync4",
                  isClientPhoto ? currentPhotoDataVersion : currentPhotoDataVersion + 1);
            } else if (currentPhotoDataSync4.equals(currentPhotoDataVersion)) {
              // The local photo is in sync, so take the server photo.
              if (serverEtag == null && currentPhotoDataSync4.equals(currentPhotoDataVersion)) {
                // When the server sends no etag, data15 is written as null, so the stored image is
                // removed along with the version bump.
                serverPhotoDataValues.putNull("data15");
              }
              // Both columns move to the same new value, for example 4 to 5, so the row stays in
              // sync and is not queued for upload.
              serverPhotoDataValues.put("data_version",
                  currentPhotoDataVersion + 1);
              serverPhotoDataValues.put("data_sync4",
                  currentPhotoDataVersion + 1);
            }

            // we preserve whether this is a high res photo sync, even if the
            // etag and URLs are from the server.
            String[] urls = editUriToArray(currentEditUri);
            final String[] serverUrls = editUriToArray(serverEditUri);
            // Slot 2 holds the SYNC_HIGH_RES marker set by markPhotoForHighResSync or
            // markLocalHiresPhotosAsDirty; copying it from the local field keeps that request
            // across server updates. For example, local "a b Sync_High_Res" and server "c d" give
            // "c d Sync_High_Res".
            serverUrls[2] = urls[2];
            // When syncing, keep the local high res URL if the server has none
            if (isSyncing && TextUtils.isEmpty(serverUrls[1])) {
              serverUrls[1] = urls[1];
            }
            serverPhotoDataValues.put("data_sync1",
                editUriArrayToField(serverUrls));

            // The update targets the kept photo row by its _id and carries the mime type, the
            // server etag, the rebuilt URL field and whatever version columns were set above.
            ContactsSyncAdapter.addUpdateOperation(operationList, dataUri,
                serverPhotoDataValues, currentPhotoDataValues.getAsLong("_id"),
                null, false);
          }
        }
      }

      // If we have existing values, then we need to clean them up:
      //  1. Rows identical on the server and locally are dropped from both lists
      //     and only get their versions bumped.
      //  2. The remaining rows are matched by key columns.
      // Step one is to sort the two lists the same way
      if (!existingDataValues.isEmpty() && !serverDataValues.isEmpty()) {
        // The joiner below is given the same comparator, and the pairing depends on both lists
        // being in that order. When either list is empty every row is unmatched anyway, so sorting
        // is skipped.
        Collections.sort(serverDataValues, DATA_VALUES_EXACT_COMPARATOR);
        Collections.sort(existingDataValues, DATA_VALUES_EXACT_COMPARATOR);
      }

      if (verbose) {
        dumpDataValues("existing (pre cleanup)", existingDataValues);
        dumpDataValues("server (pre cleanup)", serverDataValues);
      }

      // Now we remove ones that are duplicated and update the versions.
      final ArrayList<ContentValues> cleanExistingDataValues = new ArrayList<ContentValues>();
      final ArrayList<ContentValues> cleanServerDataValues = new ArrayList<ContentValues>();
      final IteratorJoiner<ContentValues> exactJoiner = new IteratorJoiner<ContentValues>(
          existingDataValues.iterator(), serverDataValues.iterator(),
          DATA_VALUES_EXACT_COMPARATOR);
      // Exact pairs differ in no data or sync column outside their mime type's skipped set and
      // agree on is_primary. They need no content change, only a version bump.
      for (IteratorJoiner<ContentValues>.Result result : exactJoiner) {
        final ContentValues existingValues = result.getLeft();
        final ContentValues serverValues = result.getRight();

        if (existingValues != null && serverValues != null) {
          // Two identical ones, so just set the server's new "exists on
          // server" value in the existing one
          if (verbose) {
            Log.v(TAG, "dropping identical data row: "
                + existingValues + " = " + serverValues);
          }
          // For example, a stored row with data_version 3 gets data_version 4 and data_sync4 14,
          // which isDataNotDirty reads as clean.
          setExistsOnServerFlag(operationList, dataUri, existingValues);
          continue;
        }

        if (existingValues != null) {
          // this value is in the existing but not the server
          if (verbose) Log.v(TAG, "add existing values: " + existingValues);
          cleanExistingDataValues.add(existingValues);
        } else {
          // this value is in the server but not the existing
          if (verbose) Log.v(TAG, "add server values: " + serverValues);
          cleanServerDataValues.add(serverValues);
        }
      }

      // The unmatched rows replace the original lists, so the key pass sees only rows that differ
      // in content.
      existingDataValues.clear();
      existingDataValues.addAll(cleanExistingDataValues);
      serverDataValues.clear();
      serverDataValues.addAll(cleanServerDataValues);

      // If both the server and existing sets still have values, then we need to sort them again
      // so that we can do the key-based comparison
      if (!existingDataValues.isEmpty() && !serverDataValues.isEmpty()) {
        // Key sorting brings together rows that describe the same item, such as the same email
        // address in any letter case. The second join can then pair an edited value with its
        // stored row.
        Collections.sort(serverDataValues, DATA_VALUES_KEY_COMPARATOR);
        Collections.sort(existingDataValues, DATA_VALUES_KEY_COMPARATOR);
      }

      if (fineOrVerbose) {
        dumpDataValues("existing (post cleanup)", existingDataValues);
        dumpDataValues("server (post cleanup)", serverDataValues);
      }

      final IteratorJoiner<ContentValues> keyJoiner = new IteratorJoiner<ContentValues>(
          existingDataValues.iterator(), serverDataValues.iterator(),
          DATA_VALUES_KEY_COMPARATOR);

      // An unmatched stored row can mean the server removed the item or that it was added locally;
      // an unmatched server row is new on the server.
      for (IteratorJoiner<ContentValues>.Result result : keyJoiner) {
        final ContentValues existingValues = result.getLeft();
        final ContentValues serverValues = result.getRight();

        // For a key match the server version replaces the stored row, but only when isDataNotDirty
        // reports no local change. A locally changed row is left untouched.
        if (existingValues != null && serverValues != null) {

          // Update the existing row with the server values unless it has been changed locally.
          if (isDataNotDirty(existingValues)) {
            if (fineOrVerbose) {
              Log.v(TAG, "updating data row: " + existingValues + ", " + serverValues);
            }
            final String mimeType = existingValues.getAsString("mimetype");
            if (!"vnd.android.cursor.item/photo".equals(mimeType)) {
              // The server values take the stored row's next version; for example, stored
              // data_version 7 makes them carry data_version 8 and data_sync4 18.
              updateDataVersions(serverValues, getNewDataVersion(existingValues));
            }
            ContactsSyncAdapter.addUpdateOperation(operationList, dataUri, serverValues,
                existingValues.getAsLong("_id"), null, false);
          }
          continue;
        }

        if (existingValues != null) {
          // this value is in the existing but not the server. either delete it
          // or leave it alone.
          final String mimeType = existingValues.getAsString("mimetype");
          // Photo rows are set aside before existingDataValues is filled, so they never reach this
          // branch from this method.
          if ("vnd.android.cursor.item/photo".equals(mimeType)) {
            throw new IllegalStateException("this should never happen");
          }
          // Only rows the server once had are deleted. A row added locally and never uploaded has
          // a null data_sync4 and survives.
          if (hasBeenOnServer(existingValues)) {
            if (fineOrVerbose) Log.v(TAG, "deleting data row " + existingValues);
            ContactsSyncAdapter.addDeleteOperation(operationList, dataUri,
                existingValues.getAsLong("_id"), false);
          }
        } else {
          // this value is in the server but not the existing
          if (fineOrVerbose) Log.v(TAG, "inserting data row " + serverValues);
          // A server-only row starts at data_version 0 and data_sync4 10, so it counts both as
          // clean and as having been on the server.
          clearDataDirty(serverValues);
          ContactsSyncAdapter.addInsertOperation(operationList, dataUri, serverValues,
              rawContactId, backRef, false);
        }
      }
      // Finally, we clear the "dirty" bit so we don't upload what we just downloaded
      if (isSyncing) {
        final ContentValues dirtyValues = new ContentValues();
        dirtyValues.put("dirty", 0);

        ContactsSyncAdapter.addUpdateOperation(operationList, rawContactUri, dirtyValues,
            rawContactId, backRef, false);
      }
    } else {
      // Nothing is queued when the entry is gone and no local copy exists.
      if (entity != null) {
        // this element isn't deleted locally, so delete it
        ContactsSyncAdapter.addDeleteOperation(operationList, rawContactUri,
            entity.getEntityValues().getAsLong("_id"), true);
        syncResult.stats.numDeletes++;
      }
    }
  }

  /** Set the data values field "exists on server" to true. */
  void setExistsOnServerFlag(ArrayList<ContentProviderOperation> operationList,
      Uri dataUri, ContentValues dataValues) {
    // Photos are skipped because their data_sync4 follows the scheme without the 10 offset.
    final String mimeType = dataValues.getAsString("mimetype");
    if ("vnd.android.cursor.item/photo".equals(mimeType)) {
      return;
    }
    // The update is built directly and writes only the two version columns to the row addressed by
    // its _id, so the stored content is kept.
    final Uri rowUri = ContentUris.withAppendedId(dataUri,
        dataValues.getAsLong("_id"));
    final long version = getNewDataVersion(dataValues);
    operationList.add(ContentProviderOperation.newUpdate(rowUri)
        .withValue("data_sync4", 10L + version)
        .withValue("data_version", version)
        .build());
  }

  /**
   * Marks values as synced by giving them the next version after their own data_version. Values
   * built from a server entry carry none, so they end up at version 0 with data_sync4 10. Photos
   * keep their own version handling.
   */
  void clearDataDirty(ContentValues dataValues) {
    final String mimeType = dataValues.getAsString("mimetype");
    if ("vnd.android.cursor.item/photo".equals(mimeType)) {
      return;
    }

    updateDataVersions(dataValues, getNewDataVersion(dataValues));
  }

  /**
   * A null data_version means the row has none yet, so the first version is 0; otherwise it is one
   * more, for example 5 gives 6.
   */
  private long getNewDataVersion(ContentValues dataValues) {
    return dataValues.getAsLong("data_version") == null
        ? 0 : dataValues.getAsLong("data_version") + 1;
  }

  /**
   * Non-photo rows record that they are in sync by storing the version plus 10 in data_sync4;
   * isDataNotDirty removes that offset again.
   */
  private void updateDataVersions(ContentValues dataValues, long version) {
    dataValues.put("data_sync4", 10L + version);
    dataValues.put("data_version", version);
  }


  /** Marks the photo of the given raw contact so that its high res version gets synced. */
  public void markPhotoForHighResSync(Uri rawContactUri, ContentProviderClient provider) {
    // The raw contact id is the last path segment of rawContactUri and is put straight into the
    // selection; the mime type goes in as a bound argument.
    final String where = "mimetype=? AND raw_contact_id="
        + ContentUris.parseId(rawContactUri);
    if (Log.isLoggable(TAG, Log.VERBOSE)) {
      Log.v(TAG, "IN MARK PHOTOS FOR SYNC METHOD");
    }
    Cursor cursor;
    try {
      cursor = provider.query(ContactsContract.Data.CONTENT_URI, PROJECTION_PHOTO_COLUMNS, where,
          SELECTION_ARGS_PHOTO_METADATA_MIMETYPE, null);
    } catch (RemoteException e) {
      Log.d(TAG, "error writing photo data into provider", e);
      return;
    }
    try {
      // The loop stops early when the thread is interrupted; the cursor is still closed in
      // finally.
      while (!Thread.currentThread().isInterrupted() && cursor.moveToNext()) {
        // Column indexes follow PROJECTION_PHOTO_COLUMNS: 0 is _id, 2 data_sync1, 3 data_version,
        // 4 data14 and 5 data_sync4.
        final long dataId = cursor.getLong(0);
        final String editUriField = cursor.getString(2);
        final long dataVersion = cursor.getLong(3);
        final String photoFileId = cursor.getString(4);
        final long syncVersion = cursor.getLong(5);

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, " EDIT_URI = "
              + ContactHandler.editUriArrayToField(ContactHandler.editUriToArray(editUriField)));
        }

        String[] photoUris = editUriToArray(editUriField);
        // Only a photo with a high res URL, no marker yet and no photo file is changed; the others
        // are left as they are.
        if (!TextUtils.isEmpty(photoUris[1])) {

          if (!ContactHandler.SYNC_HIGH_RES.equals(photoUris[2]) && (photoFileId == null)) {
            photoUris[2] = ContactHandler.SYNC_HIGH_RES;

            try {
              ArrayList<ContentProviderOperation> operationList
                      = new ArrayList<ContentProviderOperation>();
              Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
              uri = SyncAdapterUtils.addCallerIsSyncAdapterParameter(uri);
              // Clearing data_sync3 makes downloadPhotos, which skips rows whose data_sync3 equals
              // data_sync2, fetch the photo again. Because slot 2 now holds the marker, the fetch
              // uses the high res URL.
              ContentProviderOperation.Builder operationBuilder =
                      ContentProviderOperation.newUpdate(uri)
                              .withValue(
                                      "data_sync1",
                                      ContactHandler.editUriArrayToField(photoUris))
                              .withValue("data_sync3", null);
              // data_sync4 is raised by one, for example from 4 to 5.
              operationBuilder = operationBuilder.withValue("data_sync4",
                      syncVersion + 1);
              // The data_version selection makes the update match nothing if the row changed after
              // it was read.
              final String selection = "data_version=" + dataVersion;
              operationList.add(operationBuilder.withSelection(selection, null).build());
              provider.applyBatch(operationList);

              // A sync for the contacts authority is requested after each marked row; the null
              // account asks for every account.
              ContentResolver.requestSync(null, ContactsContract.AUTHORITY, new Bundle());
            } catch (OperationApplicationException e) {
              Log.d(TAG, "error writing photo data into provider", e);
            }
          }
        }
      }
    } catch (RemoteException e) {
      Log.d(TAG, "error writing photo data into provider", e);
    } finally {
      cursor.close();
    }
  }

  /**
   * Tells whether the data row has not been changed locally since it was last synced.
   * @param dataValues the data values to check.
   * @return true if the values are not dirty, meaning they may be updated from the server.
   */
  boolean isDataNotDirty(ContentValues dataValues) {
    // Photo rows use the version scheme without the offset and must not reach this check.
    final String mimeType = dataValues.getAsString("mimetype");
    if ("vnd.android.cursor.item/photo".equals(mimeType)) {
      throw new IllegalStateException();
    }

    // Examples of the rule below: a null data_sync4 counts as clean; 0 counts as dirty; 1 to 9
    // count as clean; and 10 or more is compared with data_version.
    final Long dataSync4 = dataValues.getAsLong("data_sync4");

    // A row that has never been on the server is treated as not dirty
    if (dataSync4 == null) {
      return true;
    }

    // Otherwise compare the versions to see if it is dirty
    if (dataSync4 < 10L) {
      return dataSync4 != 0;
    }

    final long dataVersion = dataValues.getAsLong("data_version");
    // The row is clean while its version still matches the one recorded at the last sync. For
    // example, data_version 4 with data_sync4 14 is clean, but a later local edit that raises
    // data_version to 5 makes it dirty.
    return dataVersion == (dataSync4 - 10L);
  }

  /**
   * Tell whether the data values are marked that they have been on the server.
   * If the row has never been on the server then we will not know anything
   * about it, so we should not delete it.
   * @param dataValues the data values to check
   * @return true if the entry has been on the server
   */
  boolean hasBeenOnServer(ContentValues dataValues) {
    final String mimeType = dataValues.getAsString("mimetype");
    if ("vnd.android.cursor.item/photo".equals(mimeType)) {
      throw new IllegalStateException();
    }
    // Any recorded data_sync4, even 0, counts as having been on the server; only null does not.
    final Long dataSync4 = dataValues.getAsLong("data_sync4");
    return dataSync4 != null;
  }

  /** Converts the provider type to the entry type, falling back to the default type. */
  private static byte providerTypeToEntryType(Integer type,
      HashMap<Integer, Byte> providerTypeToEntryType, int defaultType) {
    // When type is null or unmapped, defaultType is looked up as a provider code, so it must be a
    // key of the map. For example, for jots an unknown provider type 9 falls back to provider 5,
    // which gives entry 5.
    Byte entryType = null;
    if (type != null) {
      entryType = providerTypeToEntryType.get(type);
    }
    if (entryType == null) {
      entryType = providerTypeToEntryType.get(defaultType);
    }
    return entryType;
  }

  /**
   * Validates a date string to see if it includes a valid range value.
   *
   * @param validator   A time instance to ask if this is a valid time.
   * @param date        A string representation of a date to check validity of.
   * @param isBirthday  This is used to set whether a date must be exactly a date without time,
   *                    which is required by birthdays.
   * @return true if the date can be parsed (and is a plain date for birthdays)
   */
  public static boolean validateDate(Time validator, String date, boolean isBirthday) {
    // A null date is invalid for any kind of event.
    if (date == null) {
      return false;
    }
    try {
      // A birthday without a year, such as --02-29, becomes 2000-02-29 before parsing.
      if (isBirthday && date.startsWith("-")) {
        // A birthday without a year. Add 2000, which is a leap year and thus can parse
        // feb 29 if need be.
        date = "2000" + date.substring(1);
      }
      // parse3339 throws on text it cannot read, and the catch turns that into false. allDay is
      // set when the text held a date with no time.
      validator.parse3339(date);
      // A birthday must not have a time, only the date.
      return !isBirthday || validator.allDay;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Builds a ContactEntry for upload from the raw contact and its data rows. Non-data sub-values
   * are skipped, and photos are left to uploadPhotos. Identity and extended property rows are
   * gathered first and applied after the loop, because they affect other fields or combine several
   * rows.
   */
  @Override
  public Entry convertEntityToEntry(Entity entity, Account account,
      ContentProviderClient provider, boolean strict)
      throws ParseException, RemoteException {

    final ContactEntry entry = new ContactEntry();
    final ContentValues values = entity.getEntityValues();
    final long rawContactId = values.getAsLong("_id");
    entry.setId(values.getAsString("sourceid"));
    // Only the first space-separated part of sync1 is used; an empty first part leaves the entry
    // without an edit URI.
    entry.setEditUri(editUriToArray(values.getAsString("sync1"))[0].isEmpty() ? null
            : editUriToArray(values.getAsString("sync1"))[0]);
    entry.setETag(values.getAsString("sync2"));
    // Any nonzero deleted value marks the entry deleted. With strict set, a deleted entry may have
    // no data at all.
    entry.setDeleted(values.getAsLong("deleted") != 0);

    // hasSomeData stays false unless some row adds a field. Identity and photo rows never set it.
    // With strict set, a live contact with no fields makes the method throw.
    boolean hasSomeData = false;
    JSONObject json = null;
    final Time time = new Time();

    // linksByField maps an identity row's data_sync3 (mime type, space, value) to its linked id.
    // fieldMap maps the same kind of key to the email, phone or website built from a row, so links
    // can be matched after every row has been read, whatever the order.
    final Map<String, String> linksByField = new HashMap<String, String>();
    final Map<String, Object> fieldMap = new HashMap<String, Object>();

    for (Entity.NamedContentValues namedContentValues : entity.getSubValues()) {
      final Uri subUri = namedContentValues.uri;
      final ContentValues subValues = namedContentValues.values;
      // _id is read before the mime type check so that the log messages below can name the data
      // row.
      final long id = subValues.getAsLong("_id");
      if (!ContactsContract.Data.CONTENT_URI.equals(subUri)) {
        continue;
      }
      final String mimeType = subValues.getAsString("mimetype");
      if ("vnd.android.cursor.item/name".equals(mimeType)) {
        final Name name = new Name();
        name.setGivenName(subValues.getAsString("data2"));
        name.setFamilyName(subValues.getAsString("data3"));
        name.setNamePrefix(subValues.getAsString("data4"));
        name.setAdditionalName(subValues.getAsString("data5"));
        name.setNameSuffix(subValues.getAsString("data6"));
        name.setGivenNameYomi(subValues.getAsString("data7"));
        name.setAdditionalNameYomi(subValues.getAsString("data8"));
        name.setFamilyNameYomi(subValues.getAsString("data9"));
        name.setFullName(subValues.getAsString("data1"));
        entry.setName(name);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/photo".equals(mimeType)) {
        // Photos are synced separately
      } else if ("vnd.android.cursor.item/identity".equals(mimeType)) {
        // Only identity rows whose data2 is com.google, as newIdentityDataValues writes them, are
        // read back.
        if ("com.google".equals(subValues.getAsString("data2"))) {
          String value = subValues.getAsString("data_sync3");
          if (value != null) {
            linksByField.put(value, subValues.getAsString("data1"));
          }
        }
      } else if ("vnd.android.cursor.item/note".equals(mimeType)) {
        entry.setContent(subValues.getAsString("data1"));
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/sip_address".equals(mimeType)) {
        final SipAddress sipAddress = new SipAddress();
        setTypeAndLabel(sipAddress, PROVIDER_TYPE_TO_ENTRY_SIP_ADDRESS,
            subValues, "data2", "data3", (byte) 3);
        sipAddress.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        String address = subValues.getAsString("data1");
        // Addresses are stored without a scheme, and one is added unless the text already has a
        // colon; for example, user@host becomes sip:user@host.
        // newDataValuesFromEntryElement(SipAddress) strips it again.
        if (!address.contains(":")) {
          address = "sip:" + address;
        }
        sipAddress.setAddress(address);
        entry.addSipAddress(sipAddress);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/nickname".equals(mimeType)) {
        entry.setNickname(subValues.getAsString("data1"));
        hasSomeData = true;
      } else if ("vnd.com.google.cursor.item/contact_misc".equals(mimeType)) {
        entry.setBillingInformation(subValues.getAsString("data1"));
        entry.setDirectoryServer(subValues.getAsString("data2"));
        final Integer gender = subValues.getAsInteger("data3");
        if (gender != null) {
          // Provider value 1 is male and 2 is female, the same pairing newFocusMiscDataValues
          // writes. Other values are logged and left out.
          if (gender.equals(1)) {
            entry.setGender("male");
          } else if (gender.equals(2)) {
            entry.setGender("female");
          } else {
            Log.e(TAG, "convertEntityToEntry: dropping invalid gender "
                + gender + " for raw contact " + rawContactId + " data row " + id);
          }
        }
        entry.setInitials(subValues.getAsString("data4"));
        entry.setMaidenName(subValues.getAsString("data5"));
        entry.setMileage(subValues.getAsString("data6"));
        entry.setOccupation(subValues.getAsString("data7"));
        // A priority or sensitivity that is null or unmapped becomes -1 on the entry.
        final Byte entryPriority = PROVIDER_TO_ENTRY_PRIORITY.get(
            subValues.getAsInteger("data8"));
        entry.setPriority(entryPriority == null ? (byte) -1 : entryPriority);
        final Byte entrySensitivity = PROVIDER_TO_ENTRY_SENSITIVITY.get(
            subValues.getAsInteger("data9"));
        entry.setSensitivity(entrySensitivity == null
            ? (byte) -1 : entrySensitivity);
        entry.setShortName(subValues.getAsString("data10"));
        entry.setSubject(subValues.getAsString("data11"));
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
        final EmailAddress emailAddress = new EmailAddress();
        setTypeAndLabel(emailAddress, PROVIDER_TYPE_TO_ENTRY_EMAIL,
            subValues, "data2", "data3", (byte) 3);
        emailAddress.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        emailAddress.setAddress(subValues.getAsString("data1"));
        emailAddress.setDisplayName(subValues.getAsString("data4"));
        entry.addEmailAddress(emailAddress);
        // The key joins the mime type and value with a space, for example
        // "vnd.android.cursor.item/email_v2 x@y", which is the form newIdentityDataValues stores.
        fieldMap.put(mimeType + " " + emailAddress.getAddress(), emailAddress);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/website".equals(mimeType)) {
        final String href = subValues.getAsString("data1");
        // Websites with an empty href are skipped.
        if (!TextUtils.isEmpty(href)) {
          final WebSite webSite = new WebSite();
          setTypeAndLabel(webSite, PROVIDER_TYPE_TO_ENTRY_WEBSITE,
              subValues, "data2", "data3", (byte) 6);
          webSite.setIsPrimary(subValues.getAsLong("is_primary") != 0);
          webSite.setHRef(href);
          entry.addWebSite(webSite);
          fieldMap.put(mimeType + " " + webSite.getHRef(), webSite);
          hasSomeData = true;
        }
      } else if ("vnd.com.google.cursor.item/contact_hobby".equals(mimeType)) {
        final String hobby = subValues.getAsString("data1");
        // Empty hobbies are skipped.
        if (!TextUtils.isEmpty(hobby)) {
          entry.addHobby(hobby);
          hasSomeData = true;
        }
      } else if ("vnd.com.google.cursor.item/contact_user_defined_field".equals(mimeType)) {
        final UserDefinedField userDefinedField = new UserDefinedField();
        final String key = subValues.getAsString("data1");
        final String value = subValues.getAsString("data2");
        // Fields with both the key and value missing are skipped.
        if (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(value)) {
          userDefinedField.setKey(key);
          userDefinedField.setValue(value);
          entry.addUserDefinedField(userDefinedField);
          hasSomeData = true;
        }
      } else if ("vnd.com.google.cursor.item/contact_language".equals(mimeType)) {
        final Language language = new Language();
        language.setCode(subValues.getAsString("data1"));
        // The label is only sent when the row has no language code.
        if (language.getCode() == null) {
          language.setLabel(subValues.getAsString("data2"));
        }
        entry.addLanguage(language);
        hasSomeData = true;
      } else if ("vnd.com.google.cursor.item/contact_calendar_link".equals(mimeType)) {
        final CalendarLink calendarLink = new CalendarLink();
        setTypeAndLabel(calendarLink, PROVIDER_TYPE_TO_ENTRY_CALENDAR_LINK,
            subValues, "data2", "data3", (byte) 1);
        calendarLink.setHRef(subValues.getAsString("data1"));
        // Calendar links keep their primary flag in data4 instead of is_primary.
        calendarLink.setIsPrimary(subValues.getAsLong("data4") != 0);
        entry.addCalendarLink(calendarLink);
        hasSomeData = true;
      } else if ("vnd.com.google.cursor.item/contact_external_id".equals(mimeType)) {
        final ExternalId externalId = new ExternalId();
        setTypeAndLabel(externalId, PROVIDER_TYPE_TO_ENTRY_EXTERNAL_ID,
            subValues, "data2", "data3", (byte) 4);
        externalId.setValue(subValues.getAsString("data1"));
        entry.addExternalId(externalId);
        hasSomeData = true;
      } else if ("vnd.com.google.cursor.item/contact_jot".equals(mimeType)) {
        final Jot jot = new Jot();
        // Jots carry no label; an unknown type falls back through provider code 5.
        jot.setType(providerTypeToEntryType(subValues.getAsInteger("data2"),
            PROVIDER_TYPE_TO_ENTRY_JOT, 5));
        jot.setValue(subValues.getAsString("data1"));
        entry.addJot(jot);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/relation".equals(mimeType)) {
        final Relation relation = new Relation();
        setTypeAndLabel(relation, PROVIDER_TYPE_TO_ENTRY_RELATION,
            subValues, "data2", "data3", (byte) 11);
        final String name = subValues.getAsString("data1");
        // Relations with empty names are skipped.
        if (name == null || TextUtils.isEmpty(name)) {
          continue;
        }
        relation.setText(name);
        entry.addRelation(relation);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/contact_event".equals(mimeType)) {
        final Integer type = subValues.getAsInteger("data2");
        // A birthday goes into the entry's birthday field and must be a plain date; other events
        // become Event elements. An invalid date drops the row without setting hasSomeData.
        final boolean isBirthday = type != null && type.equals(CommonDataKinds.Event.TYPE_BIRTHDAY);
        String startDate = subValues.getAsString("data1");
        if (!validateDate(time, startDate, isBirthday)) {
          Log.e(TAG, "convertEntityToEntry: dropping invalid startDate " + startDate
              + " for raw contact " + rawContactId + " data row " + id);
          continue;
        } else if (isBirthday) {
          entry.setBirthday(startDate);
        } else {
          final Event event = new Event();
          setTypeAndLabel(event, PROVIDER_TYPE_TO_ENTRY_EVENT,
              subValues, "data2", "data3", (byte) 2);
          event.setStartDate(startDate);
          entry.addEvent(event);
        }
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
        final StructuredPostalAddress postalAddress = new StructuredPostalAddress();
        setTypeAndLabel(postalAddress, PROVIDER_TYPE_TO_ENTRY_POSTAL,
            subValues, "data2", "data3", (byte) 3);
        postalAddress.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        postalAddress.setFormattedAddress(subValues.getAsString("data1"));
        postalAddress.setStreet(subValues.getAsString("data4"));
        postalAddress.setPobox(subValues.getAsString("data5"));
        postalAddress.setNeighborhood(subValues.getAsString("data6"));
        postalAddress.setCity(subValues.getAsString("data7"));
        postalAddress.setPostcode(subValues.getAsString("data9"));
        postalAddress.setRegion(subValues.getAsString("data8"));
        postalAddress.setCountry(subValues.getAsString("data10"));
        entry.addPostalAddress(postalAddress);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
        final PhoneNumber phoneNumber = new PhoneNumber();
        setTypeAndLabel(phoneNumber, PROVIDER_TYPE_TO_ENTRY_PHONE,
            subValues, "data2", "data3", (byte) 19);
        phoneNumber.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        phoneNumber.setPhoneNumber(subValues.getAsString("data1"));
        // data4 holds the number saved from the server link in E.164 form; it is reformatted as
        // RFC 3966 for the entry. A number the library cannot validate sets no link here, and an
        // identity row may still supply one below.
        final String uri = subValues.getAsString("data4");
        if (!TextUtils.isEmpty(uri)) {
          final String number = formatPhoneNumber(uri, PhoneNumberUtil.PhoneNumberFormat.RFC3966);
          if (!TextUtils.isEmpty(number)) {
            phoneNumber.setLinksTo(number);
          }
        }
        entry.addPhoneNumber(phoneNumber);
        fieldMap.put(mimeType + " " + phoneNumber.getPhoneNumber(), phoneNumber);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
        final GroupMembershipInfo group = new GroupMembershipInfo();
        final String groupId = subValues.getAsString("group_sourceid");
        // A membership whose group has no source id cannot be referenced, so the whole conversion
        // fails with ParseException.
        if (groupId == null) {
          throw new ParseException("the group doesn't yet have a source id");
        }
        group.setGroup(GroupHandler.getCanonicalGroupSourceId(account, groupId));
        entry.addGroup(group);
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
        final Organization organization = new Organization();
        setTypeAndLabel(organization, PROVIDER_TYPE_TO_ENTRY_ORGANIZATION,
            subValues, "data2", "data3", (byte) 2);
        organization.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        organization.setName(subValues.getAsString("data1"));
        organization.setTitle(subValues.getAsString("data4"));
        entry.addOrganization(organization);
        // These setters run after the organization was added to the entry and still reach it,
        // because the entry holds the same object.
        organization.setOrgDepartment(subValues.getAsString("data5"));
        organization.setOrgJobDescription(subValues.getAsString("data6"));
        organization.setOrgSymbol(subValues.getAsString("data7"));
        organization.setNameYomi(subValues.getAsString("data8"));
        hasSomeData = true;
      } else if ("vnd.android.cursor.item/im".equals(mimeType)) {
        final ImAddress imAddress = new ImAddress();
        setTypeAndLabel(imAddress, PROVIDER_TYPE_TO_ENTRY_IM,
            subValues, "data2", "data3", (byte) 3);
        imAddress.setIsPrimary(subValues.getAsLong("is_primary") != 0);
        imAddress.setAddress(subValues.getAsString("data1"));
        Integer protocol = subValues.getAsInteger("data5");
        final Byte entryProtocol = PROVIDER_IM_PROTOCOL_TO_ENTRY_PROTOCOL.get(protocol);
        // There are three cases. No protocol gives entry code 11 with no custom text. A mapped
        // protocol with no data6 key gives its entry code. Anything else is sent as code 1 with
        // data6 as the custom text.
        if (protocol == null) {
          imAddress.setProtocolPredefined((byte) 11);
          imAddress.setProtocolCustom(null);
        } else if (!subValues.containsKey("data6") && entryProtocol != null) {
          imAddress.setProtocolPredefined(entryProtocol);
        } else {
          imAddress.setProtocolPredefined((byte) 1);
          imAddress.setProtocolCustom(subValues.getAsString("data6"));
        }
        // NetMeeting, entry code 10, always goes out as code 1 with the custom text netmeeting;
        // newDataValuesFromEntryElement(ImAddress) stores that back as a custom protocol.
        if (imAddress.getProtocolPredefined() == 10) {
          imAddress.setProtocolPredefined((byte) 1);
          imAddress.setProtocolCustom("netmeeting");
        }

        entry.addImAddress(imAddress);
        hasSomeData = true;
      } else if ("vnd.com.google.cursor.item/contact_extended_property".equals(mimeType)) {
        // All extended property rows go into one JSON object, with data1 as the key and data2 as
        // the value; a repeated key keeps the later value.
        if (json == null) {
          json = new JSONObject();
        }
        try {
          json.put(subValues.getAsString("data1"), subValues.getAsString("data2"));
        } catch (JSONException e) {
          throw new ParseException("bad key or value", e);
        }
      }
    }

    // Runs after all rows so a link is attached whatever order the identity and field rows came
    // in. It replaces any link taken from the phone row's data4, and a link whose field row is
    // missing is dropped.
    for (Map.Entry<String, String> linkEntry : linksByField.entrySet()) {
      Object fieldValue = fieldMap.get(linkEntry.getKey());
      if (fieldValue != null) {
        if (fieldValue instanceof PhoneNumber) {
          ((PhoneNumber) fieldValue).setLinksTo(linkEntry.getValue());
        } else if (fieldValue instanceof EmailAddress) {
          ((EmailAddress) fieldValue).setLinksTo(linkEntry.getValue());
        } else if (fieldValue instanceof WebSite) {
          ((WebSite) fieldValue).setLinksTo(linkEntry.getValue());
        }
      }
    }

    // The gathered properties go out as one extended property named android, the name
    // applyEntryToEntity reads back.
    if (json != null) {
      String value = json.toString();
      if (value == null) {
        throw new ParseException("unable to convert JSON object into a JSON string, " + json);
      }
      ExtendedProperty extendedProperty = new ExtendedProperty();
      extendedProperty.setName("android");
      extendedProperty.setValue(value);
      entry.addExtendedProperty(extendedProperty);
      hasSomeData = true;
    }
    if (strict && !entry.isDeleted() && !hasSomeData) {
      throw new ParseException("empty entry");
    }

    return entry;
  }

  private static String formatPhoneNumber(String number,
      PhoneNumberUtil.PhoneNumberFormat format) {
    // Returns an empty string for numbers that do not parse or are not valid. Region ZZ supplies
    // no default country, so only numbers that carry an explicit country code after a plus sign
    // can pass.
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    try {
      Phonenumber.PhoneNumber reformattedNumber = phoneUtil.parse(number, "ZZ");
      if (phoneUtil.isValidNumber(reformattedNumber)) {
        return phoneUtil.format(reformattedNumber, format);
      }
      return "";
    } catch (NumberParseException e) {
      return "";
    }
  }

  private static void setTypeAndLabel(TypedElement entryElement,
      HashMap<Integer, Byte> providerTypeToEntryType,
      ContentValues subValues, String typeColumn, String labelColumn,
      byte entryReservedType) {
    // A non-empty label always wins and makes the element custom (-1), whatever the type column
    // says.
    final String label = subValues.getAsString(labelColumn);
    if (!TextUtils.isEmpty(label)) {
      entryElement.setLabel(label);
      entryElement.setType((byte) -1);
      return;
    }

    final Integer typeAsInteger = subValues.getAsInteger(typeColumn);
    Byte type = null;
    if (typeAsInteger != null) {
      type = providerTypeToEntryType.get(typeAsInteger);

    }
    // Null or unknown types, and a custom type without a label, fall back to entryReservedType.
    // For example, a phone row of TYPE_CUSTOM with an empty label maps to -1 and becomes 19.
    if (type == null || type.byteValue() == -1) {
      entryElement.setType(entryReservedType);
    } else {
      entryElement.setType(type);
    }
    // The label is cleared, so an element that is not custom never sends one.
    entryElement.setLabel(null);
  }

  /**
   * These names tell the generic sync code where the raw contact keeps its source id, dirty and
   * deleted flags, edit URI (sync1) and etag (sync2); newContactValues writes the same columns.
   */
  @Override
  public String getSourceIdColumnName() {
    return "sourceid";
  }

  @Override
  public String getDirtyColumnName() {
    return "dirty";
  }

  @Override
  public String getDeletedColumnName() {
    return "deleted";
  }

  @Override
  public String getEditUriColumnName() {
    return "sync1";
  }

  @Override
  public String getEtagColumnName() {
    return "sync2";
  }

  /**
   * applyEntryToEntity reads this column for the version assert on existing raw contacts.
   */
  public String getVersionColumnName() {
    return "version";
  }

  /**
   * Hobby rows hold only the text in data1, which is also their key for matching.
   */
  static ContentValues newDataValuesFromHobbyEntryElement(String hobby) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_hobby");
    values.put("data1", hobby);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(UserDefinedField userDefinedField) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_user_defined_field");
    // The key and value go to data1 and data2, which together form the row's key in the merge.
    values.put("data1", userDefinedField.getKey());
    values.put("data2", userDefinedField.getValue());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(Language language) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_language");
    // Both columns are always put, so a language with only a label still has an explicit null
    // code.
    values.put("data2", language.getLabel());
    values.put("data1", language.getCode());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(PhoneNumber phoneNumber) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/phone_v2");
    // Types are looked up by entry code; a code missing from the map puts a null type.
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_PHONE.get(phoneNumber.getType()));
    values.put("data1", phoneNumber.getPhoneNumber());
    final String uri = phoneNumber.getLinksTo();
    if (!TextUtils.isEmpty(uri)) {
      // data4 is set only when the link validates, in E.164 form. Phone rows skip data4 in both
      // comparison passes, so this column never decides a match.
      final String number = formatPhoneNumber(uri, PhoneNumberUtil.PhoneNumberFormat.E164);
      if (!TextUtils.isEmpty(number)) {
        values.put("data4", number);
      }
    }
    values.put("data3", phoneNumber.getLabel());
    values.put("is_primary", phoneNumber.isPrimary() ? 1 : 0);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(CalendarLink calendarLink) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_calendar_link");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_CALENDAR_LINK.get(
        calendarLink.getType()));
    values.put("data1", calendarLink.getHRef());
    values.put("data3", calendarLink.getLabel());
    // The primary flag goes to data4, matching where convertEntityToEntry reads it.
    values.put("data4", calendarLink.isPrimary() ? 1 : 0);
    return values;
  }

  /**
   * Builds the link row read back by convertEntityToEntry. For example, fieldType
   * vnd.android.cursor.item/phone_v2 and rawData 555 give data_sync3
   * "vnd.android.cursor.item/phone_v2 555".
   */
  static ContentValues newIdentityDataValues(String id, String fieldType, String rawData) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/identity");
    values.put("data1", id);
    values.put("data2", "com.google");
    values.put("data_sync3", fieldType + " " + rawData);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(ExternalId externalId) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_external_id");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_EXTERNAL_ID.get(externalId.getType()));
    values.put("data1", externalId.getValue());
    values.put("data3", externalId.getLabel());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(Jot jot) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_jot");
    // Jots have no label column; the type alone is translated.
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_JOT.get(jot.getType()));
    values.put("data1", jot.getValue());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(Organization organization) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/organization");
    // Organizations match on their name in data1, so a title change on the same company is an
    // update rather than a new row.
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_ORGANIZATION.get(organization.getType()));
    values.put("data1", organization.getName());
    values.put("data4", organization.getTitle());
    values.put("data3", organization.getLabel());
    values.put("data5", organization.getOrgDepartment());
    values.put("data6", organization.getOrgJobDescription());
    values.put("data7", organization.getOrgSymbol());
    values.put("data8", organization.getNameYomi());
    values.put("is_primary", organization.isPrimary() ? 1 : 0);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(StructuredPostalAddress structuredAddress) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
    // Postal rows match on the formatted address in data1.
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_POSTAL.get(structuredAddress.getType()));
    values.put("data3", structuredAddress.getLabel());
    values.put("is_primary", structuredAddress.isPrimary() ? 1 : 0);
    values.put("data1", structuredAddress.getFormattedAddress());
    values.put("data4", structuredAddress.getStreet());
    values.put("data5", structuredAddress.getPobox());
    values.put("data6", structuredAddress.getNeighborhood());
    values.put("data7", structuredAddress.getCity());
    values.put("data9", structuredAddress.getPostcode());
    values.put("data8", structuredAddress.getRegion());
    values.put("data10", structuredAddress.getCountry());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(ImAddress imAddress) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/im");

    // Entry code 11 clears both protocol columns, and code 1 stores PROTOCOL_CUSTOM with the
    // custom text. Other codes are translated, and an unmapped one stores a null protocol.
    final byte protocolType = imAddress.getProtocolPredefined();
    if (protocolType == 11) {
      values.put("data5", (String) null);
      values.put("data6", (String) null);
    } else if (protocolType == 1) {
      values.put("data5", CommonDataKinds.Im.PROTOCOL_CUSTOM);
      values.put("data6", imAddress.getProtocolCustom());
    } else {
      values.put("data5", ENTRY_IM_PROTOCOL_TO_PROVIDER_PROTOCOL.get(protocolType));
      values.put("data6", (String) null);
    }
    values.put("mimetype", "vnd.android.cursor.item/im");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_IM.get(imAddress.getType()));
    values.put("data1", imAddress.getAddress());
    values.put("data3", imAddress.getLabel());
    values.put("is_primary", imAddress.isPrimary() ? 1 : 0);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(
      GroupMembershipInfo groupMembershipInfo) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/group_membership");
    // Only the last path segment of the group reference is stored, which is the group_sourceid
    // column membership rows are matched on.
    values.put("group_sourceid",
        ContactsUtils.lastItemFromUri(groupMembershipInfo.getGroup()));
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(EmailAddress emailAddress) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/email_v2");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_EMAIL.get(emailAddress.getType()));
    values.put("data1", emailAddress.getAddress());
    values.put("data3", emailAddress.getLabel());
    values.put("data4", emailAddress.getDisplayName());
    values.put("is_primary", emailAddress.isPrimary() ? 1 : 0);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(WebSite webSite) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/website");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_WEBSITE.get(webSite.getType()));
    values.put("data1", webSite.getHRef());
    values.put("data3", webSite.getLabel());
    values.put("is_primary", webSite.isPrimary() ? 1 : 0);
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(Event event) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/contact_event");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_EVENT.get(event.getType()));
    values.put("data1", event.getStartDate());
    values.put("data3", event.getLabel());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(Relation relation) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/relation");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_RELATION.get(relation.getType()));
    values.put("data1", relation.getText());
    values.put("data3", relation.getLabel());
    return values;
  }

  static ContentValues newDataValuesFromEntryElement(SipAddress sipAddress) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/sip_address");
    values.put("data2", ENTRY_TYPE_TO_PROVIDER_SIP_ADDRESS.get(sipAddress.getType()));
    String address = sipAddress.getAddress();
    // The scheme is removed before storing; for example, sip:user@host is stored as user@host.
    if (address.startsWith("sip:")) {
      address = address.substring(4);
    }
    values.put("data1", address);
    values.put("data3", sipAddress.getLabel());
    values.put("is_primary", sipAddress.isPrimary() ? 1 : 0);
    return values;
  }

  static ArrayList<ContentValues> newDataValuesFromEntryElement(
      ExtendedProperty extendedProperty) {
    // Returns an empty list, never null, when the value is missing or not a JSON object. Keys
    // whose value cannot be read are skipped one by one.
    final ArrayList<ContentValues> result = new ArrayList<ContentValues>();
    final String value = extendedProperty.getValue();
    if (value == null) {
      Log.d(TAG, "dropping unparsable extended property: "
          + "missing value");
      return result;
    }
    final JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(value);
    } catch (JSONException e) {
      Log.d(TAG, "dropping unparsable extended property: "
          + "parse error");
      return result;
    }
    for (Iterator iterator = jsonObject.keys();
         iterator.hasNext();) {
      final String key = (String) iterator.next();
      try {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("mimetype", "vnd.com.google.cursor.item/contact_extended_property");
        contentValues.put("data1", key);
        contentValues.put("data2", jsonObject.getString(key));
        result.add(contentValues);
      } catch (JSONException e) {
        // ignore
      }
    }
    return result;
  }

  static ContentValues newNameDataValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/name");
    final Name name = contactEntry.getName();
    // With no name the row carries only the mime type; it still pairs with the stored name row,
    // because names have no key columns.
    if (name != null) {
      values.put("data2", name.getGivenName());
      values.put("data3", name.getFamilyName());
      values.put("data4", name.getNamePrefix());
      values.put("data5", name.getAdditionalName());
      values.put("data6", name.getNameSuffix());
      final String givenYomi = name.getGivenNameYomi();
      final String middleYomi = name.getAdditionalNameYomi();
      final String familyYomi = name.getFamilyNameYomi();
      // Per-part yomi wins. Only when all three parts are empty does the full-name yomi go into
      // data7, with data8 and data9 set to null explicitly so that an update overwrites old parts.
      if (TextUtils.isEmpty(givenYomi) && TextUtils.isEmpty(middleYomi)
          && TextUtils.isEmpty(familyYomi)) {
        values.put("data7", name.getFullNameYomi());
        values.putNull("data8");
        values.putNull("data9");
      } else {
        values.put("data7", givenYomi);
        values.put("data8", middleYomi);
        values.put("data9", familyYomi);
      }
      values.put("data1", name.getFullName());
    }
    return values;
  }

  static ContentValues newBirthdayDataValues(ContactEntry contactEntry) {
    // A null return tells applyEntryToEntity to add no birthday row.
    if (contactEntry.getBirthday() == null) return null;
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/contact_event");
    values.put("data1", contactEntry.getBirthday());
    // Stored as an event with TYPE_BIRTHDAY, which convertEntityToEntry turns back into the
    // entry's birthday field.
    values.put("data2", CommonDataKinds.Event.TYPE_BIRTHDAY);
    return values;
  }

  static ContentValues newFocusMiscDataValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.com.google.cursor.item/contact_misc");
    values.put("data1", contactEntry.getBillingInformation());
    values.put("data2", contactEntry.getDirectoryServer());
    final String gender = contactEntry.getGender();
    // Gender is written only when it is female (2) or male (1); any other value leaves data3 out.
    if ("female".equals(gender)) {
      values.put("data3", 2);
    } else if ("male".equals(gender)) {
      values.put("data3", 1);
    }
    values.put("data4", contactEntry.getInitials());
    values.put("data5", contactEntry.getMaidenName());
    values.put("data6", contactEntry.getMileage());
    values.put("data7", contactEntry.getOccupation());
    values.put("data10", contactEntry.getShortName());
    values.put("data11", contactEntry.getSubject());
    // An unmapped priority or sensitivity puts null into its column.
    values.put("data8", ENTRY_TO_PROVIDER_PRIORITY.get(contactEntry.getPriority()));
    values.put("data9", ENTRY_TO_PROVIDER_SENSITIVITY.get(contactEntry.getSensitivity()));
    return values;
  }

  static ContentValues newNicknameDataValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/nickname");
    values.put("data1", contactEntry.getNickname());
    return values;
  }

  static ContentValues newNoteDataValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/note");
    final String content = contactEntry.getContent();
    // A missing note becomes an empty string, so data1 of the note row is never null.
    values.put("data1", content == null ? "" : content);
    return values;
  }

  private static ContentValues newPhotoDataValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    values.put("mimetype", "vnd.android.cursor.item/photo");
    // The etag goes to data_sync2, which downloadPhotos compares with data_sync3 to decide whether
    // to fetch.
    values.put("data_sync2", contactEntry.getLinkPhotoETag());
    final String[] urls = editUriToArray(null);
    // Slot 0 is the normal photo link and slot 1 the high res one when present. Slot 2 stays empty
    // here; applyEntryToEntity copies the local marker into it.
    urls[0] = contactEntry.getLinkPhotoHref();
    if (contactEntry.getLinkPhotoHrefHighRes() != null) {
      urls[1] = contactEntry.getLinkPhotoHrefHighRes();
    }
    values.put("data_sync1", editUriArrayToField(urls));
    return values;
  }

  private static ContentValues newContactValues(ContactEntry contactEntry) {
    final ContentValues values = new ContentValues();
    // sourceid and backup_id both get the last path segment of the entry id; sync3 keeps the
    // server update date.
    final String sourceId = ContactsUtils.lastItemFromUri(contactEntry.getId());
    values.put("sourceid", sourceId);
    values.put("backup_id", sourceId);
    values.put("sync1", contactEntry.getEditUri());
    values.put("sync2", contactEntry.getETag());
    values.put("sync3", contactEntry.getUpdateDate());
    return values;
  }

  /**
   * Marks every local photo that has a photo file as dirty and as a high res sync,
   * so that it will be re-uploaded.
   */
  static void markLocalHiresPhotosAsDirty(Account account, ContentProviderClient provider)
          throws RemoteException, OperationApplicationException {

    // Reads through the account-filtered URI but writes through the URI marked as coming from the
    // sync adapter, as the other photo passes do.
    final Uri uriToRead = SyncAdapterUtils.addQueryParameters(
            ContactsContract.Data.CONTENT_URI, account);
    final Uri uriToWrite = SyncAdapterUtils.addCallerIsSyncAdapterParameter(
            ContactsContract.Data.CONTENT_URI);

    final ArrayList<ContentProviderOperation> operationList
            = new ArrayList<ContentProviderOperation>();
    Cursor currentCursor = provider.query(uriToRead, PROJECTION_PHOTO_METADATA,
        "mimetype=? AND data14 IS NOT NULL", // only photos with a photo file
        SELECTION_ARGS_PHOTO_METADATA_MIMETYPE, null);
    try {
       while (currentCursor.moveToNext()) {
         // Indexes follow PROJECTION_PHOTO_METADATA: 0 is _id, 3 data_sync1 and 4 data_version.
         final long currentDataId = currentCursor.getLong(0);
         final String currentEditUriField = currentCursor.getString(3);
         final long oldDataVersion = currentCursor.getLong(4);
         // Raising data_version while data_sync4 stays put makes the two columns differ, which is
         // what uploadPhotos selects on.
         final long newDataVersion = oldDataVersion + 1;

         final String[] urls = ContactHandler.editUriToArray(currentEditUriField);
         // mark hiresphoto as dirty
         urls[2] = SYNC_HIGH_RES;

         if (Log.isLoggable(TAG, Log.VERBOSE)) {
           Log.d(TAG, "marking photo row id " + currentDataId + " dirty so it will be re-uploaded");
         }

         final ContentValues values = new ContentValues();
         values.put("data_version", newDataVersion);
         values.put("data_sync1", editUriArrayToField(urls));
         // The data_version selection makes the update match nothing if the row changed since it
         // was read.
         operationList.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(uriToWrite, currentDataId))
                .withValues(values)
                .withSelection("data_version=" + oldDataVersion, null)
                .build());

         // keep memory bounded by executing every 20 operations
         if (operationList.size() > 20) {
            provider.applyBatch(operationList);
            operationList.clear();
         }
       }
    } finally {
      currentCursor.close();
    }

    // execute all remaining operations;
    if (!operationList.isEmpty()) {
      provider.applyBatch(operationList);
      operationList.clear();
    }
  }

  /**
   * Downloads the photos whose server etag differs from the etag of the downloaded photo.
   *
   * @param account the account whose photos to download
   * @param provider a provider through which to do the updates
   * @param authtoken the authtoken to use for the download
   * @param syncResult errors are counted in this object
   * @param contactsClient used to talk directly to the server to download the photos
   * @return the number of photos that were downloaded successfully
   */
  static int downloadPhotos(Account account, ContentProviderClient provider,
      String authtoken, SyncResult syncResult, ContactsClient contactsClient)
      throws AuthenticationException {

    final Uri uriToRead = SyncAdapterUtils.addQueryParameters(
            ContactsContract.Data.CONTENT_URI, account);
    final Uri uriToWrite = SyncAdapterUtils.addCallerIsSyncAdapterParameter(
            ContactsContract.Data.CONTENT_URI);

    // Selects photos that have a server etag (data_sync2) different from the etag of the bytes
    // last stored (data_sync3), and that have an edit URI field.
    final String where = "mimetype=? AND data_sync2 IS NOT NULL AND (data_sync3 IS NULL "
            + "  OR data_sync3!=data_sync2) AND data_sync1 IS NOT NULL";
    int numDownloads = 0;
    Cursor currentCursor;
    try {
      currentCursor = provider.query(uriToRead, PROJECTION_PHOTO_METADATA, where,
          SELECTION_ARGS_PHOTO_METADATA_MIMETYPE, null);
    } catch (RemoteException e) {
      Log.d(TAG, "error writing photo data into provider", e);
      syncResult.stats.numParseExceptions++;
      return numDownloads;
    }
    try {
      while (!Thread.currentThread().isInterrupted() && currentCursor.moveToNext()) {
        // Indexes follow PROJECTION_PHOTO_METADATA: 0 is _id, 1 raw_contact_id, 2 the server etag,
        // 3 the URL field, 4 data_version and 6 starred.
        final long currentDataId = currentCursor.getLong(0);
        final long rawContactId = currentCursor.getLong(1);
        final String photoEtag = currentCursor.getString(2);
        final String editUriField = currentCursor.getString(3);
        final long oldDataVersion = currentCursor.getLong(4);
        final long newDataVersion = oldDataVersion + 1;
        currentCursor.getLong(5);
        final long starred = currentCursor.getLong(6);

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "EDIT_URI" + editUriField + " STARRED " + starred);
        }

        String[] photoUris = editUriToArray(editUriField);
        final String photoHighResUrl = photoUris[1];
        boolean hasHighResUrl = !TextUtils.isEmpty(photoHighResUrl);
        // A starred contact or a marked photo fetches the high res URL with size 512 when one
        // exists; otherwise the normal URL is fetched with size 96.
        boolean syncHighRes = hasHighResUrl && ((starred == 1)
                || ContactHandler.SYNC_HIGH_RES.equals(photoUris[2]));
        String photoResUrl = photoUris[0];
        int size = 96;
        if (hasHighResUrl && syncHighRes) {
          photoResUrl = photoHighResUrl;
          size = 512;
        }

        InputStream inputStream = null;

        // The size is applied only when FIFEUtil recognizes the URL; other URLs are fetched
        // unchanged.
        if (FIFEUtil.isFifeHostedUrl(photoResUrl)) {
          // Request the image in the wanted size.
          boolean cropPhoto = false;
          boolean addProxyForImages = false;
          photoResUrl = FIFEUtil.setImageUrlSize(size,
                  photoResUrl, cropPhoto, addProxyForImages);
          if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Modified thumbnail URI: [" + photoResUrl + "]");
          }
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.d(TAG, "need to download photo row id " + currentDataId
              + " for contact row id " + rawContactId + " from " + photoResUrl);
        }

        final ArrayList<ContentProviderOperation> operationList
            = new ArrayList<ContentProviderOperation>();
        try {
          ContentValues values = new ContentValues();
          byte[] bytes;
          try {
            inputStream = contactsClient.getMediaEntryAsStream(photoResUrl, authtoken, null);
            bytes = ContactsUtils.inputStreamToByteArray(inputStream);

            final int bytesLength = bytes.length;
            // An image over 800000 bytes is stored as null, as is a photo the server reports
            // missing. The etag is still recorded, so the row is not fetched again until it
            // changes.
            if (bytesLength > 800000) {
              Log.d(TAG, "Image too large (" + bytesLength + " bytes), skipping");
              bytes = null;
            }
          } catch (ResourceNotFoundException e) {
            Log.d(TAG, "ResourceNotFoundException while downloading photo "
                + photoResUrl + ", treating it as an empty photo");
            bytes = null;
          } finally {
            if (inputStream != null) inputStream.close();
          }

          // data_sync3 takes the etag just fetched, and both version columns take the same new
          // value, so the row leaves both photo queries.
          values.put("data15", bytes);
          values.put("data_sync3", photoEtag);
          values.put("data_version", newDataVersion);
          values.put("data_sync4", newDataVersion);

          // For example, a row read at data_version 6 is written at 7 only if it is still at 6.
          operationList.add(ContentProviderOperation
              .newUpdate(ContentUris.withAppendedId(uriToWrite, currentDataId))
              .withValues(values)
              .withSelection("data_version=" + oldDataVersion, null)
              .build());
          numDownloads++;
        } catch (AuthenticationException e) {
          throw e;
        } catch (GDataException e) {
          Log.d(TAG, "error downloading photo " + photoResUrl, e);
          // Record the etag and versions so that this download is not retried
          // until the photo changes on the server.
          operationList.add(ContentProviderOperation
              .newUpdate(ContentUris.withAppendedId(uriToWrite, currentDataId))
              .withValue("data_sync3", photoEtag)
              .withValue("data_version", newDataVersion)
              .withValue("data_sync4", newDataVersion)
              .withSelection("data_version=" + oldDataVersion, null).build());
        }
        // Each row's updates are applied separately, so photos already stored stay stored if a
        // later row fails.
        provider.applyBatch(operationList);
      }
    } catch (RemoteException e) {
      // A provider or I/O failure ends the loop, counts one error in syncResult and returns the
      // number of downloads done so far.
      Log.d(TAG, "error writing photo data into provider", e);
      syncResult.stats.numParseExceptions++;
      return numDownloads;
    } catch (OperationApplicationException e) {
      Log.d(TAG, "error writing photo data into provider", e);
      syncResult.stats.numParseExceptions++;
      return numDownloads;
    } catch (IOException e) {
      Log.d(TAG, "IOException downloading photo");
      syncResult.stats.numIoExceptions++;
      return numDownloads;
    } finally {
      currentCursor.close();
    }

    return numDownloads;
  }

  /**
   * Every photo query binds this mime type as its only selection argument.
   */
  static final String[] SELECTION_ARGS_PHOTO_METADATA_MIMETYPE =
      {"vnd.android.cursor.item/photo"};
  /**
   * Column order for downloadPhotos and markLocalHiresPhotosAsDirty; their index reads depend on
   * it.
   */
  static final String[] PROJECTION_PHOTO_METADATA =
      {"_id", "raw_contact_id", "data_sync2",
       "data_sync1", "data_version", "data14", "starred"};
  /**
   * Column order for uploadPhotos; index 5 is the photo file id.
   */
  static final String[] PROJECTION_PHOTO_FULLDATA =
      {"_id", "raw_contact_id", "data_sync2",
       "data_sync1", "data_version", "data14"};
  /**
   * Column order for markPhotoForHighResSync; index 5 is data_sync4.
   */
  public static final String[] PROJECTION_PHOTO_COLUMNS =
      {"_id", "raw_contact_id", "data_sync1",
       "data_version", "data14", "data_sync4"};

  /**
   * Finds the photo data rows whose sync version does not match their data version, i.e.
   * the rows changed locally, and uploads or deletes these photos on the server.
   *
   * @param account the account whose photos to upload
   * @param provider a provider through which to do the updates
   * @param authtoken the authtoken to use for the upload
   * @param syncResult errors are counted in this object
   * @param contactsClient used to talk directly to the server to upload the photos
   * @param resolver ContentResolver to use to load photo data.
   * @return the number of photos that were uploaded successfully
   */
  static int uploadPhotos(Account account, ContentProviderClient provider,
      String authtoken, SyncResult syncResult, ContactsClient contactsClient,
      ContentResolver resolver)
      throws AuthenticationException {

    final Uri uriToRead = SyncAdapterUtils.addQueryParameters(
            ContactsContract.Data.CONTENT_URI, account);
    final Uri uriToWrite = SyncAdapterUtils.addCallerIsSyncAdapterParameter(
            ContactsContract.Data.CONTENT_URI);
    // Selects photos changed since their last sync (data_sync4 null or different from
    // data_version) that have an edit URI field and either bytes or a server etag.
    final String where = "mimetype=? AND "
            + "(data_sync4 IS NULL OR data_sync4!=data_version) AND "
            + "(data15 IS NOT NULL OR data_sync2 IS NOT NULL) AND "
            + "data_sync1 IS NOT NULL";
    int numUploads = 0;
    Cursor currentCursor;
    try {
      currentCursor = provider.query(uriToRead, PROJECTION_PHOTO_FULLDATA, where,
          SELECTION_ARGS_PHOTO_METADATA_MIMETYPE, null);
    } catch (RemoteException e) {
      Log.d(TAG, "error writing photo metadata into provider", e);
      syncResult.stats.numParseExceptions++;
      return numUploads;
    }

    try {
      while (!Thread.currentThread().isInterrupted() && currentCursor.moveToNext()) {
        final long currentDataId = currentCursor.getLong(0);
        final long rawContactId = currentCursor.getLong(1);
        final String photoEtag = currentCursor.getString(2);
        final String editUriField = currentCursor.getString(3);
        final long oldDataVersion = currentCursor.getLong(4);
        final long newDataVersion = oldDataVersion + 1;

        // If a photo file exists, the photo is read from the display photo.
        final long photoFileId = currentCursor.getLong(5);

        // Slot 0 of the URL field is the upload target; rows without one are skipped with no
        // update and stay selected.
        String photoUploadUri = editUriToArray(editUriField)[0];
        if (TextUtils.isEmpty(photoUploadUri)) {
          continue;
        }

        String photoUriString = null;
        // With a photo file (data14 above 0) the bytes are read from the display photo; otherwise
        // they come from the data row itself.
        if (photoFileId > 0) {
          photoUriString = ContentUris.appendId(
                  ContactsContract.DisplayPhoto.CONTENT_URI.buildUpon(), photoFileId)
                  .build().toString();
        } else {
          photoUriString = ContentUris.appendId(ContactsContract.Data.CONTENT_URI.buildUpon(),
                  currentDataId).build().toString();
        }

        // After this, inputStream is only null if there is no photo set
        InputStream inputStream = null;
        if (photoUriString != null) {
          try {
            AssetFileDescriptor photoDescriptor = resolver.openAssetFileDescriptor(
                Uri.parse(photoUriString), "r");
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.d(TAG, "Photo URI " + photoUriString + "; Asset File Descriptor"
                  + photoDescriptor);
            }
            if (photoDescriptor != null) {
              inputStream = photoDescriptor.createInputStream();
            }
          } catch (IOException e) {
              // The image does not exist, so assume null
          }
        }

        final ArrayList<ContentProviderOperation> operationList
            = new ArrayList<ContentProviderOperation>();
        try {
          // A readable image is uploaded with the stored etag; when there is none, the server
          // photo is deleted instead.
          if (inputStream != null) {
            // For the case where we have a photo
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.d(TAG, "uploading photo row id " + currentDataId + " for contact row id "
                  + rawContactId + " to " + photoUploadUri);
            }
            contactsClient.updateMediaEntry(
                    photoUploadUri, inputStream, "image/*", authtoken, photoEtag);
          } else {
            // For the case where we are deleting a photo
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
              Log.d(TAG, "deleting photo row id " + currentDataId + " for contact row id "
                    + rawContactId + " to " + photoUploadUri);
            }
            contactsClient.deleteEntry(photoUploadUri, authtoken, photoEtag);
          }

          // After success, both etag columns are cleared and the versions are set to the new
          // value. downloadPhotos then ignores the row until applyEntryToEntity writes the new
          // server etag, and its first photo branch keeps the uploaded bytes.
          operationList.add(ContentProviderOperation
                  .newUpdate(ContentUris.withAppendedId(uriToWrite, currentDataId))
                  .withValue("data_sync3", null)
                  .withValue("data_sync2", null)
                  .withValue("data_version", newDataVersion)
                  .withValue("data_sync4", newDataVersion)
                  .withSelection("data_version=" + oldDataVersion, null).build());
          numUploads++;
        } catch (AuthenticationException e) {
          throw e;
        } catch (GDataException e) {
          Log.d(TAG, "error uploading photo " + photoUploadUri
              + ", disabling uploads until it changes again", e);
          // Set the sync version to the data version so that the upload is not
          // retried until the photo changes again.
          operationList.add(ContentProviderOperation
                  .newUpdate(ContentUris.withAppendedId(uriToWrite, currentDataId))
                  .withValue("data_version", oldDataVersion)
                  .withValue("data_sync4", oldDataVersion)
                  .withSelection("data_version=" + oldDataVersion, null).build());
        } finally {
          // Closing the stream also closes the asset file descriptor it was opened from.
          if (inputStream != null) inputStream.close();
        }
        // Update the data metadata
        provider.applyBatch(operationList);
      }
    } catch (RemoteException e) {
      Log.d(TAG, "error writing photo metadata into provider", e);
      syncResult.stats.numParseExceptions++;
      return numUploads;
    } catch (OperationApplicationException e) {
      Log.d(TAG, "error writing photo metadata into provider", e);
      syncResult.stats.numParseExceptions++;
      return numUploads;
    } catch (IOException e) {
      Log.d(TAG, "IOException while uploading photo");
      syncResult.stats.numIoExceptions++;
      return numUploads;
    } finally {
      currentCursor.close();
    }
    return numUploads;
  }

  /**
   * A missing column counts as false, and true orders first; for example, is_primary 1 against 0
   * returns -1.
   */
  private static int compareBooleanColumn(String column,
      ContentValues cv1, ContentValues cv2) {
    final boolean bool1 = cv1.containsKey(column) && cv1.getAsLong(column) != 0;
    final boolean bool2 = cv2.containsKey(column) && cv2.getAsLong(column) != 0;
    return bool1 != bool2
        ? bool1 ? -1 : 1
        : 0;
  }

  private static int compareStringColumn(String column,
      ContentValues cv1, ContentValues cv2, boolean exact) {
    // getAsString turns numbers into text, so integer columns such as data2 compare as strings;
    // for example, 10 orders before 2.
    String value1 = cv1.getAsString(column);
    String value2 = cv2.getAsString(column);
    // The literal string "null" counts as a missing value. Missing values order first. The exact
    // form compares the rest as they are; the key form ignores case, so "A@x" and "a@x" are equal.
    if ("null".equals(value1)) value1 = null;
    if ("null".equals(value2)) value2 = null;
    if (value1 == null && value2 == null) return 0;
    if (value1 == null) return -1;
    if (value2 == null) return 1;
    return exact ? value1.compareTo(value2) : value1.compareToIgnoreCase(value2);
  }

  /**
   * Orders data rows by mime type, then by either every data and sync column (exact) or the key
   * columns of that mime type, skipping columns listed in sNonDataFields. It compares is_primary
   * last unless that type skips it. A result of 0 is what the merge in applyEntryToEntity treats
   * as a match.
   */
  private static class DataValuesComparator implements Comparator<ContentValues> {
    /**
     * Also switches string comparison between exact and case-insensitive.
     */
    private final boolean mRequireExactMatch;

    static final HashMap<String, String[]> sKeyColumns =
        new HashMap<String, String[]>();

    /**
     * The exact pass compares all of these, so any difference in content or sync columns leaves a
     * row unmatched. _id and the version columns are not listed, so rows differing only there
     * still match.
     */
    private static final String[] DATA_AND_SYNC_COLUMNS = new String[] {
        "data1", "data2", "data3", "data4", "data5",
        "data6", "data7", "data8", "data9", "data10",
        "data11", "data12", "data13", "data14", "data15",
        "group_sourceid",
        "data_sync1", "data_sync2", "data_sync3",
    };

    /**
     * A type keyed by EMPTY matches on mime type and is_primary alone, so any two such rows pair
     * up.
     */
    private static final String[] EMPTY = new String[0];

    static {
      // These lists are the data values that we consider to be the key within the list
      sKeyColumns.put("vnd.android.cursor.item/email_v2", new String[] {"data1"});
      // Events key on date, type and label, so changing any of them counts as removing one event
      // and adding another.
      sKeyColumns.put("vnd.android.cursor.item/contact_event",
          new String[] {"data1", "data2", "data3"});
      sKeyColumns.put("vnd.android.cursor.item/group_membership",
          new String[] {"group_sourceid"});
      // IM rows key on the address and protocol, so the same handle on two services stays as two
      // rows.
      sKeyColumns.put("vnd.android.cursor.item/im", new String[] {"data1", "data5"});
      sKeyColumns.put("vnd.android.cursor.item/nickname", EMPTY);
      sKeyColumns.put("vnd.android.cursor.item/note", EMPTY);
      sKeyColumns.put("vnd.android.cursor.item/organization", new String[] {"data1"});
      sKeyColumns.put("vnd.android.cursor.item/phone_v2", new String[] {"data1"});
      sKeyColumns.put("vnd.android.cursor.item/photo", EMPTY);
      sKeyColumns.put("vnd.android.cursor.item/relation",
          new String[] {"data1", "data2", "data3"});
      sKeyColumns.put("vnd.android.cursor.item/name", EMPTY);
      sKeyColumns.put("vnd.android.cursor.item/postal-address_v2",
          new String[] {"data1"});
      sKeyColumns.put("vnd.android.cursor.item/sip_address", EMPTY);
      sKeyColumns.put("vnd.android.cursor.item/website", new String[] {"data1"});
      // Identity rows key on data2, the link and the field string, so a link moving to another
      // field is a delete plus an insert.
      sKeyColumns.put("vnd.android.cursor.item/identity",
          new String[] {"data2", "data1", "data_sync3"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_calendar_link",
          new String[] {"data1"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_external_id", new String[] {"data1"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_hobby", new String[] {"data1"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_jot", new String[] {"data1"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_language",
          new String[] {"data1", "data2"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_user_defined_field",
          new String[] {"data1", "data2"});
      // The misc row keys on all eleven columns, so any change to it is a delete and an insert
      // rather than an update.
      sKeyColumns.put("vnd.com.google.cursor.item/contact_misc", new String[] {"data1",
          "data2", "data3", "data4", "data5", "data6",
          "data7", "data8", "data9", "data10", "data11"});
      sKeyColumns.put("vnd.com.google.cursor.item/contact_extended_property",
          new String[] {"data1", "data2"});
    }

    /**
     * Listed columns are skipped in both passes for that mime type, and is_primary in a set also
     * turns off the final is_primary check.
     */
    private static final HashMap<String, HashSet<String>> sNonDataFields =
        new HashMap<String, HashSet<String>>();
    static {
      // Columns that are skipped when comparing rows of these mimetypes.
      HashSet<String> nonData = new HashSet<String>();
      nonData.add("data_sync3");
      nonData.add("data_sync4");
      nonData.add("data15");
      nonData.add("is_primary");
      sNonDataFields.put("vnd.android.cursor.item/photo", nonData);

      nonData = new HashSet<String>();
      // Membership rows skip data1 and compare by group_sourceid.
      nonData.add("data1");
      sNonDataFields.put("vnd.android.cursor.item/group_membership", nonData);

      nonData = new HashSet<String>();
      // Phone rows skip data4, so a change only to the linked number neither breaks an exact match
      // nor counts as an edit.
      nonData.add("data4");
      sNonDataFields.put("vnd.android.cursor.item/phone_v2", nonData);

      nonData = new HashSet<String>();
      nonData.add("is_primary");
      sNonDataFields.put("vnd.android.cursor.item/note", nonData);

      nonData = new HashSet<String>();
      nonData.add("is_primary");
      sNonDataFields.put("vnd.android.cursor.item/sip_address", nonData);

      nonData = new HashSet<String>();
      nonData.add("is_primary");
      sNonDataFields.put("vnd.android.cursor.item/name", nonData);
    }

    public DataValuesComparator(boolean requireExactMatch) {
      mRequireExactMatch = requireExactMatch;
    }

    @Override
    public int compare(ContentValues cv1, ContentValues cv2) {
      // mimetype1 drives the lookups below. Past the first check it equals the other row's type,
      // apart from letter case in the key pass.
      final String mimetype1 = cv1.getAsString("mimetype");
      int result = compareStringColumn("mimetype", cv1, cv2, mRequireExactMatch);
      if (result != 0) {
        return result;
      }

      final String[] keyColumns;

      if (mRequireExactMatch) {
        keyColumns = DATA_AND_SYNC_COLUMNS;
      } else {
        keyColumns = sKeyColumns.get(mimetype1);
        if (keyColumns == null) {
          // Any mime type outside sKeyColumns throws in the key pass. Stored rows reach it only
          // after filtering by SERVER_MIME_TYPES, and every type there is listed.
          throw new IllegalStateException("no key columns for mimetype " + mimetype1);
        }
      }

      final HashSet<String> nonDataCols = sNonDataFields.get(mimetype1);

      for (String column : keyColumns) {
        if (nonDataCols != null && nonDataCols.contains(column)) {
          continue;
        }
        result = compareStringColumn(column, cv1, cv2, mRequireExactMatch);
        if (result != 0) {
          return result;
        }
      }

      if (nonDataCols == null || !nonDataCols.contains("is_primary")) {
        result = compareBooleanColumn("is_primary", cv1, cv2);
        if (result != 0) {
          return result;
        }
      }

      return 0;
    }
  }

  /**
   * Both instances hold only their flag and read tables filled once in static initializers, so one
   * of each is shared by all calls.
   */
  private static final DataValuesComparator DATA_VALUES_EXACT_COMPARATOR
      = new DataValuesComparator(true);
  private static final DataValuesComparator DATA_VALUES_KEY_COMPARATOR
      = new DataValuesComparator(false);

  /**
   * Writes one verbose line per row after a heading line; it is called only behind the logging
   * checks in applyEntryToEntity.
   */
  private static void dumpDataValues(String label, Collection<ContentValues> dataValues) {
    Log.v(TAG, "dataValues for " + label);
    for (ContentValues values : dataValues) {
      Log.v(TAG, "  " + values);
    }
  }

  // Marker in the third edit uri slot that requests a high res photo sync
  public static String SYNC_HIGH_RES = "Sync_High_Res";

  /**
   * Joins the normal res uri, the high res uri and the sync marker into one
   * space separated field.
   */
  public static String editUriArrayToField(String[] uris) {
    // Joins the three slots with single spaces; for example, {a, "", ""} gives "a" followed by two
    // spaces, which editUriToArray reads back as {a, "", ""}.
    final StringBuffer editUriField = new StringBuffer();
    editUriField.append(uris[0]);
    editUriField.append(" ");
    editUriField.append(uris[1]);
    editUriField.append(" ");
    editUriField.append(uris[2]);
    return editUriField.toString();
  }

  /**
   * Always returns three slots, with empty strings for missing parts. split drops trailing empty
   * parts, so "a  " gives {a, "", ""} and "a b Sync_High_Res" fills all three. Parts beyond the
   * third are ignored.
   */
  public static String[] editUriToArray(String editUriField) {
    final String[] result = new String[]{"", "", ""};
    if (editUriField == null || TextUtils.isEmpty(editUriField)) return result;
    final String[] editUriArray = editUriField.split(" ");
    if (editUriArray.length > 0) result[0] = editUriArray[0];
    if (editUriArray.length > 1) result[1] = editUriArray[1];
    if (editUriArray.length > 2) result[2] = editUriArray[2];
    return result;
  }
}
