/*
 * Stand-in for the gdata2 contacts data class: gContact:event with its gd:when start date.
 */
package com.google.wireless.gdata2.contacts.data;

public class Event extends TypedElement {
  private String startDate;

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  @Override
  public String toString() {
    return "Event{type=" + getType() + ", label=" + getLabel() + ", startDate=" + startDate + "}";
  }
}
