/*
 * Stand-in for the gdata2 contacts data class: gContact:externalId.
 */
package com.google.wireless.gdata2.contacts.data;

public class ExternalId extends TypedElement {
  private String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "ExternalId{type=" + getType() + ", label=" + getLabel() + ", value=" + value + "}";
  }
}
