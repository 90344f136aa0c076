/*
 * Stand-in for the gdata2 contacts data class: gd:structuredPostalAddress.
 */
package com.google.wireless.gdata2.contacts.data;

public class StructuredPostalAddress extends TypedElement {
  private String formattedAddress;
  private String street;
  private String pobox;
  private String neighborhood;
  private String city;
  private String region;
  private String postcode;
  private String country;

  public String getFormattedAddress() {
    return formattedAddress;
  }

  public void setFormattedAddress(String formattedAddress) {
    this.formattedAddress = formattedAddress;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getPobox() {
    return pobox;
  }

  public void setPobox(String pobox) {
    this.pobox = pobox;
  }

  public String getNeighborhood() {
    return neighborhood;
  }

  public void setNeighborhood(String neighborhood) {
    this.neighborhood = neighborhood;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String postcode) {
    this.postcode = postcode;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  @Override
  public String toString() {
    return "StructuredPostalAddress{type=" + getType() + ", label=" + getLabel()
        + ", formattedAddress=" + formattedAddress + ", street=" + street + ", pobox=" + pobox
        + ", neighborhood=" + neighborhood + ", city=" + city + ", region=" + region
        + ", postcode=" + postcode + ", country=" + country
        + ", primary=" + isPrimary() + "}";
  }
}
