/*
 * Stand-in for the gdata2 contacts data class: gContact:website.
 */
package com.google.wireless.gdata2.contacts.data;

public class WebSite extends TypedElement {
  private String hRef;
  private String linksTo;

  public String getHRef() {
    return hRef;
  }

  public void setHRef(String hRef) {
    this.hRef = hRef;
  }

  public String getLinksTo() {
    return linksTo;
  }

  public void setLinksTo(String linksTo) {
    this.linksTo = linksTo;
  }

  @Override
  public String toString() {
    return "WebSite{type=" + getType() + ", label=" + getLabel() + ", hRef=" + hRef
        + ", linksTo=" + linksTo + ", primary=" + isPrimary() + "}";
  }
}
