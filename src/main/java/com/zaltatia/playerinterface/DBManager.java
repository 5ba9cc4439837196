/*
 * Wraps one writable connection to the DBHelper database and offers add, delete and lookup calls
 * for four lists: recently played and installed package names, and movie and image paths with a 3D
 * flag. The connection opens in the constructor, is shared by every method and stays open until
 * closeDB. The recent-game, movie and image add methods query by key first and insert only when no
 * row matches, inside a transaction. Installed games are inserted with no such check.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// getWritableDatabase creates or upgrades the file through DBHelper when needed, so
		// building this object can touch disk.
		db = helper.getWritableDatabase();
	}

	public void addGameRecent(String pacakageName) {
		// The transaction is marked successful only when the insert runs; if the name already
		// exists, endTransaction closes it with nothing committed.
		db.beginTransaction();
		Cursor c =querySingleGameName(pacakageName);
		if (!c.moveToFirst()){
			// null in VALUES lets SQLite assign _id, and the remaining value fills the next column
			// in declared order.
			db.execSQL("INSERT INTO " + DBHelper.GAME_TABLE + " VALUES(null, ?)",
					new String[] { pacakageName });
			db.setTransactionSuccessful();
		}
		c.close();
		db.endTransaction();
	}
	
	
	public void addGameInstalled(String name) {
		db.beginTransaction();
		// Without an existence check, adding the same name twice stores two rows.
		db.execSQL("INSERT INTO installgame VALUES(null, ?)", new String[] { name });
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void deleteGameRecent(String pacakageName){
		// Removes every row whose package name matches, so duplicates all go at once.
		db.delete(DBHelper.GAME_TABLE, DBHelper.PACAKAGENAME+" =?", new String[]{pacakageName});
	}
	
	public void deleteGameInstalled(String name){
		db.delete("installgame", DBHelper.PACAKAGENAME+" =?", new String[]{name});
	}
	
	public ArrayList<String> queryRecentGame(){
		ArrayList<String> gameList = new ArrayList<String>();
		Cursor c = queryTheCursor();  
		// A new cursor starts before the first row, so moveToNext reaches each row; with no ORDER
		// BY, the order is whatever SQLite returns.
		while (c.moveToNext()) {  
		String pacakageName = c.getString(c.getColumnIndex(DBHelper.PACAKAGENAME));
		gameList.add(pacakageName);
		} 
		c.close();
		return gameList;
	}
	
	public ArrayList<String> queryInstallGame(){
		ArrayList<String> gameList = new ArrayList<String>();
		Cursor c = queryTheCursorInstall();  
		while (c.moveToNext()) {  
		String name = c.getString(c.getColumnIndex(DBHelper.PACAKAGENAME));
		gameList.add(name);
		} 
		c.close();
		return gameList;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryTheCursor() {  
        return db.rawQuery("SELECT * FROM recentgame",null);  
	}   

	public Cursor querySingleGameName(String name){
		 Cursor c = db.query(DBHelper.GAME_TABLE, null,
				 DBHelper.PACAKAGENAME + "=?", new String[] { name }, null, null, null);
		 return c;
	}
	
	public Cursor queryTheCursorInstall() {  
        return db.rawQuery("SELECT * FROM installgame",null);  
	}   
	
	public void closeDB() {
		db.close();
	}
	//video db
	public void addMovie(String moviepath, String is3d) {
		db.beginTransaction();
		Cursor c = querySingleMovieName(moviepath);
		if (!c.moveToFirst()) {
			db.execSQL("INSERT INTO " + DBHelper.MOVIE_TABLE + " VALUES(null, ?,?)",
					new String[] { moviepath, is3d });
			db.setTransactionSuccessful();
		}
		c.close();
		db.endTransaction();
	}
	
	public void updateMovieType(String type) {
		// There is no WHERE clause, so this sets is3d on every movie row, not on one path.
		db.execSQL("update " + DBHelper.MOVIE_TABLE + " "
				+ "set is3d=?", new Object[] { type });
	}
	
	public String getMovieType(String path){
		String typeString = null;
		Cursor cursor = querySingleMovieName(path);
		// Returns null when no row matches the path; if several match, only the first is read.
		if(cursor.moveToNext()) {
			typeString = cursor.getString(cursor.getColumnIndex("is3d")); 
		}
		cursor.close();
		return typeString;	
	}
	
	public void deleteMovie(String moviepath){
		db.delete(DBHelper.MOVIE_TABLE, DBHelper.MOVIEPATH+" =?", new String[]{moviepath});
	}

	public Cursor querySingleMovieName(String name){
		return db.query(DBHelper.MOVIE_TABLE, null, DBHelper.MOVIEPATH + "=?", new String[] { name }, null, null, null);
	}
	
	public boolean isMovieExsits(String path){
		Cursor c = querySingleMovieName(path);
		boolean isExsits = c.moveToFirst();	
		c.close();
		return isExsits;
	}
	
	public boolean is3DMovie(String path){
		
		// True only when the stored flag is exactly "1"; for example "1" gives true, while "0" or
		// "true" gives false.
		return getMovieType(path).equals("1") ? true : false;
	}
	//image db
	public void addImage(String moviepath, String is3d) {
		// Same insert-if-absent pattern as addMovie, keyed on the image path column.
		db.beginTransaction();
		Cursor c = querySingleName(moviepath);
		if (!c.moveToFirst()) {
			db.execSQL("INSERT INTO " + DBHelper.IMAGE_TABLE + " VALUES(null, ?,?)",
					new String[] { moviepath, is3d });
			db.setTransactionSuccessful();
		}
		c.close();
		db.endTransaction();
	}
	
	public void updateImageType(String type) {
		// Like updateMovieType, this changes the flag on every image row.
		db.execSQL("update " + DBHelper.IMAGE_TABLE + " "
				+ "set is3d=?", new Object[] { type });
	}
	
	public String getImageType(String path){
		String typeString = null; 
		Cursor cursor = querySingleName(path);
		if(cursor.moveToNext()) {
			typeString = cursor.getString(cursor.getColumnIndex("is3d")); 
		}
		cursor.close();
		return typeString;	
	}
	
	public void deleteImage(String moviepath){
		db.delete(DBHelper.IMAGE_TABLE, DBHelper.IMAGE_PATH+" =?", new String[]{moviepath});
	}
	
	public Cursor querySingleName(String name) {
		// Searches only the image table.
		return db.query(DBHelper.IMAGE_TABLE, null,	DBHelper.IMAGE_PATH + "=?", new String[] { name }, null, null,	null);
	}
	
	public boolean isImageExsits(String path){
		Cursor c = querySingleName(path);
		boolean isExsits = c.moveToFirst();	
		c.close();
		return isExsits;
	}
	
	public boolean is3DImage(String path){
		// Uses the same exact "1" rule as is3DMovie.
		return getImageType(path).equals("1") ? true : false;
	}
}
