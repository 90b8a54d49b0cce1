/*
 * Buffers events in the EventLog table: add inserts one row, triggers keep RowCount in step with
 * the rows, shouldFlush and trim compare that count with maxRows, and drainTo rebuilds events from
 * all rows in ID order and then deletes them. Each of the four buffer methods is synchronized; a
 * closed database makes add and drainTo return at once and makes the row count zero. Per event,
 * only the insert time, type, space id, page parameters and level are kept.
 */
package com.yahoo.analytics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;

final public class SqliteBuffer implements EventBuffer {

	private static SqliteBuffer       instance                 = null;
	private SqliteHelper              helper                   = null;

	SQLiteDatabase database   = null;

	/**
	 * The constructor replaces this 256 default with its argument.
	 */
	int                               maxRows         = 256;

	private SQLiteStatement insertStatement = null;
	private SQLiteStatement countStatement  = null;

	/**
	 * Run in order by SqliteHelper.onCreate; the two triggers keep RowCount.num_rows equal to the
	 * EventLog row count, so counting never scans EventLog.
	 */
	static final String[] schemaStatements = new String[] {
		// counter table for insert trigger to use
		"DROP TABLE IF EXISTS RowCount;",

		"DROP TABLE IF EXISTS EventLog;",

		"CREATE TABLE IF NOT EXISTS RowCount(num_rows int);",
		"INSERT INTO RowCount VALUES (0);",

		"CREATE TABLE IF NOT EXISTS EventLog (" +
			"ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"TIMESTAMP INTEGER, " +   
			"ETYPE INTEGER, " +
			"SPACEID INTEGER, " +
			"PAGEPARAMS TEXT, " +  // JSONobject
			"LINKVIEWS TEXT, " +   // JSONobject
			"CLICKINFO TEXT, " +   // JSONobject 
			"LOGLEVEL INTEGER, " +
			"RESERVED TEXT);",

        "CREATE INDEX IF NOT EXISTS eventlog_ts_idx " +
        "ON EventLog (timestamp ASC);",

		"CREATE TRIGGER IF NOT EXISTS test_trigger_update " +
			"after insert on EventLog " +
			"BEGIN " +
				"update RowCount set num_rows = num_rows + 1; " +
			"END;",

		"CREATE TRIGGER IF NOT EXISTS test_trigger_del " +
			"after DELETE on EventLog " +
			"BEGIN " +
				"update RowCount set num_rows = num_rows - 1; " +
			"END;",
    };

	private static Tracker            tracker                  = Tracker.getInstance();

	/**
	 * tracker.context must already be set; Tracker.start sets it before building this buffer. The
	 * database is created on first open.
	 */
	public SqliteBuffer(int maxRows) {
		Log.log("sqlite constructor");

		Log.log("parent acti: " + tracker.context);
		this.maxRows = maxRows;
		helper = new SqliteHelper(tracker.context);

		database = helper.getWritableDatabase();

		// ID is bound as NULL so AUTOINCREMENT assigns it; the eight ? slots are indexed 1 to 8 in
		// add.
		insertStatement = database.compileStatement("INSERT INTO EventLog " +
			"(ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, LOGLEVEL, " +
			"RESERVED) VALUES " +
			"(NULL, ?, ?, ?, ?, ?, ?, ?, ?)");

		countStatement = database.compileStatement("SELECT num_rows FROM RowCount");
	}

	private synchronized int countRows() {
		int retval = 0;
		if (!database.isOpen())
			return retval;
		// Reads the trigger-maintained counter instead of counting EventLog rows.
		retval = (int)countStatement.simpleQueryForLong();
		return retval;
	}

	@Override
	public final synchronized void trim() {
		Log.log("trim!!!!");
		int numRows = countRows();

		// Example: 300 rows with maxRows 256 gives diff 44, deleting the 44 rows with the smallest
		// timestamps.
		int diff = numRows - maxRows;
		Log.log("num rows: " + numRows);
		if (diff > 0) {
			String sql = "rowid IN " +
						 "(SELECT rowid FROM EventLog " +
							"ORDER BY timestamp ASC " +
							"LIMIT " + diff + ")"; 
			Log.log(sql);
			database.delete("EventLog", sql, null);
		}
	}

	@Override
	public final synchronized void add(Event ev) {
		Log.log("ADD CALLED\n");
		if (!database.isOpen()) 
			return;

		// (ID, TIMESTAMP, EVENTTYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, 
		// LOGLEVEL, RESERVED)
		insertStatement.bindLong(1, Event.currentTimeSeconds());
		// Type and level are stored as enum ordinals and mapped back through values() in drainTo;
		// the timestamp bound in slot 1 is the insert time, not the event's own.
		insertStatement.bindLong(2, ev.type.ordinal());
		insertStatement.bindLong(3, ev.spaceId);
		insertStatement.bindString(4, ev.params.pageParams.toJson());
		insertStatement.bindString(5, "");
		insertStatement.bindString(6, "");
		insertStatement.bindLong(7, ev.level.ordinal());
		insertStatement.bindString(8, "");
		insertStatement.executeInsert();
	}

	@Override
	public final synchronized void drainTo(JSONArray jsa) {
		if (!database.isOpen()) 
			return;
		// All rows are read in one pass, so a drain empties the whole buffer instead of stopping
		// near 3000 bytes as InMemoryBuffer does.
		String query = "SELECT ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, " +
			"LINKVIEWS, CLICKINFO, LOGLEVEL " +
			"FROM EventLog " +
			"ORDER BY ID ASC";

		Cursor results = database.rawQuery(query, null);
		if (results != null) {
			results.moveToFirst();
			ArrayList rows = new ArrayList();
			while (!results.isAfterLast()) {
				long id          = results.getLong(0);
				long timestampSQL = results.getLong(1);
				long eventype    = results.getLong(2);
				long spaceId     = results.getLong(3);
				long level       = results.getLong(7);

				String pp        = results.getString(4);
				
				// The empty strings are passed instead of the stored LINKVIEWS and CLICKINFO
				// columns, which add also fills with empty strings.
				EventParams params = EventParams.parse(pp, "", "");

				// The stored timestamp is passed explicitly, so the rebuilt event keeps its insert
				// time rather than the drain time.
				Event e = new Event(
					EventType.values()[(int)eventype], 
					(int)spaceId, 
					LogLevel.values()[(int)level],
					params,
					(int)timestampSQL);
				jsa.put(e.toJson());
				// IDs are collected and deleted only after the cursor is closed; each deleted row
				// fires the trigger that decrements RowCount.
				rows.add((int)id);
				results.moveToNext();
			}

			results.close();

			// Example: IDs 4, 5 and 9 give rowid IN (4,5,9); ID is an INTEGER PRIMARY KEY, so it
			// is the rowid.
			String sql = "rowid IN (" + Utils.join(rows, ',') + ")";
			database.delete("EventLog", sql, null);
		}
	}

	@Override
	public final synchronized boolean shouldFlush() {
		Log.log(countRows() + " > " + maxRows) ;
		return (countRows() > maxRows);
	}
}
