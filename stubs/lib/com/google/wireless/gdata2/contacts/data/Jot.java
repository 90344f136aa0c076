/*
 * Stand-in for the gdata2 contacts data class: gContact:jot.
 */
package com.google.wireless.gdata2.contacts.data;

public class Jot {
  private String value;
  private byte type;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * 1 work, 2 home, 3 other, 4 keywords, 5 user; 0 when unset.
   */
  public byte getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "Jot{value=" + value + ", type=" + type + "}";
  }
}
