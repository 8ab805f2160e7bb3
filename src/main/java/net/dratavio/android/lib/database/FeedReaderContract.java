/*
 * Defines the SQLite table for saved HiCodes and the static helpers that write, read and wipe it.
 * Inserts and updates build ContentValues from a DrataVio's getters, and updates and deletes match
 * rows by the id column. Reading selects every column in ALL_COLUMNS order, maps each row back to
 * a DrataVio and sorts the result newest first. Dates pass through one shared day/month/year
 * hour:minute formatter in both directions, so stored dates keep only minute precision.
 */
package net.dratavio.android.lib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FeedReaderContract {

	private static final String TEXT_TYPE = " TEXT";
	private static final String REAL_TYPE = " REAL";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";

	/**
	 * Shared by writes and reads, so stored text parses back only if it used this pattern; seconds
	 * are dropped, so two entries saved in the same minute come back with equal dates.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/* Inner class that defines the table contents */
	public static abstract class DrataVioEntry implements BaseColumns {
		public static final String TABLE_NAME = "hicodes";
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_TEXT = "text";
		public static final String COLUMN_NAME_FILE_URI = "fileUri";
		public static final String COLUMN_NAME_IS_FAVORITE = "favorite";
		public static final String COLUMN_NAME_LAT = "lat";
		public static final String COLUMN_NAME_LON = "lon";
		public static final String COLUMN_NAME_CODE = "code";

		/**
		 * The order here fixes the cursor indices read in cursorToDrataVio; change both together.
		 */
		private static final String[] ALL_COLUMNS = { COLUMN_NAME_ID,
				COLUMN_NAME_DATE, COLUMN_NAME_URL, COLUMN_NAME_TEXT,
				COLUMN_NAME_FILE_URI, COLUMN_NAME_IS_FAVORITE,
				COLUMN_NAME_LAT, COLUMN_NAME_LON, COLUMN_NAME_CODE };

		/**
		 * id is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the value
		 * insert returns is the row's id. Column order here differs from ALL_COLUMNS, but reads
		 * select columns by name, so only ALL_COLUMNS fixes cursor positions.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ TABLE_NAME + " (" + COLUMN_NAME_ID + INTEGER_TYPE
				+ " PRIMARY KEY" + COMMA_SEP + COLUMN_NAME_DATE + TEXT_TYPE
				+ COMMA_SEP + COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP
				+ COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP
				+ COLUMN_NAME_FILE_URI + TEXT_TYPE + COMMA_SEP
				+ COLUMN_NAME_IS_FAVORITE + INTEGER_TYPE + COMMA_SEP
				+ COLUMN_NAME_LAT + REAL_TYPE + COMMA_SEP + COLUMN_NAME_LON
				+ REAL_TYPE + COMMA_SEP + COLUMN_NAME_CODE + TEXT_TYPE +

				" )";

		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

		/**
		 * Wipes everything by dropping and recreating the table; an exception from either
		 * statement yields false.
		 */
		public static boolean deleteAllHiCodes(SQLiteDatabase db) {
			try {
				db.execSQL(SQL_DELETE_ENTRIES);
				db.execSQL(SQL_CREATE_ENTRIES);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		public static boolean insertDrataVio(DrataVio hc, SQLiteDatabase db) {

			ContentValues values = new ContentValues();
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_DATE,
					sdf.format(hc.getDate()));
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_URL,
					hc.getUrl());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_TEXT,
					hc.getText());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_FILE_URI,
					hc.getFileUri());
			// Stored as 1 or 0; cursorToDrataVio treats only 1 as favorite.
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_IS_FAVORITE,
					hc.isFavorite() ? 1 : 0);
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_LAT,
					hc.getLat());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_LON,
					hc.getLon());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_CODE,
					hc.getCode());

			// insert returns the new row id, or -1 when the row could not be added, which becomes
			// the false result.
			long newRowId = db
					.insert(FeedReaderContract.DrataVioEntry.TABLE_NAME, null,
							values);
			// The new row's id is the one update and delete match.
			hc.setId((int) newRowId);
			return newRowId != -1;
		}

		public static boolean updateDrataVio(DrataVio hc, SQLiteDatabase db) {

			ContentValues values = new ContentValues();
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_DATE,
					sdf.format(hc.getDate()));
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_URL,
					hc.getUrl());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_TEXT,
					hc.getText());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_FILE_URI,
					hc.getFileUri());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_IS_FAVORITE,
					hc.isFavorite() ? 1 : 0);
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_LAT,
					hc.getLat());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_LON,
					hc.getLon());
			values.put(FeedReaderContract.DrataVioEntry.COLUMN_NAME_CODE,
					hc.getCode());

			// Rows are matched on id alone, so getId() must hold the value insert assigned; true
			// means at least one row changed.
			int rows = db.update(FeedReaderContract.DrataVioEntry.TABLE_NAME,
					values, FeedReaderContract.DrataVioEntry.COLUMN_NAME_ID + "="
							+ hc.getId(), null);
			return rows > 0;
		}

		public static boolean deleteDrataVio(DrataVio hc, SQLiteDatabase db) {
			// Same id match as updateDrataVio; false when no row had that id.
			int ret = db.delete(FeedReaderContract.DrataVioEntry.TABLE_NAME,
					FeedReaderContract.DrataVioEntry.COLUMN_NAME_ID + "="
							+ hc.getId(), null);
			return ret > 0;
		}

		public static List<DrataVio> readAllHiCodes(SQLiteDatabase db) {
			List<DrataVio> messages = new ArrayList<DrataVio>();

			Cursor cursor = db.query(DrataVioEntry.TABLE_NAME, ALL_COLUMNS, null,
					null, null, null, COLUMN_NAME_DATE + " DESC");

			// On an empty table moveToFirst finds no row and isAfterLast is already true, so the
			// loop is skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DrataVio dratavio = cursorToDrataVio(cursor);
				if (dratavio.getId() != null) {
					messages.add(dratavio);
				}
				cursor.moveToNext();
			}
			cursor.close();
			// The final order comes from this comparator on parsed dates, not from the SQL ORDER
			// BY, which compares the stored day-first text.
			Collections.sort(messages, new Comparator<DrataVio>() {
				@Override
				public int compare(DrataVio lhs, DrataVio rhs) {

					// Negating compareTo puts later dates first: if lhs is later, compareTo is
					// positive and the negated result places lhs ahead.
					return -lhs.getDate().compareTo(rhs.getDate());
				}
			});

			return messages;
		}

		private static DrataVio cursorToDrataVio(Cursor cursor) {
			DrataVio dratavio = new DrataVio();
			dratavio.setId(cursor.getInt(0));
			// A date that fails to parse is logged, and the entry keeps whatever date its
			// constructor set.
			try {
				dratavio.setDate(sdf.parse(cursor.getString(1)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dratavio.setUrl(cursor.getString(2));
			dratavio.setText(cursor.getString(3));
			dratavio.setFileUri(cursor.getString(4));
			dratavio.setFavorite(cursor.getInt(5) == 1);
			dratavio.setLat(cursor.getDouble(6));
			dratavio.setLon(cursor.getDouble(7));
			dratavio.setCode(cursor.getString(8));

			return dratavio;
		}

	}

}
