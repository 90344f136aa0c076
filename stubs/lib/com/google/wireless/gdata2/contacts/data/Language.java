/*
 * Stand-in for the gdata2 contacts data class: gContact:language (a code or a free label).
 */
package com.google.wireless.gdata2.contacts.data;

public class Language {
  private String code;
  private String label;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return "Language{code=" + code + ", label=" + label + "}";
  }
}
