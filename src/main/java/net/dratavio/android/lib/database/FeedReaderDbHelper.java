package net.dratavio.android.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedReaderDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number triggers onUpgrade, which drops the table and discards every stored
	 * DrataVio.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "DrataVio.db";
	public static final int VER_INITIAL = 1;

	public FeedReaderDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FeedReaderContract.DrataVioEntry.SQL_CREATE_ENTRIES);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the table and recreate it; stored data is discarded
		db.execSQL(FeedReaderContract.DrataVioEntry.SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default onDowngrade throws. Here a downgrade rebuilds the table
		// instead, losing all rows.
		onUpgrade(db, oldVersion, newVersion);
	}
}
