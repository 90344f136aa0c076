/*
 * Stand-in for the gdata2 contacts data class: gContact:groupMembershipInfo.
 */
package com.google.wireless.gdata2.contacts.data;

public class GroupMembershipInfo {
  private String group;
  private boolean deleted;

  /** The group's atom:id. */
  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  @Override
  public String toString() {
    return "GroupMembershipInfo{group=" + group + ", deleted=" + deleted + "}";
  }
}
