/*
 * Keeps in-memory lists of the stored HiCodes and of their favorite subset, filled through
 * FeedReaderDbHelper and FeedReaderContract. init and reloadHiCodes rebuild both lists from the
 * table. addDrataVioInHistory prepends to them after a successful insert, while update and delete
 * re-read everything on success. Each method opens its own database and closes it before
 * returning.
 */
package net.dratavio.android.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of all HiCodes, newest first, plus the favorites among them. getHistory,
 * getFavorites and getDrataVioByCode need init to have run first; before that the lists are null.
 */
public class DatabaseManager {
	private static final String TAG = "DatabaseManager";
	private List<DrataVio> history;
	/**
	 * Holds the same DrataVio objects as history, in the same order, for entries whose favorite
	 * flag is set.
	 */
	private List<DrataVio> favorites;

	private static DatabaseManager me; // singleton
	public boolean initialized = false;

	public static DatabaseManager getInstance() {
		if (me == null) {
			me = new DatabaseManager();
		}
		return me;
	}

	public void init(Context context) {
		initialized = true;
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		history = FeedReaderContract.DrataVioEntry.readAllHiCodes(db);

		favorites = new ArrayList<DrataVio>();
		for (DrataVio dratavio : history) {
			if (dratavio.isFavorite()) {
				favorites.add(dratavio);
			}
		}
		db.close();

	}

	public void reloadHiCodes(Context context) {

		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		history = FeedReaderContract.DrataVioEntry.readAllHiCodes(db);

		favorites = new ArrayList<DrataVio>();
		for (DrataVio dratavio : history) {
			if (dratavio.isFavorite()) {
				favorites.add(dratavio);
			}
		}
		db.close();
	}

	/**
	 * Only the table is dropped and recreated; history and favorites keep their entries until init
	 * or reloadHiCodes runs again.
	 */
	public void clearAllData(Context context) {
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		FeedReaderContract.DrataVioEntry.deleteAllHiCodes(db);
		db.close();
	}

	public List<DrataVio> getHistory() {
		return history;
	}

	public List<DrataVio> getFavorites() {
		return favorites;
	}

	/**
	 * Matches case-insensitively through toUpperCase and returns the first hit, which is the
	 * newest; a null code or no match gives null, and entries without a code are skipped.
	 */
	public DrataVio getDrataVioByCode(String code) {
		Log.i(TAG, "Searching DRATAVIO: " + code);
		if (code == null) {
			return null;
		}

		for (DrataVio dratavio : history) {
			if (dratavio.getCode() != null
					&& dratavio.getCode().toUpperCase()
							.equals(code.toUpperCase())) {
				return dratavio;
			}
		}
		return null;
	}

	public void addDrataVioInHistory(Context context, DrataVio dratavio) {
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean ok = FeedReaderContract.DrataVioEntry.insertDrataVio(dratavio, db);
		db.close();
		// A failed insert leaves the lists untouched, so they gain no entry the table rejected.
		if (!ok) {
			return;
		}
		// Prepending keeps both lists newest first without a full reload.
		history.add(0, dratavio);
		if (dratavio.isFavorite()) {
			favorites.add(0, dratavio);
		}
	}

	public boolean updateDrataVioInHistory(Context context, DrataVio dratavio) {
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean ok = FeedReaderContract.DrataVioEntry.updateDrataVio(dratavio, db);
		// A full reload rebuilds favorites too, so a changed favorite flag moves the entry into or
		// out of that list.
		if (ok) {
			reloadHiCodes(context);
		}
		db.close();
		return ok;
	}

	public boolean deleteDrataVioInHistory(Context context, DrataVio dratavio) {
		FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		boolean ok = FeedReaderContract.DrataVioEntry.deleteDrataVio(dratavio, db);
		if (ok) {
			reloadHiCodes(context);
		}
		db.close();
		return ok;

	}

}
