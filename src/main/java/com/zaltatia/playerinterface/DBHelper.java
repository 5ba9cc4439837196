/*
 * Defines the SQLite schema for a local database that keeps lists of package names and media file
 * paths. SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade when the stored
 * version is lower than DATABASE_VERISON. The table and column names are public so DBManager can
 * build its SQL from them, but the installed-game table name appears only as a literal.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "entertainmentcerter.db";
	/**
	 * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade
	 * the next time the database is opened.
	 */
	private static final int DATABASE_VERISON = 1;

	public static final String GAME_TABLE = "recentgame";
	public static final String PACAKAGENAME = "pacakagename";

	public static final String MOVIE_TABLE = "movietable";
	public static final String MOVIEPATH = "moviepath";

	public static final String IMAGE_TABLE = "imagetable";
	public static final String IMAGE_PATH = "imagepath";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERISON);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run again without error when a table is already
		// there; each table starts with an auto-assigned integer key, and the movie and image
		// tables also carry an is3d text flag.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + GAME_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ PACAKAGENAME + " VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "installgame" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PACAKAGENAME + " VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MOVIE_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ MOVIEPATH + " VARCHAR, is3d VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + IMAGE_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ IMAGE_PATH + " VARCHAR, is3d VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is not checked, so each upgrade call adds the other column to the recent-game
		// table.
		db.execSQL("ALTER TABLE " + GAME_TABLE + " ADD COLUMN other STRING");
	}

}
