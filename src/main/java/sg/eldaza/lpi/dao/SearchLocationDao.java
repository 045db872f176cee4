/*
 * Saves search locations, each with a use count and creation and update date text, in the
 * search_location table, and maps rows to SearchLocation objects. openDb() must run before any
 * other call, because each call reads the db field that openDb() sets; closeDb() shuts the
 * helper's database. Rows are identified by the autoincrement id that insertSearchLocation
 * returns. Update and delete match on the id held by the given object, so that id must come from
 * the insert's return value or from getAllSearchLocations.
 */
package sg.eldaza.lpi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.component.SearchLocation;

public class SearchLocationDao {

	public static final String TABLE_NAME = "search_location";

	/**
	 * BaseColumns._ID is the standard Android row-key column name, _id.
	 */
	private static final String COLUMN_ID = BaseColumns._ID;

	private static final String COLUMN_LOCATION = "location";

	private static final String COLUMN_COUNT = "count";

	private static final String COLUMN_CREATE_DATE = "create_date";

	private static final String COLUMN_UPDATE_DATE = "update_date";

	/**
	 * Every column except the id is declared not null, so a SearchLocation with a null location or
	 * date cannot be stored.
	 */
	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " (" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_LOCATION + " text not null, " + COLUMN_COUNT
            + " integer not null, " + COLUMN_CREATE_DATE + " text not null, " + COLUMN_UPDATE_DATE + " text not null"
            + ");";

	private DBAdapter dbAdapter = null;

	private SQLiteDatabase db;

	public SearchLocationDao(Context context) {
		this.dbAdapter = new DBAdapter(context);
	}

	public void openDb() {
		this.db = dbAdapter.getWritableDatabase();
	}

	public void closeDb() {
		this.dbAdapter.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example because of a null
	 * location. The id is not written back into searchLocation, so the caller must keep the
	 * returned value.
	 */
	public long insertSearchLocation(SearchLocation searchLocation) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LOCATION, searchLocation.getLocation());
		values.put(COLUMN_COUNT, searchLocation.getCount());
		values.put(COLUMN_CREATE_DATE, searchLocation.getCreateDate());
		values.put(COLUMN_UPDATE_DATE, searchLocation.getUpdateDate());

		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Overwrites every column of the row that has this object's id, create_date included. An id
	 * that matches no row changes nothing.
	 */
	public void updateSearchLocation(SearchLocation searchLocation) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LOCATION, searchLocation.getLocation());
		values.put(COLUMN_COUNT, searchLocation.getCount());
		values.put(COLUMN_CREATE_DATE, searchLocation.getCreateDate());
		values.put(COLUMN_UPDATE_DATE, searchLocation.getUpdateDate());

		db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { String.valueOf(searchLocation.getId()) });
	}

	public void deleteSearchLocation(SearchLocation searchLocation) {
		db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { String.valueOf(searchLocation.getId()) });
	}

	/**
	 * Loads every row without filtering or ordering, so the list follows SQLite's scan order. An
	 * empty table gives an empty list.
	 */
	public List<SearchLocation> getAllSearchLocations() {
		List<SearchLocation> searchLocations = new ArrayList<SearchLocation>();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				SearchLocation searchLocation = new SearchLocation();
				// Read with getLong so it matches the 64-bit row id that insertSearchLocation
				// returns.
				searchLocation.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
				searchLocation.setLocation(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
				searchLocation.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)));
				searchLocation.setCreateDate(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE)));
				searchLocation.setUpdateDate(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_DATE)));
				searchLocations.add(searchLocation);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return searchLocations;
	}

}
