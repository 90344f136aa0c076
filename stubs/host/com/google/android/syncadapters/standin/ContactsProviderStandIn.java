/*
 * Stand-in for the platform contacts provider (authority com.android.contacts), which Robolectric
 * does not have. The start and the tests register it with Robolectric.setupContentProvider. It
 * keeps the platform's table and column names in SQLite and covers only what the sync code uses:
 * raw contacts, data, groups, settings, sync state, the raw contact entities, photo files and
 * dimensions, with the platform's sync adapter vs. user caller rules.
 */
package com.google.android.syncadapters.standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ContactsProviderStandIn extends ContentProvider {
  private static final String AUTHORITY = ContactsContract.AUTHORITY;
  private static final String PHOTO = "vnd.android.cursor.item/photo";
  private static final String MEMBERSHIP = "vnd.android.cursor.item/group_membership";
  private static final int DISPLAY_MAX_DIM = 720;
  private static final int THUMBNAIL_MAX_DIM = 96;

  private static final int RAW_CONTACTS = 1;
  private static final int RAW_CONTACTS_ID = 2;
  private static final int DATA = 3;
  private static final int DATA_ID = 4;
  private static final int GROUPS = 5;
  private static final int GROUPS_ID = 6;
  private static final int SETTINGS = 7;
  private static final int SYNCSTATE = 8;
  private static final int SYNCSTATE_ID = 9;
  private static final int RAW_CONTACT_ENTITIES = 10;
  private static final int PHOTO_DIMENSIONS = 11;
  private static final int DISPLAY_PHOTO_ID = 12;

  private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
    MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
    MATCHER.addURI(AUTHORITY, "data", DATA);
    MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
    MATCHER.addURI(AUTHORITY, "groups", GROUPS);
    MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
    MATCHER.addURI(AUTHORITY, "settings", SETTINGS);
    MATCHER.addURI(AUTHORITY, "syncstate", SYNCSTATE);
    MATCHER.addURI(AUTHORITY, "syncstate/#", SYNCSTATE_ID);
    MATCHER.addURI(AUTHORITY, "raw_contact_entities", RAW_CONTACT_ENTITIES);
    MATCHER.addURI(AUTHORITY, "photo_dimensions", PHOTO_DIMENSIONS);
    MATCHER.addURI(AUTHORITY, "display_photo/#", DISPLAY_PHOTO_ID);
  }

  /** data1..data15 and data_sync1..data_sync4. */
  private static final String[] DATA_COLUMNS = new String[19];

  static {
    for (int i = 0; i < 15; i++) {
      DATA_COLUMNS[i] = "data" + (i + 1);
    }
    for (int i = 0; i < 4; i++) {
      DATA_COLUMNS[15 + i] = "data_sync" + (i + 1);
    }
  }

  private SQLiteOpenHelper mHelper;
  private File mPhotoDir;
  private final AtomicLong mLastPhotoFileId = new AtomicLong();

  @Override
  public boolean onCreate() {
    try {
      mPhotoDir = Files.createTempDirectory(getContext().getCacheDir().toPath(), "photos")
          .toFile();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    // No name: an in-memory database of this instance. Its single connection also serializes
    // the sync thread's transactions and the entity reader's queries.
    mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        createSchema(db);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return true;
  }

  private static void createSchema(SQLiteDatabase db) {
    StringBuilder dataColumns = new StringBuilder();
    StringBuilder dataSelect = new StringBuilder();
    for (String column : DATA_COLUMNS) {
      dataColumns.append(", ").append(column).append("data15".equals(column) ? " BLOB" : " TEXT");
      dataSelect.append(", data.").append(column).append(" AS ").append(column);
    }
    String syncColumns = ", sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT";
    db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " mimetype TEXT NOT NULL UNIQUE)");
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, backup_id TEXT,"
        + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
        + " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
        + " contact_id INTEGER" + syncColumns + ")");
    db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " raw_contact_id INTEGER NOT NULL, mimetype_id INTEGER NOT NULL, res_package TEXT,"
        + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
        + " data_version INTEGER NOT NULL DEFAULT 0" + dataColumns + ")");
    db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
        + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
        + " deleted INTEGER NOT NULL DEFAULT 0, title TEXT, title_res INTEGER, notes TEXT,"
        + " system_id TEXT, res_package TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
        + " group_is_read_only INTEGER NOT NULL DEFAULT 0, auto_add INTEGER NOT NULL DEFAULT 0,"
        + " favorites INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1"
        + syncColumns + ")");
    db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, data_set TEXT,"
        + " should_sync INTEGER NOT NULL DEFAULT 1, ungrouped_visible INTEGER NOT NULL DEFAULT 0)");
    db.execSQL("CREATE TABLE _sync_state (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " account_name TEXT NOT NULL, account_type TEXT NOT NULL, data BLOB,"
        + " UNIQUE (account_name, account_type))");
    // Membership rows point at their group through data1; the views read its sourceid back.
    String groupJoin = " LEFT JOIN groups ON (mimetypes.mimetype='" + MEMBERSHIP + "'"
        + " AND groups._id=data.data1)";
    db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id,"
        + " data.raw_contact_id AS raw_contact_id, mimetypes.mimetype AS mimetype,"
        + " data.res_package AS res_package, data.is_primary AS is_primary,"
        + " data.is_super_primary AS is_super_primary, data.data_version AS data_version"
        + dataSelect + ", groups.sourceid AS group_sourceid,"
        + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
        + " raw_contacts.data_set AS data_set, raw_contacts.contact_id AS contact_id,"
        + " raw_contacts.starred AS starred"
        + " FROM data JOIN mimetypes ON (mimetypes._id=data.mimetype_id)"
        + " JOIN raw_contacts ON (raw_contacts._id=data.raw_contact_id)" + groupJoin);
    // One row per data row, and one row with a null data_id for a raw contact without data.
    db.execSQL("CREATE VIEW view_raw_contact_entities AS SELECT raw_contacts._id AS _id,"
        + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
        + " raw_contacts.data_set AS data_set, raw_contacts.sourceid AS sourceid,"
        + " raw_contacts.backup_id AS backup_id, raw_contacts.version AS version,"
        + " raw_contacts.dirty AS dirty, raw_contacts.deleted AS deleted,"
        + " raw_contacts.starred AS starred, raw_contacts.contact_id AS contact_id,"
        + " raw_contacts.sync1 AS sync1, raw_contacts.sync2 AS sync2,"
        + " raw_contacts.sync3 AS sync3, raw_contacts.sync4 AS sync4,"
        + " data._id AS data_id, data.res_package AS res_package, mimetypes.mimetype AS mimetype,"
        + " data.is_primary AS is_primary, data.is_super_primary AS is_super_primary,"
        + " data.data_version AS data_version, groups.sourceid AS group_sourceid" + dataSelect
        + " FROM raw_contacts LEFT JOIN data ON (data.raw_contact_id=raw_contacts._id)"
        + " LEFT JOIN mimetypes ON (mimetypes._id=data.mimetype_id)" + groupJoin);
  }

  @Override
  public String getType(Uri uri) {
    // Gives null for every uri. The platform provider returns the directory or item MIME type of
    // each contacts uri, such as that of raw contacts or data.
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    int match = match(uri);
    if (match == PHOTO_DIMENSIONS) {
      // The two dimensions are fixed at 720 and 96 here. The platform provider derives its display
      // photo size from the device.
      return photoDimensions(projection);
    }
    Where where = where(uri, match, selection, selectionArgs);
    SQLiteDatabase db = mHelper.getReadableDatabase();
    Cursor cursor;
    if (projection != null && projection.length == 1 && "_count".equals(projection[0])) {
      cursor = db.rawQuery("SELECT COUNT(*) AS _count FROM " + source(match) + where.sql(),
          where.args());
    } else {
      if (sortOrder == null && match == RAW_CONTACT_ENTITIES) {
        sortOrder = "_id, data_id";
      }
      cursor = db.query(source(match), projection, where.clause(), where.args(), null, null,
          sortOrder);
    }
    // Runs the query now, on the caller's thread, so the rows are those of this moment.
    cursor.getCount();
    return cursor;
  }

  private static Cursor photoDimensions(String[] projection) {
    String[] columns = projection != null ? projection
        : new String[] {"display_max_dim", "thumbnail_max_dim"};
    Object[] row = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      if ("display_max_dim".equals(columns[i])) {
        row[i] = DISPLAY_MAX_DIM;
      } else if ("thumbnail_max_dim".equals(columns[i])) {
        row[i] = THUMBNAIL_MAX_DIM;
      }
    }
    MatrixCursor cursor = new MatrixCursor(columns, 1);
    cursor.addRow(row);
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    int match = match(uri);
    boolean syncAdapter = isSyncAdapter(uri);
    ContentValues values =
        initialValues == null ? new ContentValues() : new ContentValues(initialValues);
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      Uri result;
      switch (match) {
        case RAW_CONTACTS: {
          fillAccount(uri, values);
          if (!syncAdapter) {
            values.put("dirty", 1);
          }
          long id = db.insertOrThrow("raw_contacts", null, values);
          db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] {id});
          result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
          break;
        }
        case DATA: {
          Long rawContactId = values.getAsLong("raw_contact_id");
          String mimetype = values.getAsString("mimetype");
          if (rawContactId == null || mimetype == null) {
            throw new IllegalArgumentException("raw_contact_id and mimetype are required");
          }
          values.remove("mimetype");
          values.put("mimetype_id", mimetypeId(db, mimetype));
          resolveGroupSourceId(db, values, rawContactId);
          if (PHOTO.equals(mimetype) && values.containsKey("data15")) {
            storePhoto(values);
          }
          long id = db.insertOrThrow("data", null, values);
          touchRawContact(db, rawContactId, syncAdapter);
          result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
          break;
        }
        case GROUPS: {
          fillAccount(uri, values);
          if (!syncAdapter) {
            values.put("dirty", 1);
          }
          long id = db.insertOrThrow("groups", null, values);
          result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
          break;
        }
        case SETTINGS:
          fillAccount(uri, values);
          db.insertOrThrow("settings", null, values);
          result = ContactsContract.Settings.CONTENT_URI;
          break;
        case SYNCSTATE: {
          fillAccount(uri, values);
          long id = db.insertWithOnConflict("_sync_state", null, values,
              SQLiteDatabase.CONFLICT_REPLACE);
          result = ContentUris.withAppendedId(ContactsContract.SyncState.CONTENT_URI, id);
          break;
        }
        default:
          throw new IllegalArgumentException("Cannot insert into " + uri);
      }
      db.setTransactionSuccessful();
      return result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int match = match(uri);
    boolean syncAdapter = isSyncAdapter(uri);
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      int count;
      if (match == SETTINGS) {
        Where where = where(uri, match, selection, selectionArgs);
        count = db.update("settings", values, where.clause(), where.args());
      } else {
        List<Long> ids = ids(db, uri, match, selection, selectionArgs);
        count = ids.size();
        for (long id : ids) {
          ContentValues rowValues = new ContentValues(values);
          switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
              if (!syncAdapter) {
                rowValues.put("dirty", 1);
              }
              updateRow(db, "raw_contacts", rowValues, id);
              db.execSQL("UPDATE raw_contacts SET version=version+1 WHERE _id=?",
                  new Object[] {id});
              break;
            case DATA:
            case DATA_ID:
              updateData(db, id, rowValues, syncAdapter);
              break;
            case GROUPS:
            case GROUPS_ID:
              if (!syncAdapter) {
                rowValues.put("dirty", 1);
              }
              updateRow(db, "groups", rowValues, id);
              if (!syncAdapter) {
                db.execSQL("UPDATE groups SET version=version+1 WHERE _id=?", new Object[] {id});
              }
              break;
            case SYNCSTATE:
            case SYNCSTATE_ID:
              updateRow(db, "_sync_state", rowValues, id);
              break;
            default:
              throw new IllegalArgumentException("Cannot update " + uri);
          }
        }
      }
      db.setTransactionSuccessful();
      return count;
    } finally {
      db.endTransaction();
    }
  }

  /** Updates one data row as the platform's trigger does: data_version + 1, raw contact touched. */
  private void updateData(SQLiteDatabase db, long id, ContentValues values, boolean syncAdapter) {
    long rawContactId;
    String mimetype;
    long dataVersion;
    Cursor c = db.rawQuery("SELECT raw_contact_id, mimetype, data_version FROM view_data"
        + " WHERE _id=?", new String[] {Long.toString(id)});
    try {
      c.moveToFirst();
      rawContactId = c.getLong(0);
      mimetype = c.getString(1);
      dataVersion = c.getLong(2);
    } finally {
      c.close();
    }
    // The mimetype of a data row does not change; the platform ignores it in updates.
    values.remove("mimetype");
    resolveGroupSourceId(db, values, rawContactId);
    if (PHOTO.equals(mimetype) && values.containsKey("data15")) {
      storePhoto(values);
    }
    values.put("data_version", dataVersion + 1);
    updateRow(db, "data", values, id);
    touchRawContact(db, rawContactId, syncAdapter);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = match(uri);
    boolean syncAdapter = isSyncAdapter(uri);
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      int count;
      if (match == SETTINGS) {
        Where where = where(uri, match, selection, selectionArgs);
        count = db.delete("settings", where.clause(), where.args());
      } else {
        List<Long> ids = ids(db, uri, match, selection, selectionArgs);
        count = ids.size();
        for (long id : ids) {
          Object[] idArg = new Object[] {id};
          switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
              if (syncAdapter) {
                db.execSQL("DELETE FROM data WHERE raw_contact_id=?", idArg);
                db.execSQL("DELETE FROM raw_contacts WHERE _id=?", idArg);
              } else {
                db.execSQL("UPDATE raw_contacts SET deleted=1, dirty=1, version=version+1"
                    + " WHERE _id=?", idArg);
              }
              break;
            case DATA:
            case DATA_ID: {
              long rawContactId = longForQuery(db,
                  "SELECT raw_contact_id FROM data WHERE _id=?", id);
              db.execSQL("DELETE FROM data WHERE _id=?", idArg);
              touchRawContact(db, rawContactId, syncAdapter);
              break;
            }
            case GROUPS:
            case GROUPS_ID:
              if (syncAdapter) {
                // The group's memberships go with it, as on the platform.
                String memberships = " FROM data WHERE mimetype_id=(SELECT _id FROM mimetypes"
                    + " WHERE mimetype=?) AND data1=?";
                Object[] groupArg = new Object[] {MEMBERSHIP, Long.toString(id)};
                db.execSQL("UPDATE raw_contacts SET version=version+1 WHERE _id IN"
                    + " (SELECT raw_contact_id" + memberships + ")", groupArg);
                db.execSQL("DELETE" + memberships, groupArg);
                db.execSQL("DELETE FROM groups WHERE _id=?", idArg);
              } else {
                db.execSQL("UPDATE groups SET deleted=1, dirty=1, version=version+1"
                    + " WHERE _id=?", idArg);
              }
              break;
            case SYNCSTATE:
            case SYNCSTATE_ID:
              db.execSQL("DELETE FROM _sync_state WHERE _id=?", idArg);
              break;
            default:
              throw new IllegalArgumentException("Cannot delete " + uri);
          }
        }
      }
      db.setTransactionSuccessful();
      return count;
    } finally {
      db.endTransaction();
    }
  }

  /** All or nothing: the whole batch runs in one transaction, yield points included. */
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      ContentProviderResult[] results = super.applyBatch(operations);
      db.setTransactionSuccessful();
      return results;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Serves display_photo/<file id> from the photo files and data/<id> of a photo row from its
   * data15 bytes.
   */
  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // Only reading is served. The platform provider also accepts a display photo written through a
    // raw contact's display_photo uri opened for writing.
    if (!"r".equals(mode)) {
      throw new FileNotFoundException("Read only: " + uri);
    }
    int match = match(uri);
    File file;
    if (match == DISPLAY_PHOTO_ID) {
      file = new File(mPhotoDir, Long.toString(ContentUris.parseId(uri)));
      if (!file.isFile()) {
        throw new FileNotFoundException(uri.toString());
      }
    } else if (match == DATA_ID) {
      byte[] bytes = null;
      Cursor c = mHelper.getReadableDatabase().rawQuery(
          "SELECT data15 FROM view_data WHERE _id=? AND mimetype=?",
          new String[] {Long.toString(ContentUris.parseId(uri)), PHOTO});
      try {
        if (c.moveToFirst()) {
          bytes = c.getBlob(0);
        }
      } finally {
        c.close();
      }
      if (bytes == null) {
        throw new FileNotFoundException(uri.toString());
      }
      try {
        file = File.createTempFile("data", null, mPhotoDir);
        write(file, bytes);
      } catch (IOException e) {
        throw new FileNotFoundException(e.toString());
      }
    } else {
      throw new FileNotFoundException(uri.toString());
    }
    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    if (match == DATA_ID) {
      // The open descriptor keeps the bytes readable.
      file.delete();
    }
    return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
  }

  /**
   * Photo row with data15: an image larger than a thumbnail also becomes a display photo file,
   * whose id goes into data14; otherwise, and when data15 is cleared, data14 is null.
   */
  private void storePhoto(ContentValues values) {
    // data15 keeps the caller's bytes unchanged, and the file holds the same bytes. The platform
    // provider scales a larger image down to a thumbnail for data15 and a display-size image for
    // the file.
    byte[] bytes = values.getAsByteArray("data15");
    values.putNull("data14");
    if (bytes == null || longerSide(bytes) <= THUMBNAIL_MAX_DIM) {
      return;
    }
    long fileId = mLastPhotoFileId.incrementAndGet();
    try {
      write(new File(mPhotoDir, Long.toString(fileId)), bytes);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    values.put("data14", fileId);
  }

  private static int longerSide(byte[] bytes) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    int width = options.outWidth;
    int height = options.outHeight;
    // PNG: 8 byte signature, then the IHDR chunk (length, "IHDR", width, height).
    if ((width <= 0 || height <= 0) && bytes.length >= 24 && (bytes[0] & 0xff) == 0x89
        && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
      width = readInt(bytes, 16);
      height = readInt(bytes, 20);
    }
    return Math.max(width, height);
  }

  private static int readInt(byte[] bytes, int offset) {
    return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
        | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
  }

  private static void write(File file, byte[] bytes) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    try {
      out.write(bytes);
    } finally {
      out.close();
    }
  }

  /**
   * Replaces group_sourceid with data1 = the id of the group with that sourceid in the raw
   * contact's account, creating the group when there is none.
   */
  private static void resolveGroupSourceId(SQLiteDatabase db, ContentValues values,
      long rawContactId) {
    if (!values.containsKey("group_sourceid")) {
      return;
    }
    String sourceId = values.getAsString("group_sourceid");
    values.remove("group_sourceid");
    if (sourceId == null) {
      values.putNull("data1");
      return;
    }
    String[] args = new String[] {Long.toString(rawContactId), sourceId};
    Cursor c = db.rawQuery("SELECT groups._id FROM groups JOIN raw_contacts"
        + " ON (groups.account_name IS raw_contacts.account_name"
        + " AND groups.account_type IS raw_contacts.account_type)"
        + " WHERE raw_contacts._id=? AND groups.sourceid=? ORDER BY groups._id LIMIT 1", args);
    long groupId;
    try {
      groupId = c.moveToFirst() ? c.getLong(0) : -1;
    } finally {
      c.close();
    }
    if (groupId < 0) {
      db.execSQL("INSERT INTO groups (account_name, account_type, sourceid)"
          + " SELECT account_name, account_type, ? FROM raw_contacts WHERE _id=?",
          new Object[] {sourceId, rawContactId});
      groupId = longForQuery(db, "SELECT last_insert_rowid()");
    }
    values.put("data1", groupId);
  }

  private static long mimetypeId(SQLiteDatabase db, String mimetype) {
    Cursor c = db.rawQuery("SELECT _id FROM mimetypes WHERE mimetype=?", new String[] {mimetype});
    try {
      if (c.moveToFirst()) {
        return c.getLong(0);
      }
    } finally {
      c.close();
    }
    ContentValues values = new ContentValues();
    values.put("mimetype", mimetype);
    return db.insertOrThrow("mimetypes", null, values);
  }

  /** A change to a raw contact's data bumps its version, and makes it dirty for a user caller. */
  private static void touchRawContact(SQLiteDatabase db, long rawContactId, boolean syncAdapter) {
    db.execSQL("UPDATE raw_contacts SET version=version+1" + (syncAdapter ? "" : ", dirty=1")
        + " WHERE _id=?", new Object[] {rawContactId});
  }

  private static void updateRow(SQLiteDatabase db, String table, ContentValues values, long id) {
    if (values.size() > 0) {
      db.update(table, values, "_id=?", new String[] {Long.toString(id)});
    }
  }

  private static long longForQuery(SQLiteDatabase db, String sql, Object... args) {
    String[] stringArgs = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      stringArgs[i] = String.valueOf(args[i]);
    }
    Cursor c = db.rawQuery(sql, stringArgs);
    try {
      c.moveToFirst();
      return c.getLong(0);
    } finally {
      c.close();
    }
  }

  /** The _ids of the rows a write on this uri touches. */
  private static List<Long> ids(SQLiteDatabase db, Uri uri, int match, String selection,
      String[] selectionArgs) {
    Where where = where(uri, match, selection, selectionArgs);
    List<Long> ids = new ArrayList<Long>();
    Cursor c = db.rawQuery("SELECT _id FROM " + source(match) + where.sql(), where.args());
    try {
      while (c.moveToNext()) {
        ids.add(c.getLong(0));
      }
    } finally {
      c.close();
    }
    return ids;
  }

  private static int match(Uri uri) {
    int match = MATCHER.match(uri);
    if (match == UriMatcher.NO_MATCH) {
      throw new IllegalArgumentException("Unknown uri " + uri);
    }
    return match;
  }

  /** The table or view that reads of this uri see. */
  private static String source(int match) {
    switch (match) {
      case RAW_CONTACTS:
      case RAW_CONTACTS_ID:
        return "raw_contacts";
      case DATA:
      case DATA_ID:
        return "view_data";
      case GROUPS:
      case GROUPS_ID:
        return "groups";
      case SETTINGS:
        return "settings";
      case SYNCSTATE:
      case SYNCSTATE_ID:
        return "_sync_state";
      case RAW_CONTACT_ENTITIES:
        return "view_raw_contact_entities";
      default:
        throw new IllegalArgumentException("No rows behind uri code " + match);
    }
  }

  private static boolean isSyncAdapter(Uri uri) {
    String value = uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER);
    return "true".equalsIgnoreCase(value) || "1".equals(value);
  }

  private static void fillAccount(Uri uri, ContentValues values) {
    String name = uri.getQueryParameter("account_name");
    String type = uri.getQueryParameter("account_type");
    if (name != null && !values.containsKey("account_name")) {
      values.put("account_name", name);
    }
    if (type != null && !values.containsKey("account_type")) {
      values.put("account_type", type);
    }
  }

  /** The caller's selection, the row id of a /# uri, and the account query parameters. */
  private static Where where(Uri uri, int match, String selection, String[] selectionArgs) {
    Where where = new Where();
    if (selection != null && !selection.isEmpty()) {
      where.add("(" + selection + ")", selectionArgs);
    }
    if (match == RAW_CONTACTS_ID || match == DATA_ID || match == GROUPS_ID
        || match == SYNCSTATE_ID) {
      where.add("_id=?", uri.getLastPathSegment());
    }
    String name = uri.getQueryParameter("account_name");
    String type = uri.getQueryParameter("account_type");
    if (name != null) {
      where.add("account_name=?", name);
    }
    if (type != null) {
      where.add("account_type=?", type);
    }
    return where;
  }

  private static final class Where {
    private final StringBuilder mClause = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    void add(String clause, String... args) {
      if (mClause.length() > 0) {
        mClause.append(" AND ");
      }
      mClause.append(clause);
      if (args != null) {
        for (String arg : args) {
          mArgs.add(arg);
        }
      }
    }

    String clause() {
      return mClause.length() > 0 ? mClause.toString() : null;
    }

    String sql() {
      return mClause.length() > 0 ? " WHERE " + mClause : "";
    }

    String[] args() {
      return mArgs.toArray(new String[mArgs.size()]);
    }
  }
}
