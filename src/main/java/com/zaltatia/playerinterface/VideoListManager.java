/*
 * Builds and holds the in-memory list of playable videos on external storage, each with its resume
 * position and stereo layout type. On first access the singleton queries MediaStore and fills each
 * entry from MediaDatabase where a row exists. It adds rows for new files and deletes rows whose
 * files the query no longer returns. Index-based getters and setters then work on the list, and
 * the setters also write through to the database so changes survive the next rebuild.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class VideoListManager {
	private static VideoListManager sVideoListManagerInstance;
	private List<VideoInfo> mVideoInfoList;
	private MediaDatabase mDb = null;

	public static final String ORDER_COLUMN = "datetaken DESC, _id DESC ";

	private static final String TAG = "VideoListManager";

	/**
	 * The next getInstance after this queries MediaStore and rebuilds the list.
	 */
	public static synchronized void cleanInstance() {
		sVideoListManagerInstance = null;
	}

	public static synchronized VideoListManager getInstance(Context context) {
		if (null == sVideoListManagerInstance) {
			sVideoListManagerInstance = new VideoListManager(context);
		}
		return sVideoListManagerInstance;
	}

	/**
	 * Returns null before the first getInstance and after cleanInstance.
	 */
	public static VideoListManager getCurrentInstance() {
		return sVideoListManagerInstance;
	}

	private VideoListManager(Context context) {
		mDb = MediaDatabase.getsInstance(context);

		// Retrieve the media files on the device system
		mVideoInfoList = createVideoList(context, mDb);
		// createVideoList returns null when the MediaStore query gives no cursor; an empty list is
		// used then.
		if (mVideoInfoList == null)
			mVideoInfoList = new ArrayList<VideoInfo>();
	}

	public int getVideoListSize() {
		return mVideoInfoList.size();
	}

	/**
	 * Out-of-range indices are clamped, not rejected: with 5 videos, -2 reads index 0 and 9 reads
	 * index 4; the other index methods clamp the same way.
	 */
	public String getVideoPathByIndex(int idx) {
		if (idx < 0)
			idx = 0;
		if (idx >= mVideoInfoList.size())
			idx = mVideoInfoList.size() - 1;
		return mVideoInfoList.get(idx).getVideoPath();
	}

	public Utils.VideoType getVideoTypeByIndex(int idx) {
		if (idx < 0)
			idx = 0;
		if (idx >= mVideoInfoList.size())
			idx = mVideoInfoList.size() - 1;
		return mVideoInfoList.get(idx).getVideoType();
	}

	public long getVideoPosByIndex(int idx) {
		if (idx < 0)
			idx = 0;
		if (idx >= mVideoInfoList.size())
			idx = mVideoInfoList.size() - 1;
		return mVideoInfoList.get(idx).getVideoPosition();
	}

	public void setVideoPosByIndex(int idx, long pos) {
		if (idx < 0)
			idx = 0;
		if (idx >= mVideoInfoList.size())
			idx = mVideoInfoList.size() - 1;
		mVideoInfoList.get(idx).setVideoPosition(pos);
		// pos is boxed to Long, the type updateMedia casts for MEDIA_POSITION.
		mDb.updateMedia(mVideoInfoList.get(idx).getVideoPath(),
				MediaDatabase.mediaColumn.MEDIA_POSITION, pos);
	}

	/**
	 * Matches the MediaStore _ID, not the list index; the first match is deleted from the database
	 * and then the list, and an unknown id changes nothing.
	 */
	public void removeVideoById(long columnsid) {
		int len = getVideoListSize();
		for (int i = 0; i < len; i++) {
			if (mVideoInfoList.get(i).getVideoId() == columnsid) {
				mDb.removeMedia(mVideoInfoList.get(i).getVideoPath());
				mVideoInfoList.remove(i);
				break;
			}
		}
	}

	public void setVideoType(long columnsid, Utils.VideoType type) {
		int len = getVideoListSize();
		for (int i = 0; i < len; i++) {
			VideoInfo v = mVideoInfoList.get(i);
			// No write happens when the type is unchanged.
			if ((v.getVideoId() == columnsid) && (type != v.getVideoType())) {
				mVideoInfoList.get(i).setVideoType(type);
				mDb.updateMedia(mVideoInfoList.get(i).getVideoPath(),
						MediaDatabase.mediaColumn.MEDIA_TYPE, type);
				break;
			}
		}
	}

	/**
	 * Cached state for one video; id and path are fixed, while type and position change through
	 * the setters.
	 */
	public static class VideoInfo {

		private final long mId;
		private final String mPath;
		private Utils.VideoType mVideoType;
		private long mPosition;

		public VideoInfo(String path, long id, long pos, Utils.VideoType type) {
			mId = id;
			mPath = path;
			mPosition = pos;
			mVideoType = type;
		}

		public long getVideoId() {
			return mId;
		}

		public String getVideoPath() {
			return mPath;
		}

		public long getVideoPosition() {
			return mPosition;
		}

		public Utils.VideoType getVideoType() {
			return mVideoType;
		}

		public void setVideoType(Utils.VideoType type) {
			mVideoType = type;
		}

		public void setVideoPosition(long pos) {
			mPosition = pos;
		}

	}

	private List<VideoInfo> createVideoList(Context ctx, MediaDatabase db) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		// Leaves out three MIME types, each passed as a selection argument for one placeholder.
		String SELECTION = MediaStore.Video.Media.MIME_TYPE + " != ?" + " and "
				+ MediaStore.Video.Media.MIME_TYPE + "!= ?" + " and "
				+ MediaStore.Video.Media.MIME_TYPE + "!= ?";
		String[] SELECTIONARGS = { "video/x-flv", "video/x-pn-realvideo",
				"video/mp2ts" };

		// Sorted by MediaDatabase.ORDER_COLUMN, the same text as this class's ORDER_COLUMN, so the
		// list runs newest first by datetaken.
		Cursor cursor = ctx.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.MIME_TYPE }, SELECTION,
				SELECTIONARGS, MediaDatabase.ORDER_COLUMN);
		if (cursor != null) {
			int len = cursor.getCount();
			HashSet<String> syspathset = new HashSet<String>();
			// add media from cursor to list
			for (int i = 0; i < len; i++) {
				// The cursor starts before the first row, so this moves it onto row i.
				cursor.moveToNext();

				long id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Video.Media._ID));
				String location = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				// A file with no database row starts at position -1 and FLAT; an existing row
				// supplies its stored position and type instead.
				long pos = -1;
				Utils.VideoType type = Utils.VideoType.FLAT;
				if (db.mediaItemExists(location)) {
					pos = db.getPosition(location);
					type = db.getVideoType(location);
				}

				VideoInfo v = new VideoInfo(location, id, pos, type);
				list.add(v);

				// add new info to the database if it does not exist
				if (!db.mediaItemExists(location)) {
					db.addMedia(v);
				}
				syspathset.add(location);
			}
			cursor.close();

			// clean database from deleted media files
			HashSet<String> pathset = db.getAllMediaLocations();
			Iterator<String> itr = pathset.iterator();
			while (itr.hasNext()) {
				String path = itr.next();
				if (!syspathset.contains(path))
					db.removeMedia(path);
			}

			return list;
		} else {
			return null;
		}

	}
}
