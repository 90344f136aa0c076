/*
 * Stand-in for the gdata2 contacts data class of a contact entry: the Atom entry fields (the
 * content is the contact's notes) plus the contact's name, single-valued gContact fields, photo
 * links and the lists of typed elements.
 */
package com.google.wireless.gdata2.contacts.data;

import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.data.ExtendedProperty;

import java.util.ArrayList;
import java.util.List;

public class ContactEntry extends Entry {
  private Name name;
  private String nickname;
  private String birthday;
  private String billingInformation;
  private String directoryServer;
  private String gender;
  private String initials;
  private String maidenName;
  private String mileage;
  private String occupation;
  private String shortName;
  private String subject;
  private byte priority;
  private byte sensitivity;
  private String linkPhotoHref;
  private String linkPhotoETag;
  private String linkPhotoHrefHighRes;
  private final List<EmailAddress> emailAddresses = new ArrayList<>();
  private final List<PhoneNumber> phoneNumbers = new ArrayList<>();
  private final List<StructuredPostalAddress> postalAddresses = new ArrayList<>();
  private final List<ImAddress> imAddresses = new ArrayList<>();
  private final List<Organization> organizations = new ArrayList<>();
  private final List<GroupMembershipInfo> groups = new ArrayList<>();
  private final List<String> hobbies = new ArrayList<>();
  private final List<UserDefinedField> userDefinedFields = new ArrayList<>();
  private final List<Language> languages = new ArrayList<>();
  private final List<ExternalId> externalIds = new ArrayList<>();
  private final List<CalendarLink> calendarLinks = new ArrayList<>();
  private final List<Jot> jots = new ArrayList<>();
  private final List<WebSite> webSites = new ArrayList<>();
  private final List<Relation> relations = new ArrayList<>();
  private final List<Event> events = new ArrayList<>();
  private final List<SipAddress> sipAddresses = new ArrayList<>();
  private final List<ExtendedProperty> extendedProperties = new ArrayList<>();

  public Name getName() {
    return name;
  }

  public void setName(Name name) {
    this.name = name;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  /** gContact:birthday when: "YYYY-MM-DD" or "--MM-DD". */
  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getBillingInformation() {
    return billingInformation;
  }

  public void setBillingInformation(String billingInformation) {
    this.billingInformation = billingInformation;
  }

  public String getDirectoryServer() {
    return directoryServer;
  }

  public void setDirectoryServer(String directoryServer) {
    this.directoryServer = directoryServer;
  }

  /** "male" or "female". */
  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getInitials() {
    return initials;
  }

  public void setInitials(String initials) {
    this.initials = initials;
  }

  public String getMaidenName() {
    return maidenName;
  }

  public void setMaidenName(String maidenName) {
    this.maidenName = maidenName;
  }

  public String getMileage() {
    return mileage;
  }

  public void setMileage(String mileage) {
    this.mileage = mileage;
  }

  public String getOccupation() {
    return occupation;
  }

  public void setOccupation(String occupation) {
    this.occupation = occupation;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  /** 1 low, 2 normal, 3 high; 0 (or -1) none. */
  public byte getPriority() {
    return priority;
  }

  public void setPriority(byte priority) {
    this.priority = priority;
  }

  /** 1 confidential, 2 normal, 3 personal, 4 private; 0 (or -1) none. */
  public byte getSensitivity() {
    return sensitivity;
  }

  public void setSensitivity(byte sensitivity) {
    this.sensitivity = sensitivity;
  }

  /** href of the photo link (rel .../contacts/2008/rel#photo). */
  public String getLinkPhotoHref() {
    return linkPhotoHref;
  }

  public void setLinkPhotoHref(String linkPhotoHref) {
    this.linkPhotoHref = linkPhotoHref;
  }

  /** gd:etag of the photo link; null when the contact has no photo. */
  public String getLinkPhotoETag() {
    return linkPhotoETag;
  }

  public void setLinkPhotoETag(String linkPhotoETag) {
    this.linkPhotoETag = linkPhotoETag;
  }

  /** href of the high-resolution photo link (rel .../contacts/2008/rel#highresphoto). */
  public String getLinkPhotoHrefHighRes() {
    return linkPhotoHrefHighRes;
  }

  public void setLinkPhotoHrefHighRes(String linkPhotoHrefHighRes) {
    this.linkPhotoHrefHighRes = linkPhotoHrefHighRes;
  }

  public List<EmailAddress> getEmailAddresses() {
    return emailAddresses;
  }

  public void addEmailAddress(EmailAddress emailAddress) {
    emailAddresses.add(emailAddress);
  }

  public List<PhoneNumber> getPhoneNumbers() {
    return phoneNumbers;
  }

  public void addPhoneNumber(PhoneNumber phoneNumber) {
    phoneNumbers.add(phoneNumber);
  }

  public List<StructuredPostalAddress> getPostalAddresses() {
    return postalAddresses;
  }

  public void addPostalAddress(StructuredPostalAddress postalAddress) {
    postalAddresses.add(postalAddress);
  }

  public List<ImAddress> getImAddresses() {
    return imAddresses;
  }

  public void addImAddress(ImAddress imAddress) {
    imAddresses.add(imAddress);
  }

  public List<Organization> getOrganizations() {
    return organizations;
  }

  public void addOrganization(Organization organization) {
    organizations.add(organization);
  }

  public List<GroupMembershipInfo> getGroups() {
    return groups;
  }

  public void addGroup(GroupMembershipInfo group) {
    groups.add(group);
  }

  public List<String> getHobbies() {
    return hobbies;
  }

  public void addHobby(String hobby) {
    hobbies.add(hobby);
  }

  public List<UserDefinedField> getUserDefinedFields() {
    return userDefinedFields;
  }

  public void addUserDefinedField(UserDefinedField userDefinedField) {
    userDefinedFields.add(userDefinedField);
  }

  public List<Language> getLanguages() {
    return languages;
  }

  public void addLanguage(Language language) {
    languages.add(language);
  }

  public List<ExternalId> getExternalIds() {
    return externalIds;
  }

  public void addExternalId(ExternalId externalId) {
    externalIds.add(externalId);
  }

  public List<CalendarLink> getCalendarLinks() {
    return calendarLinks;
  }

  public void addCalendarLink(CalendarLink calendarLink) {
    calendarLinks.add(calendarLink);
  }

  public List<Jot> getJots() {
    return jots;
  }

  public void addJot(Jot jot) {
    jots.add(jot);
  }

  public List<WebSite> getWebSites() {
    return webSites;
  }

  public void addWebSite(WebSite webSite) {
    webSites.add(webSite);
  }

  public List<Relation> getRelations() {
    return relations;
  }

  public void addRelation(Relation relation) {
    relations.add(relation);
  }

  public List<Event> getEvents() {
    return events;
  }

  public void addEvent(Event event) {
    events.add(event);
  }

  public List<SipAddress> getSipAddresses() {
    return sipAddresses;
  }

  public void addSipAddress(SipAddress sipAddress) {
    sipAddresses.add(sipAddress);
  }

  public List<ExtendedProperty> getExtendedProperties() {
    return extendedProperties;
  }

  public void addExtendedProperty(ExtendedProperty extendedProperty) {
    extendedProperties.add(extendedProperty);
  }

  @Override
  protected void appendFields(StringBuilder sb) {
    super.appendFields(sb);
    sb.append(", name=").append(name);
    sb.append(", nickname=").append(nickname);
    sb.append(", birthday=").append(birthday);
    sb.append(", billingInformation=").append(billingInformation);
    sb.append(", directoryServer=").append(directoryServer);
    sb.append(", gender=").append(gender);
    sb.append(", initials=").append(initials);
    sb.append(", maidenName=").append(maidenName);
    sb.append(", mileage=").append(mileage);
    sb.append(", occupation=").append(occupation);
    sb.append(", shortName=").append(shortName);
    sb.append(", subject=").append(subject);
    sb.append(", priority=").append(priority);
    sb.append(", sensitivity=").append(sensitivity);
    sb.append(", linkPhotoHref=").append(linkPhotoHref);
    sb.append(", linkPhotoETag=").append(linkPhotoETag);
    sb.append(", linkPhotoHrefHighRes=").append(linkPhotoHrefHighRes);
    sb.append(", emailAddresses=").append(emailAddresses);
    sb.append(", phoneNumbers=").append(phoneNumbers);
    sb.append(", postalAddresses=").append(postalAddresses);
    sb.append(", imAddresses=").append(imAddresses);
    sb.append(", organizations=").append(organizations);
    sb.append(", groups=").append(groups);
    sb.append(", hobbies=").append(hobbies);
    sb.append(", userDefinedFields=").append(userDefinedFields);
    sb.append(", languages=").append(languages);
    sb.append(", externalIds=").append(externalIds);
    sb.append(", calendarLinks=").append(calendarLinks);
    sb.append(", jots=").append(jots);
    sb.append(", webSites=").append(webSites);
    sb.append(", relations=").append(relations);
    sb.append(", events=").append(events);
    sb.append(", sipAddresses=").append(sipAddresses);
    sb.append(", extendedProperties=").append(extendedProperties);
  }
}
