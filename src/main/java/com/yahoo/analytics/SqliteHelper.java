/*
 * Opens the YI13N database at version 1 and, when it is first created, runs SqliteBuffer's schema
 * statements; upgrades do nothing.
 */
package com.yahoo.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SqliteHelper extends SQLiteOpenHelper {

  public SqliteHelper(Context context) {
    super(context, "YI13N", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
	Log.log("Creating tables");
	// Order matters: drops come before creates, and RowCount gets its zero row before the triggers
	// ever update it.
	for (int i=0; i<SqliteBuffer.schemaStatements.length; i++) {
		Log.log(SqliteBuffer.schemaStatements[i]);
		db.execSQL(SqliteBuffer.schemaStatements[i]);
	}
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
