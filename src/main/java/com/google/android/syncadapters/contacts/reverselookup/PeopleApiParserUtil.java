package com.google.android.syncadapters.contacts.reverselookup;

import android.content.Context;
import android.graphics.Point;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.WindowManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps People API type strings to ContactsContract types.
 */
public class PeopleApiParserUtil {
  /**
   * Each initial capacity equals the number of entries put into the map below.
   */
  private static final Map<String, Integer> PHONE_TYPE_MAP
          = new ArrayMap<String, Integer>(12);
  private static final Map<String, Integer> EMAIL_TYPE_MAP
          = new ArrayMap<String, Integer>(3);
  private static final Map<String, Integer> ADDRESS_TYPE_MAP
          = new ArrayMap<String, Integer>(3);
  private static final Map<String, Integer> ORGANIZATION_TYPE_MAP
          = new ArrayMap<String, Integer>(3);
  private static final Map<String, Integer> WEBSITE_TYPE_MAP
          = new ArrayMap<String, Integer>(6);
  private static final Map<String, Integer> SIPADDRESS_TYPE_MAP
          = new ArrayMap<String, Integer>(3);
  private static final Map<String, Integer> RELATION_TYPE_MAP
          = new ArrayMap<String, Integer>(14);
  private static final Map<String, Integer> EVENT_TYPE_MAP
          = new ArrayMap<String, Integer>(2);
  private static final Map<String, Integer> IM_TYPE_MAP
          = new ArrayMap<String, Integer>(3);
  private static final Map<String, Integer> IM_PROTOCOL_MAP
          = new ArrayMap<String, Integer>(9);

  static {
    PHONE_TYPE_MAP.put("home", Phone.TYPE_HOME);
    PHONE_TYPE_MAP.put("work", Phone.TYPE_WORK);
    PHONE_TYPE_MAP.put("mobile", Phone.TYPE_MOBILE);
    PHONE_TYPE_MAP.put("homeFax", Phone.TYPE_FAX_HOME);
    PHONE_TYPE_MAP.put("workFax", Phone.TYPE_FAX_WORK);
    PHONE_TYPE_MAP.put("otherFax", Phone.TYPE_OTHER_FAX);
    PHONE_TYPE_MAP.put("pager", Phone.TYPE_PAGER);
    PHONE_TYPE_MAP.put("workMobile", Phone.TYPE_WORK_MOBILE);
    PHONE_TYPE_MAP.put("workPager", Phone.TYPE_WORK_PAGER);
    PHONE_TYPE_MAP.put("main", Phone.TYPE_MAIN);
    // "googleVoice" maps to TYPE_CUSTOM, which is 0. That equals the value parsePhoneType passes,
    // so the secondary string is kept as the label.
    PHONE_TYPE_MAP.put("googleVoice", Phone.TYPE_CUSTOM);
    PHONE_TYPE_MAP.put("other", Phone.TYPE_OTHER);

    EMAIL_TYPE_MAP.put("home", Email.TYPE_HOME);
    EMAIL_TYPE_MAP.put("work", Email.TYPE_WORK);
    EMAIL_TYPE_MAP.put("other", Email.TYPE_OTHER);

    ADDRESS_TYPE_MAP.put("home", StructuredPostal.TYPE_HOME);
    ADDRESS_TYPE_MAP.put("work", StructuredPostal.TYPE_WORK);
    ADDRESS_TYPE_MAP.put("other", StructuredPostal.TYPE_OTHER);

    ORGANIZATION_TYPE_MAP.put("work", Organization.TYPE_WORK);
    // Both map to TYPE_CUSTOM (0), and the same string is passed as secondary. The label therefore
    // becomes "school" or "unknown", while "work" gets no label.
    ORGANIZATION_TYPE_MAP.put("school", Organization.TYPE_CUSTOM);
    ORGANIZATION_TYPE_MAP.put("unknown", Organization.TYPE_CUSTOM);

    WEBSITE_TYPE_MAP.put("home", Website.TYPE_HOME);
    WEBSITE_TYPE_MAP.put("work", Website.TYPE_WORK);
    WEBSITE_TYPE_MAP.put("blog", Website.TYPE_BLOG);
    WEBSITE_TYPE_MAP.put("profile", Website.TYPE_PROFILE);
    WEBSITE_TYPE_MAP.put("homePage", Website.TYPE_HOMEPAGE);
    WEBSITE_TYPE_MAP.put("other", Website.TYPE_OTHER);

    SIPADDRESS_TYPE_MAP.put("home", SipAddress.TYPE_HOME);
    SIPADDRESS_TYPE_MAP.put("work", SipAddress.TYPE_WORK);
    SIPADDRESS_TYPE_MAP.put("other", SipAddress.TYPE_OTHER);

    // None of them is 0, the value passed by parseRelationType, so a
    // matched relation never keeps a custom label.
    RELATION_TYPE_MAP.put("spouse", Relation.TYPE_SPOUSE);
    RELATION_TYPE_MAP.put("child", Relation.TYPE_CHILD);
    RELATION_TYPE_MAP.put("mother", Relation.TYPE_MOTHER);
    RELATION_TYPE_MAP.put("father", Relation.TYPE_FATHER);
    RELATION_TYPE_MAP.put("parent", Relation.TYPE_PARENT);
    RELATION_TYPE_MAP.put("brother", Relation.TYPE_BROTHER);
    RELATION_TYPE_MAP.put("sister", Relation.TYPE_SISTER);
    RELATION_TYPE_MAP.put("friend", Relation.TYPE_FRIEND);
    RELATION_TYPE_MAP.put("relative", Relation.TYPE_RELATIVE);
    RELATION_TYPE_MAP.put("domesticPartner", Relation.TYPE_DOMESTIC_PARTNER);
    RELATION_TYPE_MAP.put("manager", Relation.TYPE_MANAGER);
    RELATION_TYPE_MAP.put("assistant", Relation.TYPE_ASSISTANT);
    RELATION_TYPE_MAP.put("referredBy", Relation.TYPE_REFERRED_BY);
    RELATION_TYPE_MAP.put("partner", Relation.TYPE_PARTNER);

    EVENT_TYPE_MAP.put("anniversary", Event.TYPE_ANNIVERSARY);
    EVENT_TYPE_MAP.put("other", Event.TYPE_OTHER);

    IM_TYPE_MAP.put("home", Im.TYPE_HOME);
    IM_TYPE_MAP.put("work", Im.TYPE_WORK);
    IM_TYPE_MAP.put("other", Im.TYPE_OTHER);

    IM_PROTOCOL_MAP.put("aim", Im.PROTOCOL_AIM);
    IM_PROTOCOL_MAP.put("msn", Im.PROTOCOL_MSN);
    IM_PROTOCOL_MAP.put("yahoo", Im.PROTOCOL_YAHOO);
    IM_PROTOCOL_MAP.put("skype", Im.PROTOCOL_SKYPE);
    IM_PROTOCOL_MAP.put("qq", Im.PROTOCOL_QQ);
    IM_PROTOCOL_MAP.put("googleTalk", Im.PROTOCOL_GOOGLE_TALK);
    IM_PROTOCOL_MAP.put("icq", Im.PROTOCOL_ICQ);
    IM_PROTOCOL_MAP.put("jabber", Im.PROTOCOL_JABBER);
    IM_PROTOCOL_MAP.put("netMeeting", Im.PROTOCOL_NETMEETING);
  }

  /**
   * Both parsePhoneType and parseEmailType behave exactly the same, only the type map differs.
   */
  public static Pair<Integer, String> parsePhoneType(String primary, String secondary) {
    return parseType(primary, secondary, PHONE_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseEmailType(String primary, String secondary) {
    return parseType(primary, secondary, EMAIL_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseAddressType(String primary, String secondary) {
    // A null primary short-circuits to (null, null), so the secondary string is dropped. Phone,
    // email and the other parsers without this check return (null, secondary) instead.
    if (primary == null) {
      return Pair.create(null, null);
    }
    return parseType(primary, secondary, ADDRESS_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseOrganizationType(String organizationType) {
    if (organizationType == null) {
      return Pair.create(null, null);
    }

    // Organization type can be 'work', 'school' or 'unknown'.
    return parseType(
            organizationType, organizationType, ORGANIZATION_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseWebsiteType(String primary,
          String secondary) {
    return parseType(primary, secondary, WEBSITE_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseSipAddressType(String type) {
    if (type == null) {
      return Pair.create(null, null);
    }

    return parseType(type, type, SIPADDRESS_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseRelationType(String primary,
          String secondary) {
    return parseType(primary, secondary, RELATION_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseEventType(String primary, String secondary) {
    return parseType(primary, secondary, EVENT_TYPE_MAP, 0);
  }

  public static Pair<Integer, String> parseImType(String primary, String secondary) {
    return parseType(primary, secondary, IM_TYPE_MAP, 0);
  }

  /**
   * {@link Im#PROTOCOL_AIM} is 0, so -1 is passed as the ignored value; the custom string
   * is then kept only when the protocol is not in the map.
   */
  public static Pair<Integer, String> parseImProtocol(String primary, String secondary) {
    return parseType(primary, secondary, IM_PROTOCOL_MAP, -1);
  }

  /**
   * Returns the Display Image dimension (in pixels).
   *
   * Max width of the image for displaying is 540.
   * If the 1/2 of the screen's width is smaller, then use it as the image dimension.
   */
  public static int getDisplayImageSize(Context context) {
    return Math.min(540, getScreenWidth(context) / 2);
  }

  /**
   * Returns the thumbnail dimension (in pixels).
   *
   * Max width of the thumbnail is 96.
   * If the 1/8 of the screen's width is smaller, then use it as the thumbnail dimension.
   */
  public static int getThumbnailSize(Context context) {
    // Integer division truncates. For example, 1080 / 8 = 135 gives 96, and 700 / 8 = 87 gives 87.
    return Math.min(96, getScreenWidth(context) / 8);
  }

  /**
   * Returns the primary image URL, or null if there is no corresponding value.
   */
  public static String getFirstImageUrl(JSONObject person) {
    // Returns the first photo that has a non-empty url and metadata with primary set to true.
    // Non-object entries and "contact" container entries are skipped. There is no fallback to a
    // non-primary photo, and a photo with no metadata is never returned.
    final JSONArray imageList = person.optJSONArray("photo");
    if (imageList == null) {
      return null;
    }
    for (int i = 0; i < imageList.length(); i++) {
      JSONObject jsonImage = imageList.optJSONObject(i);
      if (jsonImage == null) {
        continue;
      }
      JSONObject metadata = jsonImage.optJSONObject("metadata");
      // Removes the virtual contact from the response
      if (metadata != null && "contact"
              .equals(metadata.optString("container"))) {
        continue;
      }
      // With a null fallback, a missing url yields null, so isEmpty covers both a missing and an
      // empty url.
      String imageUrl = jsonImage.optString("url", null);
      if (!TextUtils.isEmpty(imageUrl)
              && metadata != null
              && metadata.optBoolean("primary", false)) {
        return imageUrl;
      }
    }
    return null;
  }

  /**
   * Returns the width of the screen in pixels.
   */
  private static int getScreenWidth(Context context) {
    final WindowManager wm =
            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Point size = new Point();
    // The width follows the current rotation, so the sizes derived from it differ between portrait
    // and landscape.
    wm.getDefaultDisplay().getSize(size);
    return size.x;
  }

  /**
   * Parse and map the People API type strings to SyncAdapters
   * enumeration. The primary string is looked up in the type map. If the look up
   * succeeds, the custom type string is set to null unless the found value equals the
   * given invalidContractValue; otherwise the secondary string is kept as the custom type.
   *
   * @param primaryStringType Primary key for look up.
   * @param secondaryStringType String to attach to the custom type.
   * @param typeMap Map that holds the corresponding values.
   * @param invalidContractValue Value for which the custom type string is kept.
   * @return The pair's first value is null if the key is not in the given type map.
   */
  private static Pair<Integer, String> parseType(String primaryStringType,
          String secondaryStringType, Map<String, Integer> typeMap, int invalidContractValue) {
    // Examples with the phone map: ("homeFax", "x") gives (TYPE_FAX_HOME, null); ("googleVoice",
    // "GV") gives (0, "GV"); ("satellite", "Sat") gives (null, "Sat"). The null test must stay
    // first, because the comparison with the int unboxes val.
    final Integer val = typeMap.get(primaryStringType);
    return Pair.create(val, val == null || val == invalidContractValue
            ? secondaryStringType : null);
  }
}
