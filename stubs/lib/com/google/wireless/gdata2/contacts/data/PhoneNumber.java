/*
 * Stand-in for the gdata2 contacts data class: gd:phoneNumber.
 */
package com.google.wireless.gdata2.contacts.data;

public class PhoneNumber extends TypedElement {
  private String phoneNumber;
  private String linksTo;

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getLinksTo() {
    return linksTo;
  }

  public void setLinksTo(String linksTo) {
    this.linksTo = linksTo;
  }

  @Override
  public String toString() {
    return "PhoneNumber{type=" + getType() + ", label=" + getLabel()
        + ", phoneNumber=" + phoneNumber + ", linksTo=" + linksTo
        + ", primary=" + isPrimary() + "}";
  }
}
