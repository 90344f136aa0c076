/*
 * Stand-in for the gdata2 contacts data base class of the elements that carry a type (a rel value)
 * or a custom label, and may be the primary one of its kind.
 */
package com.google.wireless.gdata2.contacts.data;

public abstract class TypedElement {
  private byte type;
  private String label;
  private boolean primary;

  /**
   * The element's type code, one per rel value the element's class knows (see the tables in
   * contacts.parser.xml.ContactsXml); -1 means custom, with the name in getLabel(); 0 means unset.
   */
  public byte getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setIsPrimary(boolean primary) {
    this.primary = primary;
  }
}
