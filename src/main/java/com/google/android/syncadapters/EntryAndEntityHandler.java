/*
 * Declares the hooks a sync adapter supplies to turn GData entries into provider operations, to
 * turn provider entities back into entries, and to name the provider columns it relies on.
 * EntityReader calls newEntityIterator with a null index, a where clause holding already escaped
 * source ids, and null selection args, then matches the returned entities to its entries.
 */
package com.google.android.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.SyncResult;
import android.net.Uri;
import android.os.RemoteException;

import com.google.common.annotations.VisibleForTesting;
import com.google.wireless.gdata2.data.Entry;
import com.google.wireless.gdata2.parser.ParseException;

import java.util.ArrayList;
import java.util.Set;

public interface EntryAndEntityHandler {

  EntityIterator newEntityIterator(ContentProviderClient provider, Account account, Long index,
      String where, String[] selectionArgs) throws RemoteException;

  void applyEntryToEntity(ArrayList<ContentProviderOperation> ops,
      Account account, ContentProviderClient provider, Set<String> membershipFilter,
      Entry entry, Entity entity, boolean isSyncerInitiated, SyncResult syncResult, Uri rawContactUri,
      Uri dataUri, Uri groupUri, Object cookie) throws RemoteException;

  Entry convertEntityToEntry(Entity entity, Account account, ContentProviderClient provider,
      boolean strict) throws ParseException, RemoteException;

  @VisibleForTesting
  Uri getEntityUri(Account account);

  String getFeedForAccount(Account account);

  /**
   * EntityReader maps each entry id through this both to build its quoted source-id list and to
   * look up fetched entities, so the result must equal the value stored in that reader's id column
   * for an entry to get its entity.
   */
  String idToSourceId(String id);

  String getDeletedColumnName();

  String getDirtyColumnName();

  String getEtagColumnName();

  String getEditUriColumnName();

  @VisibleForTesting
  String getSourceIdColumnName();

  Class getEntryClass();
}
