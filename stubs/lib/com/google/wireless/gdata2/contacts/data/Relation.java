/*
 * Stand-in for the gdata2 contacts data class: gContact:relation.
 */
package com.google.wireless.gdata2.contacts.data;

public class Relation extends TypedElement {
  private String text;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return "Relation{type=" + getType() + ", label=" + getLabel() + ", text=" + text + "}";
  }
}
