/*
 * Stand-in for the gdata2 contacts data class: gContact:calendarLink.
 */
package com.google.wireless.gdata2.contacts.data;

public class CalendarLink extends TypedElement {
  private String hRef;

  public String getHRef() {
    return hRef;
  }

  public void setHRef(String hRef) {
    this.hRef = hRef;
  }

  @Override
  public String toString() {
    return "CalendarLink{type=" + getType() + ", label=" + getLabel() + ", hRef=" + hRef
        + ", primary=" + isPrimary() + "}";
  }
}
