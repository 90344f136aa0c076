/*
 * Stand-in for the gdata2 contacts data class: a SIP address (gContact:sipAddress).
 */
package com.google.wireless.gdata2.contacts.data;

public class SipAddress extends TypedElement {
  private String address;

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  @Override
  public String toString() {
    return "SipAddress{type=" + getType() + ", label=" + getLabel() + ", address=" + address
        + ", primary=" + isPrimary() + "}";
  }
}
