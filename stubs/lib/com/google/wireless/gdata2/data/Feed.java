/*
 * Stand-in for the gdata2 client library's feed envelope: the openSearch counts and the feed's
 * atom:updated.
 */
package com.google.wireless.gdata2.data;

public class Feed {
  private int totalResults;
  private int itemsPerPage;
  private String lastUpdated;

  /** openSearch:totalResults, the number of entries matching the query over all pages. */
  public int getTotalResults() {
    return totalResults;
  }

  public void setTotalResults(int totalResults) {
    this.totalResults = totalResults;
  }

  /** openSearch:itemsPerPage, the page size. */
  public int getItemsPerPage() {
    return itemsPerPage;
  }

  public void setItemsPerPage(int itemsPerPage) {
    this.itemsPerPage = itemsPerPage;
  }

  /** The feed's atom:updated, verbatim; sent back as updated-min. */
  public String getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(String lastUpdated) {
    this.lastUpdated = lastUpdated;
  }
}
