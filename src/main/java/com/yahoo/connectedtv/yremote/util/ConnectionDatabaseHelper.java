/*
 * Defines the schema of the saved-connection store: database name, version, table and column
 * names. SQLiteOpenHelper creates the table on first open and rebuilds it when the version
 * changes. ConnectionDatabase and TVProfile read cursors by these column constants.
 */
package com.yahoo.connectedtv.yremote.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class ConnectionDatabaseHelper extends SQLiteOpenHelper {
  static final String DATABASE_NAME = "preferences";
  /**
   * Raising this makes the next open call onUpgrade, which drops every saved connection.
   */
  static final int DATABASE_VERSION = 1;
  static final String TABLE_NAME = "connections";
  /**
   * Named _id, the key column Android's cursor adapters expect.
   */
  static final String KEY_DB_ID = "_id";
  static final String KEY_NAME = "name";
  static final String KEY_INSTANCE_ID = "instance_id";
  static final String KEY_IP_ADDRESS = "ip_address";
  static final String KEY_PORT = "port";
  static final String KEY_LAST_CONNECTED = "last_connected";

  public ConnectionDatabaseHelper(final Context appContext) {
    super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public final void onCreate(final SQLiteDatabase db) {
    // Every column but the id is not null, so a row with a null name, instance id or address is
    // rejected.
    db.execSQL("create table " + ConnectionDatabaseHelper.TABLE_NAME + "("
            + ConnectionDatabaseHelper.KEY_DB_ID + " integer primary key autoincrement,"
            + ConnectionDatabaseHelper.KEY_NAME + " text not null,"
            + ConnectionDatabaseHelper.KEY_INSTANCE_ID + " text not null,"
            + ConnectionDatabaseHelper.KEY_IP_ADDRESS + " text not null,"
            + ConnectionDatabaseHelper.KEY_PORT + " integer not null,"
            + ConnectionDatabaseHelper.KEY_LAST_CONNECTED + " text not null);");
  }

  @Override
  public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Utilities.log(
        Level.WARNING, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
    // No migration: the table is dropped and recreated empty.
    db.execSQL("DROP TABLE IF EXISTS " + ConnectionDatabaseHelper.TABLE_NAME);
    onCreate(db);
  }
}
