package com.google.android.syncadapters.contacts.reverselookup;

/**
 * Service for looking up phone numbers.
 */
public interface PhoneNumberService {

  /**
   * The result of looking up a phone number.
   */
  public interface PhoneNumberInfo {

    /** Returns the lookup key of this number. */
    public String getLookupKey();

    /** Returns the display name of the contact of this number. */
    public String getDisplayName();

    /** Returns the phone number. */
    public String getNumber();

    /** Returns the normalized phone number. */
    public String getNormalizedNumber();

    /** Returns the phone type. */
    public int getPhoneType();

    /** Returns the phone label. */
    public String getPhoneLabel();

    /** Returns the image url string */
    public String getImageUrl();

  }
}
