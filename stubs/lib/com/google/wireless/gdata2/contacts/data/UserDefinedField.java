/*
 * Stand-in for the gdata2 contacts data class: gContact:userDefinedField.
 */
package com.google.wireless.gdata2.contacts.data;

public class UserDefinedField {
  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "UserDefinedField{key=" + key + ", value=" + value + "}";
  }
}
