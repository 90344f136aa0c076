/*
 * Stand-in for the gdata2 contacts data class: gd:email.
 */
package com.google.wireless.gdata2.contacts.data;

public class EmailAddress extends TypedElement {
  private String address;
  private String displayName;
  private String linksTo;

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getLinksTo() {
    return linksTo;
  }

  public void setLinksTo(String linksTo) {
    this.linksTo = linksTo;
  }

  @Override
  public String toString() {
    return "EmailAddress{type=" + getType() + ", label=" + getLabel() + ", address=" + address
        + ", displayName=" + displayName + ", linksTo=" + linksTo
        + ", primary=" + isPrimary() + "}";
  }
}
