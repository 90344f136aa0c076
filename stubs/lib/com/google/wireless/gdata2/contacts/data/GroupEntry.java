/*
 * Stand-in for the gdata2 contacts data class of a group entry: the Atom entry fields (the title
 * is the group name, the content its notes) plus gContact:systemGroup.
 */
package com.google.wireless.gdata2.contacts.data;

import com.google.wireless.gdata2.data.Entry;

public class GroupEntry extends Entry {
  private String systemGroup;

  /** The id attribute of gContact:systemGroup ("Contacts" is My Contacts), or null. */
  public String getSystemGroup() {
    return systemGroup;
  }

  public void setSystemGroup(String systemGroup) {
    this.systemGroup = systemGroup;
  }

  @Override
  protected void appendFields(StringBuilder sb) {
    super.appendFields(sb);
    sb.append(", systemGroup=").append(systemGroup);
  }
}
