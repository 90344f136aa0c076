/*
 * Stand-in for the gdata2 contacts data class: gd:im.
 */
package com.google.wireless.gdata2.contacts.data;

public class ImAddress extends TypedElement {
  private String address;
  private byte protocolPredefined;
  private String protocolCustom;

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * 1 custom (see getProtocolCustom), 2 AIM, 3 MSN, 4 Yahoo, 5 Skype, 6 QQ, 7 Google Talk,
   * 8 ICQ, 9 Jabber, 10 NetMeeting, 11 none; 0 when unset (written as none).
   */
  public byte getProtocolPredefined() {
    return protocolPredefined;
  }

  public void setProtocolPredefined(byte protocolPredefined) {
    this.protocolPredefined = protocolPredefined;
  }

  public String getProtocolCustom() {
    return protocolCustom;
  }

  public void setProtocolCustom(String protocolCustom) {
    this.protocolCustom = protocolCustom;
  }

  @Override
  public String toString() {
    return "ImAddress{type=" + getType() + ", label=" + getLabel() + ", address=" + address
        + ", protocolPredefined=" + protocolPredefined + ", protocolCustom=" + protocolCustom
        + ", primary=" + isPrimary() + "}";
  }
}
