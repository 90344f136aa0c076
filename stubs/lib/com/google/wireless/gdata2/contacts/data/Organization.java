/*
 * Stand-in for the gdata2 contacts data class: gd:organization.
 */
package com.google.wireless.gdata2.contacts.data;

public class Organization extends TypedElement {
  private String name;
  private String nameYomi;
  private String title;
  private String orgDepartment;
  private String orgJobDescription;
  private String orgSymbol;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNameYomi() {
    return nameYomi;
  }

  public void setNameYomi(String nameYomi) {
    this.nameYomi = nameYomi;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getOrgDepartment() {
    return orgDepartment;
  }

  public void setOrgDepartment(String orgDepartment) {
    this.orgDepartment = orgDepartment;
  }

  public String getOrgJobDescription() {
    return orgJobDescription;
  }

  public void setOrgJobDescription(String orgJobDescription) {
    this.orgJobDescription = orgJobDescription;
  }

  public String getOrgSymbol() {
    return orgSymbol;
  }

  public void setOrgSymbol(String orgSymbol) {
    this.orgSymbol = orgSymbol;
  }

  @Override
  public String toString() {
    return "Organization{type=" + getType() + ", label=" + getLabel() + ", name=" + name
        + ", nameYomi=" + nameYomi + ", title=" + title + ", orgDepartment=" + orgDepartment
        + ", orgJobDescription=" + orgJobDescription + ", orgSymbol=" + orgSymbol
        + ", primary=" + isPrimary() + "}";
  }
}
