package com.google.android.syncadapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.DatabaseUtils;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.google.common.collect.Maps;
import com.google.wireless.gdata2.data.Entry;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes Entries from a queue, looks up their matching Entities in batches and
 * puts each Entry together with its Entity (or null) on an output queue.
 */
public class EntityReader implements Runnable {
  /**
   * Pairs an Entry with the Entity whose source id matched it, or null when none did; entryIndex
   * is the Integer taken from the input pair.
   */
  public static class EntryEntityItem {
    public final Entry entry;
    public final Entity entity;
    public final int entryIndex;

    public EntryEntityItem(Entry entry, int entryIndex, Entity entity) {
      this.entry = entry;
      this.entity = entity;
      this.entryIndex = entryIndex;
    }
  }

  private final ContentProviderClient mProvider;
  private final String mIdQueryColumn;
  private final Account mAccount;
  private final String mLogTag;
  /**
   * Both end markers are compared by identity, so the same instance given here must be put on the
   * queue.
   */
  private final Pair<Integer, Entry> mEntryEndMarker;
  private final EntryEntityItem mEntityEndMarker;
  private final BlockingQueue<Pair<Integer, Entry>> mEntryQueue;
  private final BlockingQueue<EntryEntityItem> mEntityQueue;
  private final EntryAndEntityHandler mHandler;
  /**
   * Volatile so a close() from another thread is seen by the read loops without locking.
   */
  private volatile boolean mForcedClosed;
  private final AtomicInteger mNumRemoteExceptions = new AtomicInteger(0);
  /**
   * Set only while run() executes, so close() knows which thread to interrupt.
   */
  private volatile Thread mThread;

  public EntityReader(String logTag, ContentProviderClient provider,
      Account account, BlockingQueue<Pair<Integer, Entry>> entryQueue,
      Pair<Integer, Entry> entryEndMarker,
      BlockingQueue<EntryEntityItem> entityQueue,
      EntryEntityItem entityEndMarker, EntryAndEntityHandler handler,
      String idQueryColumn) {
    mLogTag = logTag;
    mProvider = provider;
    mEntryQueue = entryQueue;
    mEntityQueue = entityQueue;
    mAccount = account;
    mEntryEndMarker = entryEndMarker;
    mEntityEndMarker = entityEndMarker;
    mHandler = handler;
    mForcedClosed = false;
    mIdQueryColumn = idQueryColumn;
  }

  public void run() {
    mThread = Thread.currentThread();
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    try {
      readEntities();
    } catch (InterruptedException ie) {
      // do nothing
    } finally {
      mThread = null;
      if (mForcedClosed || Log.isLoggable(mLogTag, Log.VERBOSE)) {
        Log.d(mLogTag, "EntityReader thread ended: mForcedClosed is "
            + mForcedClosed);
      }
    }
  }

  /**
   * Interrupts nothing if run() has not started or has already ended; a run() that starts later
   * ends at once. The flag is set before the interrupt so the loops see it once the blocked take()
   * or put() returns.
   */
  public void close() {
    final Thread thread = mThread;
    mForcedClosed = true;
    if (thread != null) {
      thread.interrupt();
    }
  }

  private void readEntities() throws InterruptedException {
    if (Log.isLoggable(mLogTag, Log.VERBOSE)) Log.d(mLogTag, "readEntities");

    // For example, 25 entries followed by the end marker give provider queries of 10, 10 and 5
    // entries.
    final int maxBatchSize = 10;
    final List<Pair<Integer, Entry>> entries =
        new LinkedList<Pair<Integer, Entry>>();
    while (!mForcedClosed) {
      // wait for an indexAndEntry
      Pair<Integer, Entry> indexAndEntry = mEntryQueue.take();
      // Identity check, so an Entry equal to the marker is still treated as data.
      if (indexAndEntry == mEntryEndMarker) {
        if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
          Log.d(mLogTag, "read idAndEntry end marker from queue");
        }
        if (!entries.isEmpty()) {
          readBatch(entries);
          // A forced close ends here without putting the entity end marker.
          if (mForcedClosed) return;
          entries.clear();
        }
        // Sent even when no entries arrived, so the consumer always sees an end after a normal
        // finish.
        mEntityQueue.put(mEntityEndMarker);
        break;
      } else {
        if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
          Log.v(mLogTag, "read idAndEntry from queue: " + indexAndEntry.first);
        }
      }

      entries.add(indexAndEntry);

      // read up to maxBatchSize entries. Once that is reached or
      // there is an end-marker then query the provider
      if (entries.size() >= maxBatchSize) {
        readBatch(entries);
        if (mForcedClosed) return;
        entries.clear();
      }
    }
  }

  /**
   * One provider query per batch. Items are put in input order, not result order, one per entry.
   * On RemoteException no items are put for this batch and only the counter records it.
   */
  private void readBatch(List<Pair<Integer, Entry>> entries)
      throws InterruptedException {
    // build the where clause from the source ids of all entries
    final StringBuilder sb = new StringBuilder(mIdQueryColumn).append(" in (");
    String separator = "";
    for (Pair<Integer, Entry> indexAndEntry : entries) {
      sb.append(separator);
      separator = ",";
      final String sourceId =
          mHandler.idToSourceId(indexAndEntry.second.getId());
      // Escaped as a literal because the query passes no selection arguments.
      DatabaseUtils.appendEscapedSQLString(sb, sourceId);
    }
    sb.append(")");

    final Map<String, Entity> entities = Maps.newHashMap();
    try {
      if (Log.isLoggable(mLogTag, Log.VERBOSE)) {
        Log.v(mLogTag,
            "querying batch of " + entries.size() + " entities for " + sb);
      }
      final EntityIterator iter = mHandler.newEntityIterator(mProvider,
          mAccount, null, sb.toString(),
          null /* no selection args because the ids were escaped and
                  included in the where clause */);
      try {
        while (!mForcedClosed && iter.hasNext()) {
          if (mForcedClosed) return;
          final Entity entity = iter.next();
          String sourceId =
              entity.getEntityValues().getAsString(mIdQueryColumn);
          // If two rows share a source id, the later row replaces the earlier one.
          entities.put(sourceId, entity);
        }

        // put the entity on the queue, even if it is null
        for (Pair<Integer, Entry> indexAndEntry : entries) {
          final String sourceId =
              mHandler.idToSourceId(indexAndEntry.second.getId());
          final Entity entity = entities.get(sourceId);
          mEntityQueue.put(new EntryEntityItem(indexAndEntry.second,
              indexAndEntry.first, entity));
        }
      } finally {
        // Runs even when a put() is interrupted, so the iterator is always closed.
        iter.close();
      }
    } catch (RemoteException e) {
      mNumRemoteExceptions.incrementAndGet();
    }
  }
}
