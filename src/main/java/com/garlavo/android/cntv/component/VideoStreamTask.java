/*
 * Resolves a playable video URL for a details item and reports it through Callback. News videos
 * take two steps: the info parsed from their tar URL, then, if it has a center id, the HLS URL
 * parsed from the newsVideoInfoUrl endpoint. Other items build the videoUrl config from program
 * id, device name and hash and fetch through AccountHelper.getVideo. That fetch is retried once
 * with force when the code is the no-access player-token code. Each result becomes a VideoResult:
 * a code means failure with a MediaHelper message, an empty path means CODE_PATH_EMPTY, and
 * anything else is success.
 */
package com.garlavo.android.cntv.component;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.bean.video.Video;
import com.garlavo.android.cntv.bean.video.VideoHLS;
import com.garlavo.android.cntv.bean.video.VideoInfo;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.MediaHelper;
import com.garlavo.android.cntv.util.VideoUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Locale;

public class VideoStreamTask extends Task<VideoStreamTask.VideoResult> {
    public interface Callback {
        void onTaskSuccess(String videoUrl);

        void onTaskFailed(String code, String errorMsg);
    }

    /**
     * Codes passed to onTaskFailed for a missing path and for task errors, kept apart from server
     * codes, which VideoResult trims and lowercases.
     */
    private static final String CODE_PATH_EMPTY = "can not find url";
    private static final String CODE_TASK_ERROR = "task_error";

    private Context mContext;
    private boolean mForce;
    private IDetails mDetails;

    private Callback mCallback;

    public VideoStreamTask(Context context, TaskContext taskContext, IDetails details, boolean force, Callback callback) {
        super(taskContext);
        // Keeps the application context, so the task holds no reference to the calling activity.
        mContext = context.getApplicationContext();
        mDetails = details;
        mCallback = callback;
        mForce = force;
    }

    @Override
    protected boolean onPreExecute(boolean refreshing) {
        return true;
    }

    @Override
    protected VideoResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
        // Null details give a null result; news videos go to the HLS lookup and every other item
        // to the account-based lookup with mForce.
        return mDetails == null ? null : (mDetails instanceof NewsVideos.NewsVideo ? getHlsUrl(mDetails) : getVideoUrl(mContext, mDetails, mForce));
    }

    @Override
    protected void onError(TaskError error, boolean refreshing) {
        if (mCallback != null) {
            // A null error is reported like a not-found error; every other error gets the network
            // message.
            if (error == TaskError.DATA_NOT_FOUND || error == null) {
                mCallback.onTaskFailed(CODE_TASK_ERROR, mContext.getString(R.string.VIDEO_ERR_NOT_FOUND));
            } else {
                mCallback.onTaskFailed(CODE_TASK_ERROR, mContext.getString(R.string.VIDEO_ERR_NETWORK));
            }
        }
    }

    @Override
    protected void onPostExecute(VideoResult result, boolean refreshing) {
        if (mCallback != null) {

            String code = result.code;
            String message = result.message;
            String path = result.path;
            // For example, a result with no code and path "" reports CODE_PATH_EMPTY, while one
            // with code "expired" reports that code with MediaHelper's text for it.
            if (TextUtils.isEmpty(code)) {
                if (TextUtils.isEmpty(path)) {
                    mCallback.onTaskFailed(CODE_PATH_EMPTY, mContext.getString(R.string.VIDEO_MISSING));
                } else {
                    mCallback.onTaskSuccess(path);
                }
            } else {
                mCallback.onTaskFailed(code, MediaHelper.getMessage(mContext, code, message));
            }
        }
    }

    /**
     * Returns null when the parsed info has no center id. Parse and connection exceptions pass up
     * to the task, unlike in getVideoUrl.
     */
    private static VideoResult getHlsUrl(IDetails details) throws ConnectionException, ParserException, NotFoundException {
        NewsVideos.NewsVideo video = (NewsVideos.NewsVideo) details;
        VideoInfo info = CommonParser.parse(video.getTarUrl(), new VideoInfo());
        VideoResult result = null;
        if (!TextUtils.isEmpty(info.getCenterId())) {
            // The request URL comes from the newsVideoInfoUrl config entry, with pid set to the
            // center id.
            String url = ConfigManager.getValue("newsVideoInfoUrl", null, new String[][]{{"pid", info.getCenterId()}});
            result = new VideoResult(CommonParser.parse(url, new VideoHLS()).getHls_url());
        }
        return result;
    }

    /**
     * Parse, connection and not-found exceptions are caught and printed here, so the result then
     * holds a null video. Every field stays null, and onPostExecute reports CODE_PATH_EMPTY.
     */
    private static VideoResult getVideoUrl(Context context, IDetails details, boolean force) {
        String mVideoUrl = ConfigManager.getValue("videoUrl", null,
                new String[] {"id", details.getProgramId()},
                new String[] {"deviceName", VideoUtil.getDeviceName()},
                new String[] {"hash", VideoUtil.getPivotHash()});
        Video video = null;

        try {
            video = AccountHelper.getVideo(context, mVideoUrl, details, force);
            // A no-access token code triggers one retry with force set to true; the second result
            // is used as is, even if it fails again.
            if (video != null && MediaHelper.isNoAccessPlayerToken(video.getCode())) {
                video = AccountHelper.getVideo(context, mVideoUrl, details, true);
            }
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }

        return new VideoResult(video);
    }

    static class VideoResult {
        String code = null;
        String message = null;
        String path = null;

        public VideoResult(Video video) {
            if (video != null) {
                code = video.getCode();
                path = video.getPath();
                message = video.getMessage();
                if (!TextUtils.isEmpty(code)) {
                    // Codes are trimmed and lowercased with the default locale, so " Expired "
                    // becomes "expired" before MediaHelper looks it up.
                    code = code.trim().toLowerCase(Locale.getDefault());
                }
            }
        }

        /**
         * Sets only the path, leaving code and message null, so a non-empty URL is reported as
         * success.
         */
        public VideoResult(String url) {
            path = url;
        }

    }
}
