/*
 * Wraps the SQLite table of saved TV connections. The constructor opens a writable database
 * through the helper, and the methods insert, update, look up, list and delete rows using the
 * helper's table and column names. Lookups return a cursor already on its first row, which the
 * caller reads and must close. close() shuts the helper and the database it opened.
 */
package com.yahoo.connectedtv.yremote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

public final class ConnectionDatabase {
  private final ConnectionDatabaseHelper helper;
  private final Context context;
  private SQLiteDatabase database;

  /**
   * Column order for every query here, so each cursor carries the row id as well as the stored
   * fields.
   */
  public static final String[] COLUMNS = new String[]{
          ConnectionDatabaseHelper.KEY_DB_ID,
          ConnectionDatabaseHelper.KEY_NAME,
          ConnectionDatabaseHelper.KEY_INSTANCE_ID,
          ConnectionDatabaseHelper.KEY_IP_ADDRESS,
          ConnectionDatabaseHelper.KEY_PORT,
          ConnectionDatabaseHelper.KEY_LAST_CONNECTED
  };

  public ConnectionDatabase(final Context applicationContext) {
    context = applicationContext;
    helper = new ConnectionDatabaseHelper(this.context);
    // Opened once; the helper's onCreate runs on the first open, when the database holds no table
    // yet.
    database = helper.getWritableDatabase();
  }

  public final long insertConnection(final String name, final String instanceId, final String ipAddress,
                                     final int port, final String lastConnected) {
    ContentValues values = new ContentValues();
    values.put(ConnectionDatabaseHelper.KEY_NAME, name);
    values.put(ConnectionDatabaseHelper.KEY_INSTANCE_ID, instanceId);
    values.put(ConnectionDatabaseHelper.KEY_IP_ADDRESS, ipAddress);
    values.put(ConnectionDatabaseHelper.KEY_PORT, port);
    values.put(ConnectionDatabaseHelper.KEY_LAST_CONNECTED, lastConnected);
    // Returns the new row id, or -1 if SQLite rejects the row, e.g. a null value for a not-null
    // column.
    return database.insert(ConnectionDatabaseHelper.TABLE_NAME, null, values);
  }

  public final Cursor findById(final long rowID) {
    // The id is a long, so placing it in the clause text needs no escaping; as the primary key it
    // matches at most one row.
    Cursor cursor = database.query(true, ConnectionDatabaseHelper.TABLE_NAME, COLUMNS,
            ConnectionDatabaseHelper.KEY_DB_ID + "=" + rowID, null,
            null, null, null, null);
    if (cursor != null) {
      // On an empty result moveToFirst fails and getCount() is 0, which callers check before
      // reading.
      cursor.moveToFirst();
    }
    return cursor;
  }

  public final Cursor findByInstanceId(final String instanceId) {
    Cursor cursor = database.query(true, ConnectionDatabaseHelper.TABLE_NAME, COLUMNS,
            ConnectionDatabaseHelper.KEY_INSTANCE_ID + "=?", new String[]{String.valueOf(instanceId)},
            null, null, null, null);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  public final void close() {
    helper.close();
  }

  public final boolean updateConnection(final long rowID, final String name, final String instanceId,
                                       final String ipAddress, final int port, final String lastConnected) {
    ContentValues args = new ContentValues();
    args.put(ConnectionDatabaseHelper.KEY_DB_ID, rowID);
    args.put(ConnectionDatabaseHelper.KEY_NAME, name);
    args.put(ConnectionDatabaseHelper.KEY_INSTANCE_ID, instanceId);
    args.put(ConnectionDatabaseHelper.KEY_IP_ADDRESS, ipAddress);
    args.put(ConnectionDatabaseHelper.KEY_PORT, port);
    args.put(ConnectionDatabaseHelper.KEY_LAST_CONNECTED, lastConnected);
    // True only when a row with that id existed and was rewritten.
    return database.update(ConnectionDatabaseHelper.TABLE_NAME, args,
            ConnectionDatabaseHelper.KEY_DB_ID + "=" + rowID, null) > 0;
  }

  public final Cursor queryAll() {
    // Newest first by the last_connected text, which TVProfile.save fills with epoch seconds.
    return database.query(ConnectionDatabaseHelper.TABLE_NAME, COLUMNS, null, null, null, null,
            ConnectionDatabaseHelper.KEY_LAST_CONNECTED + " DESC");
  }

  public final boolean deleteById(final long rowID) {
    int rowsAffected = database.delete(ConnectionDatabaseHelper.TABLE_NAME,
            ConnectionDatabaseHelper.KEY_DB_ID + "=" + rowID,
            null);
    Utilities.log(Level.INFO, "rowsAffected:" + rowsAffected);
    return rowsAffected > 0;
  }
}
