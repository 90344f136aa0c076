/*
 * Stand-in for the gdata2 contacts data class: gContact:calendarLink.
 */
package com.google.wireless.gdata2.contacts.data;

public class CalendarLink extends TypedElement {
  private String hRef;
  private boolean primary;

  public String getHRef() {
    return hRef;
  }

  public void setHRef(String hRef) {
    this.hRef = hRef;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setIsPrimary(boolean primary) {
    this.primary = primary;
  }

  @Override
  public String toString() {
    return "CalendarLink{type=" + getType() + ", label=" + getLabel() + ", hRef=" + hRef
        + ", primary=" + primary + "}";
  }
}
