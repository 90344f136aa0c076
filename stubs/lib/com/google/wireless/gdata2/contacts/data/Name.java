/*
 * Stand-in for the gdata2 contacts data class: gd:name and its parts.
 */
package com.google.wireless.gdata2.contacts.data;

public class Name {
  private String givenName;
  private String givenNameYomi;
  private String additionalName;
  private String additionalNameYomi;
  private String familyName;
  private String familyNameYomi;
  private String namePrefix;
  private String nameSuffix;
  private String fullName;
  private String fullNameYomi;

  public String getGivenName() {
    return givenName;
  }

  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }

  public String getGivenNameYomi() {
    return givenNameYomi;
  }

  public void setGivenNameYomi(String givenNameYomi) {
    this.givenNameYomi = givenNameYomi;
  }

  public String getAdditionalName() {
    return additionalName;
  }

  public void setAdditionalName(String additionalName) {
    this.additionalName = additionalName;
  }

  public String getAdditionalNameYomi() {
    return additionalNameYomi;
  }

  public void setAdditionalNameYomi(String additionalNameYomi) {
    this.additionalNameYomi = additionalNameYomi;
  }

  public String getFamilyName() {
    return familyName;
  }

  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }

  public String getFamilyNameYomi() {
    return familyNameYomi;
  }

  public void setFamilyNameYomi(String familyNameYomi) {
    this.familyNameYomi = familyNameYomi;
  }

  public String getNamePrefix() {
    return namePrefix;
  }

  public void setNamePrefix(String namePrefix) {
    this.namePrefix = namePrefix;
  }

  public String getNameSuffix() {
    return nameSuffix;
  }

  public void setNameSuffix(String nameSuffix) {
    this.nameSuffix = nameSuffix;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  /**
   * The yomi attribute of gd:fullName.
   */
  public String getFullNameYomi() {
    return fullNameYomi;
  }

  public void setFullNameYomi(String fullNameYomi) {
    this.fullNameYomi = fullNameYomi;
  }

  @Override
  public String toString() {
    return "Name{givenName=" + givenName + ", givenNameYomi=" + givenNameYomi
        + ", additionalName=" + additionalName + ", additionalNameYomi=" + additionalNameYomi
        + ", familyName=" + familyName + ", familyNameYomi=" + familyNameYomi
        + ", namePrefix=" + namePrefix + ", nameSuffix=" + nameSuffix + ", fullName=" + fullName
        + ", fullNameYomi=" + fullNameYomi + "}";
  }
}
