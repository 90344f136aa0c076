/*
 * Stand-in for the gdata2 client library's Atom entry: atom:id, atom:updated, atom:title,
 * atom:content, the edit link, the gd:etag attribute and gd:deleted.
 */
package com.google.wireless.gdata2.data;

public class Entry {
  private String id;
  private String eTag;
  private String editUri;
  private String updateDate;
  private String title;
  private String content;
  private boolean deleted;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getETag() {
    return eTag;
  }

  public void setETag(String eTag) {
    this.eTag = eTag;
  }

  public String getEditUri() {
    return editUri;
  }

  public void setEditUri(String editUri) {
    this.editUri = editUri;
  }

  /** atom:updated, RFC 3339, as the server wrote it. */
  public String getUpdateDate() {
    return updateDate;
  }

  public void setUpdateDate(String updateDate) {
    this.updateDate = updateDate;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
    appendFields(sb);
    return sb.append('}').toString();
  }

  /** Subclasses add their fields after these. */
  protected void appendFields(StringBuilder sb) {
    sb.append("id=").append(id).append(", etag=").append(eTag).append(", editUri=").append(editUri)
        .append(", updated=").append(updateDate).append(", deleted=").append(deleted)
        .append(", title=").append(title).append(", content=").append(content);
  }
}
