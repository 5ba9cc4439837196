/*
 * Manages a splash advertisement image: parseConfig reads a URL prefix and validity period from an
 * XML element, getDlImage either accepts a previously saved image or downloads a new one, and
 * showAdImage decodes the saved file into the splash ImageView, scaled to the view's size. A saved
 * image counts only if the prefix and both period strings stored in SharedPreferences match the
 * current config, that period covers the present moment, and the file exists. saveAdImage writes a
 * downloaded image as PNG and records the config beside it. parseConfig must run before
 * getDlImage, since with no prefix neither branch can succeed.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.util.DOMUtil;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DLAdvertisement {

    /**
     * Keys under which saveAdImage stores the config that produced the saved file, read back by
     * isLocalAdValid.
     */
    private static final String PREP_KEY_URL_PREFIX = "urlPrefix";
    private static final String PREP_KEY_PEROID_BEGIN = "validityPeriodBegin";
    private static final String PREP_KEY_PEROID_END = "validityPeriodEnd";

    private Activity mContext;
    private ImageView mDlImage;
    private String mSavePath;
    /**
     * Chosen once in the constructor, so a later rotation does not change which file is saved,
     * downloaded or shown.
     */
    private String adFileName;

    private String mAdUrlPrefix;
    private String mAdValidityPeriodBegin;
    private String mAdValidityPeriodEnd;

    /**
     * Set by getDlImage and the download callbacks; stays INITIALIZED when neither a saved nor a
     * new ad is usable, or when a download is canceled.
     */
    private FetchResult mFetchAdResult = FetchResult.INITIALIZED;

    public DLAdvertisement(Activity context, String savePath) {
        mContext = context;
        mSavePath = savePath;
        adFileName = getAdFileName();
        // Null when the activity's layout has no such view, in which case both show methods do
        // nothing.
        mDlImage = (ImageView) mContext.findViewById(R.id.main_splash_dl_ad_image);
    }

    private void showDefaultAdImageAsync() {
        if (mDlImage != null)
            mDlImage.post(new Runnable() {

                @Override
                public void run() {
                    showDefaultAdImage();
                }
            });
    }

    private void showDefaultAdImage() {
        if (mDlImage != null) {
            int width = mDlImage.getWidth();
            int height = mDlImage.getHeight();
            Bitmap adImage = decodeSampledBitmapFromResource(width, height);
            if (adImage != null)
                mDlImage.setImageBitmap(adImage);
        }
    }

    public void showAdImage() {
        if (mDlImage != null) {
            int width = mDlImage.getWidth();
            int height = mDlImage.getHeight();
            Bitmap adImage = decodeSampledBitmapFromFile(width, height);
            if (adImage != null)
                mDlImage.setImageBitmap(adImage);
        }
    }

    /**
     * Two passes: the first only reads the image bounds into options, the second decodes pixels
     * using the sample size computed from them.
     */
    private Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), getDefaultAdResourcesId(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(mContext.getResources(), getDefaultAdResourcesId(),
                options);
    }

    private Bitmap decodeSampledBitmapFromFile(int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getSaveAdPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(getSaveAdPath(), options);
    }

    /**
     * Uses the smaller of the two ratios so both sides stay at least as large as requested.
     * Example: a 1920x1080 image for a 600x400 view gives 3.2 and 2.7, floor 2, decoded at
     * 960x540. If one side already fits, e.g. 800x300 for 600x400, the ratio 0.75 floors to 0,
     * which the decoder treats as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            float hRatio = (float) height / reqHeight;
            float wRatio = (float) width / reqWidth;
            float ratio = hRatio < wRatio ? hRatio : wRatio;
            inSampleSize = (int) Math.floor(ratio);
        }
        return inSampleSize;
    }

    private String getSaveAdPath() {
        // Path is the save directory, then a slash, then the package name and the file name joined
        // by an underscore.
        return String.format("%s/%s_%s", mSavePath, mContext.getPackageName(), adFileName);
    }

    private int getDefaultAdResourcesId() {
        return !DeviceUtil.useLandImage(mContext) ? R.drawable.splash_cctv_logo
                : R.drawable.splash_cctv_logo;
    }

    private String getAdFileName() {
        // The pad image is used only on a non-phone device that is in landscape at construction;
        // every other case uses the phone image.
        String adFileName = !DeviceUtil.isPhone(mContext)
                && (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "big_ad_pad.png"
                : "big_ad_phone.png";
        return adFileName;
    }

    /**
     * The stored prefix and period are updated only after compress reports success, so a failed
     * write never marks the file as matching the current config. A null bitmap or an unopenable
     * path is caught and only printed.
     */
    public void saveAdImage(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getSaveAdPath());
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                return;
            // save locally
            setSharedPreference(PREP_KEY_URL_PREFIX, mAdUrlPrefix);
            setSharedPreference(PREP_KEY_PEROID_BEGIN, mAdValidityPeriodBegin);
            setSharedPreference(PREP_KEY_PEROID_END, mAdValidityPeriodEnd);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Each check must pass in turn: the stored prefix, begin and end must be non-empty and equal,
     * ignoring case, to the values from parseConfig, the stored period must include now, and the
     * file must exist.
     */
    private boolean isLocalAdValid() {
        boolean valid = false;
        String oldUrlPrefix = getSharedPreference(PREP_KEY_URL_PREFIX);
        if (!TextUtils.isEmpty(oldUrlPrefix) && oldUrlPrefix.equalsIgnoreCase(mAdUrlPrefix)) {
            String oldPeroidBegin = getSharedPreference(PREP_KEY_PEROID_BEGIN);
            if (!TextUtils.isEmpty(oldPeroidBegin)
                    && oldPeroidBegin.equalsIgnoreCase(mAdValidityPeriodBegin)) {
                String oldPeroidEnd = getSharedPreference(PREP_KEY_PEROID_END);
                if (!TextUtils.isEmpty(oldPeroidEnd)
                        && oldPeroidEnd.equalsIgnoreCase(mAdValidityPeriodEnd)
                        && isAdPeroidValid(oldPeroidBegin, oldPeroidEnd)) {
                    String saveAdPath = getSaveAdPath();
                    File file = new File(saveAdPath);
                    if (file.isFile() && file.exists())
                        valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * A new ad is fetchable only with a non-empty prefix and a current validity period; it does
     * not look at what is already saved.
     */
    private boolean isNewAdAvailable() {
        return !TextUtils.isEmpty(mAdUrlPrefix)
                && isAdPeroidValid(mAdValidityPeriodBegin, mAdValidityPeriodEnd);
    }

    /**
     * Both bounds are exclusive, and an unparseable or empty bound makes the period invalid.
     */
    private boolean isAdPeroidValid(String peroidBegin, String peroidEnd) {
        boolean valid = false;
        Date begin = parsePeroidDate(peroidBegin);
        Date end = parsePeroidDate(peroidEnd);
        if (begin != null && end != null) {
            Date now = new Date();
            if (now.after(begin) && now.before(end))
                valid = true;
        }
        return valid;
    }

    private Date parsePeroidDate(String dt) {
        Date aDate = null;
        if (!TextUtils.isEmpty(dt)) {
            // Expects a date, a literal T, a time with milliseconds, then a time zone in the form
            // SimpleDateFormat's z parses; on a parse error the trace is printed and null is
            // returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.CHINESE);
            try {
                aDate = sdf.parse(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return aDate;
    }

    private String createAdUrl() {
        // Empty when no prefix is set, which getDlImage checks before starting a download.
        return TextUtils.isEmpty(mAdUrlPrefix) ? "" : mAdUrlPrefix + "/" + adFileName;
    }

    /**
     * Reads launchAdImage/urlPrefix and launchAdImage/validityPeriod/begin and end; a missing node
     * leaves the matching fields unchanged.
     */
    public void parseConfig(Element root) {
        Node launchAdImageNode = DOMUtil.getChildNode(root, "launchAdImage");
        if (launchAdImageNode != null) {
            mAdUrlPrefix = DOMUtil.getChildValue(launchAdImageNode, "urlPrefix");
            Node validityPeriodNode = DOMUtil.getChildNode(launchAdImageNode, "validityPeriod");
            if (validityPeriodNode != null) {
                mAdValidityPeriodBegin = DOMUtil.getChildValue(validityPeriodNode, "begin");
                mAdValidityPeriodEnd = DOMUtil.getChildValue(validityPeriodNode, "end");
            }
        }
    }

    private String getSharedPreference(String key) {
        SharedPreferences settings = mContext.getSharedPreferences("DLAdvertisement",
                Context.MODE_PRIVATE);
        // A missing key returns an empty string, which every check in isLocalAdValid treats as not
        // matching.
        return settings.getString(key, "");
    }

    private void setSharedPreference(String key, String value) {
        SharedPreferences settings = mContext.getSharedPreferences("DLAdvertisement",
                Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        settings.edit().putString(key, value).apply();
    }

    public boolean fetchingSuccess() {
        return mFetchAdResult == FetchResult.SUCCESS;
    }

    public boolean fetchingFailed() {
        return mFetchAdResult == FetchResult.FAILED;
    }

    private enum FetchResult {
        INITIALIZED, FAILED, SUCCESS
    }

    /**
     * Three outcomes: a valid saved ad reports success and calls back at once; otherwise a current
     * config starts an asynchronous download; otherwise nothing happens, the state stays as it was
     * and the callback is never called.
     */
    public void getDlImage(ImageTaskContext mImageTaskContext,
            final AdImageFetchingCallback adImageFetchingCallback) {
        if (isLocalAdValid()) {
            mFetchAdResult = FetchResult.SUCCESS;
            if (adImageFetchingCallback != null)
                adImageFetchingCallback.onFetchingReturn();
            // nothing to do, use pre-saved ad
        } else if (isNewAdAvailable()) {
            // load and save img
            String dlUrl = createAdUrl();
            if (!TextUtils.isEmpty(dlUrl)) {
                ImageFetchingCallback callback = new ImageFetchingCallback() {

                    @Override
                    public void onFetchingStarted(ImageTask task) {
                    }

                    @Override
                    public void onFetchingFailed(ImageTask task, int statusCode) {
                        // A failed download leaves any previously saved file and stored config in
                        // place.
                        mFetchAdResult = FetchResult.FAILED;
                        if (adImageFetchingCallback != null)
                            adImageFetchingCallback.onFetchingReturn();
                    }

                    @Override
                    public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
                        // The state is set and the image is saved before the caller is notified,
                        // so the callback runs after the file has been written.
                        mFetchAdResult = FetchResult.SUCCESS;
                        saveAdImage(bitmap);
                        if (adImageFetchingCallback != null)
                            adImageFetchingCallback.onFetchingReturn();
                    }

                    @Override
                    public void onFetchingCanceled(ImageTask task) {
                    }

                };
                ImageTask imageTask = ImageTask.obtain(mImageTaskContext, dlUrl, null);
                imageTask.callback = callback;
                // Both caches are off, so every download goes to the network and the saved file is
                // the only persistent copy.
                imageTask.discCacheMode = ImageTask.Mode.DISABLED;
                imageTask.memoryCacheMode = ImageTask.Mode.DISABLED;
                ImageFetcher.getTemporaryFetcher().execute(imageTask);
            }
        }
    }

    /**
     * Called once when a saved ad is accepted or a download completes or fails; never on cancel or
     * when no ad is configured.
     */
    public interface AdImageFetchingCallback {

        public void onFetchingReturn();
    }
}
