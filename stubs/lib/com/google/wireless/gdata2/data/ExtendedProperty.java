/*
 * Stand-in for the gdata2 client library's gd:extendedProperty (name and value attributes).
 */
package com.google.wireless.gdata2.data;

public class ExtendedProperty {
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
