/*
 * Stores per-video playback state in a local SQLite table keyed by file path: display title,
 * stereo layout type, resume position and an optional JPEG thumbnail. A single shared instance
 * opens the database once through the inner helper, which creates or rebuilds the table by schema
 * version. Every later query or write goes through that one handle. Callers such as the video list
 * add a row per discovered file, read position and type back by path, update single columns as
 * playback changes, and delete rows for files that have disappeared.
 */
package com.zaltatia.playerinterface;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class MediaDatabase {
	private final String DB_NAME = "gmax_database";
	/**
	 * Schema version written to the database; an older version on disk makes onUpgrade drop and
	 * recreate the table.
	 */
	private final int DB_VERSION = 8;
	private final String MEDIA_TABLE_NAME = "media_table";
	private final String MEDIA_LOCATION = "location";
	private final String MEDIA_TITLE = "title";
	private final String MEDIA_TYPE = "type";
	private final String MEDIA_POSITION = "position";
	private final String MEDIA_THUMBNAIL = "thumbnail";
	/**
	 * Created lazily by getsInstance; mDb is assigned only in the constructor and shared by every
	 * method.
	 */
	private static MediaDatabase sInstance = null;
	private Context mCtx;
	private SQLiteDatabase mDb;

	public static final String TAG = "MDG/MediaDatabase";
	/**
	 * MediaStore sort clause used by VideoListManager: newest datetaken first, with ties broken by
	 * the higher _id.
	 */
	public static final String ORDER_COLUMN = "datetaken DESC, _id DESC ";

	private MediaDatabase(Context context) {
		mCtx = context;
		DatabaseHelper helper = new DatabaseHelper(context);
		// The fallback logic in DatabaseHelper.getWritableDatabase decides whether this is the
		// file on disk or an in-memory database.
		mDb = helper.getWritableDatabase();
	}

	public static synchronized MediaDatabase getsInstance(Context context) {
		if (sInstance == null)
			sInstance = new MediaDatabase(context.getApplicationContext());
		return sInstance;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db = null;
			try {
				return super.getWritableDatabase();
			} catch (SQLiteException e) {
				try {
					db = SQLiteDatabase.openOrCreateDatabase(
							mCtx.getDatabasePath(DB_NAME), null);
				} catch (SQLiteException e1) {
					Log.w(TAG,
							"SQLite database could not be created! Media library cannot be saved.");
					db = SQLiteDatabase.create(null);
				}
			}

			// A new file or in-memory database reports version 0 and gets onCreate; any other
			// mismatch is upgraded. Both run in one transaction with setVersion, so the version is
			// committed only together with the schema change.
			int version = db.getVersion();
			if (version != DB_VERSION) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, DB_VERSION);
					}
					db.setVersion(DB_VERSION);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			return db;
		}

		public void dropMediaTableQuery(SQLiteDatabase db) {
			final String query = "DROP TABLE " + MEDIA_TABLE_NAME;
			db.execSQL(query);
		}

		public void createMediaTableQuery(SQLiteDatabase db) {
			final String query = "CREATE TABLE IF NOT EXISTS "
					+ MEDIA_TABLE_NAME
					+ "("
					+ MEDIA_LOCATION
					+ " TEXT PRIMARY KEY NOT NULL, "
					+ MEDIA_TITLE
					+ " NVARCHAR(200), "
					+ MEDIA_TYPE
					+ "  VARCHAR(40), "
					+ MEDIA_POSITION
					+ " INTEGER, "
					+ MEDIA_THUMBNAIL + " BLOB);";
			db.execSQL(query);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createMediaTableQuery(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Compares with the literal 8 rather than DB_VERSION, so raising DB_VERSION needs a
			// new branch here; any version below 8 loses all stored positions, types and
			// thumbnails.
			if (oldVersion < 8 && newVersion == 8) {
				// drop the table and recreate
				dropMediaTableQuery(db);
				createMediaTableQuery(db);
			}
		}
	}

	public void addMedia(VideoListManager.VideoInfo media) {
		ContentValues values = new ContentValues();
		values.put(MEDIA_LOCATION, media.getVideoPath());
		// The title is the last path segment: /sdcard/Movies/clip.mp4 gives clip.mp4, and /a/b/
		// gives b because split drops trailing empty strings.
		String[] title = media.getVideoPath().split("/");
		values.put(MEDIA_TITLE, title[title.length - 1]);
		values.put(MEDIA_TYPE, media.getVideoType().toString());
		values.put(MEDIA_POSITION, media.getVideoPosition());
		// Insert-or-replace on the location key: an existing row for the path is replaced, and
		// since no thumbnail is put here, that row's thumbnail is lost.
		mDb.replace(MEDIA_TABLE_NAME, "NULL", values);
	}

	public boolean mediaItemExists(String path) {
		boolean flag = false;
		try {
			Cursor cursor = mDb.query(MEDIA_TABLE_NAME,
					new String[] { MEDIA_LOCATION },
					MEDIA_LOCATION + "=?", new String[] { path }, null, null,
					null);
			flag = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "Query failed");
		}
		return flag;
	}

	public long getPosition(String path) {
		long pos = 0;
		Cursor cursor = mDb.query(MEDIA_TABLE_NAME,
				new String[] { MEDIA_POSITION }, MEDIA_LOCATION + "=?",
				new String[] { path }, null, null, null);
		// With no row for the path, pos stays 0.
		if (cursor.moveToFirst()) {
			pos = cursor.getLong(0);
		}
		cursor.close();
		return pos;
	}

	public Utils.VideoType getVideoType(String path) {
		Utils.VideoType videoType = Utils.VideoType.FLAT;
		String videotype = "";
		Cursor cursor = mDb.query(MEDIA_TABLE_NAME,
				new String[] { MEDIA_TYPE }, MEDIA_LOCATION + "=?",
				new String[] { path }, null, null, null);
		if (cursor.moveToFirst()) {
			videotype = cursor.getString(0);
		}
		cursor.close();
		Log.d(TAG, "MediaDatabase getVideoType" + path + videotype);
		// Matches, ignoring case, the text that addMedia and updateMedia store through toString();
		// a missing row (empty string) or any other text gives FLAT.
		if (videotype.equalsIgnoreCase("side_by_side"))
			videoType = Utils.VideoType.SIDE_BY_SIDE;
		else if (videotype.equalsIgnoreCase("top_and_bottom"))
			videoType = Utils.VideoType.TOP_AND_BOTTOM;
		else
			videoType = Utils.VideoType.FLAT;

		return videoType;
	}

	public Bitmap getThumbnail(String path) {
		Bitmap picture = null;
		Cursor cursor = mDb.query(MEDIA_TABLE_NAME,
				new String[] { MEDIA_THUMBNAIL }, MEDIA_LOCATION + "=?",
				new String[] { path }, null, null, null);
		if (cursor.moveToFirst()) {
			byte[] data = cursor.getBlob(0);
			// Null, the one-byte placeholder that updateMedia writes for a null bitmap, and blobs
			// of 500000 bytes or more all return null without decoding.
			if (data != null && data.length > 1 && data.length < 500000) {
				picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		cursor.close();
		return picture;
	}

	public void removeMedia(String path) {
		mDb.delete(MEDIA_TABLE_NAME, MEDIA_LOCATION + "=?",
				new String[] { path });
	}

	public void removeMedias(Set<String> paths) {
		// All deletes share one transaction, so they commit together only if the loop finishes; an
		// exception rolls every one back.
		mDb.beginTransaction();
		try {
			for (String path : paths) {
				mDb.delete(MEDIA_TABLE_NAME, MEDIA_LOCATION + "=?",
						new String[] { path });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	public HashSet<String> getAllMediaLocations() {
		HashSet<String> mediapath = new HashSet<String>();
		Cursor cursor = mDb
				.query(MEDIA_TABLE_NAME, new String[] { MEDIA_LOCATION }, null,
						null, null, null, null);
		// On an empty cursor isAfterLast is already true, so the loop never runs and an empty set
		// is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mediapath.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return mediapath;
	}

	/**
	 * Only MEDIA_TYPE, MEDIA_POSITION and MEDIA_THUMBNAIL are handled by updateMedia; the other
	 * constants make it return without writing.
	 */
	public enum mediaColumn {
		MEDIA_TABLE_NAME, MEDIA_LOCATION, MEDIA_TILE, MEDIA_TYPE, MEDIA_POSITION, MEDIA_THUMBNAIL
	}

	public synchronized void updateMedia(String path, mediaColumn col,
			Object object) {
		if (path == null)
			return;
		ContentValues values = new ContentValues();
		switch (col) {
		case MEDIA_TYPE:
			if (object != null)
				values.put(MEDIA_TYPE, ((Utils.VideoType) object).toString());
			break;
		case MEDIA_POSITION:
			// The value must be a Long, as setVideoPosByIndex passes it; another boxed type fails
			// the cast.
			if (object != null)
				values.put(MEDIA_POSITION, (Long) object);
			break;
		case MEDIA_THUMBNAIL:
			if (object != null) {
				Bitmap picture = (Bitmap) object;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				values.put(MEDIA_THUMBNAIL, bos.toByteArray());
			} else
				values.put(MEDIA_THUMBNAIL, new byte[1]);
			break;
		default:
			return;
		}
		// Changes only an existing row; a path without a row is left absent, since nothing is
		// inserted.
		mDb.update(MEDIA_TABLE_NAME, values, MEDIA_LOCATION + "=?",
				new String[] { path });
	}

	public synchronized void emptyDatabase() {
		// Deletes every row but keeps the table.
		mDb.delete(MEDIA_TABLE_NAME, null, null);
	}
}
