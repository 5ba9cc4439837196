/*
 * Manages a splash-screen ad image: it first shows a bundled default image, then uses a downloaded
 * ad when a config gives its URL prefix and validity period. Callers construct it, call
 * parseConfig, then getDlImage, which either reuses the saved file or starts a download and then
 * invokes the callback. After that they check fetchingSuccess or fetchingFailed and call
 * showAdImage to decode the saved file. The prefix and period of the last saved image are kept in
 * SharedPreferences so a later run can tell whether the file on disk still matches the config.
 */
package com.garlavo.android.cntv.assist;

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
    private static final String PREP_KEY_URL_PREFIX = "urlPrefix";
    private static final String PREP_KEY_PEROID_END = "validityPeriodEnd";
    private static final String PREP_KEY_PEROID_BEGIN = "validityPeriodBegin";

    /**
     * Stays INITIALIZED when getDlImage finds neither a usable saved ad nor a valid new one, or
     * when a download is canceled. In those cases the callback is not invoked.
     */
    private enum  FetchResult{
        INITIALIZED,
        FAILED,
        SUCCESS,
    }

    private FetchResult mFetchAdResult = FetchResult.INITIALIZED;
    private Activity mContext;
    private String mSavePath;
    private ImageView mDlImage;
    private String mAdUrlPrefix;
    /**
     * Chosen once in the constructor, so it reflects the device and orientation at construction
     * time. It forms both the saved file's name and the download URL's last segment.
     */
    private String adFileName;
    private String mAdValidityPeriodBegin;
    private String mAdValidityPeriodEnd;

    public DLAdvertisement(Activity context, String saveAdImagePath) {
        mContext = context;
        mSavePath = saveAdImagePath;
        adFileName = getAdFileName();
        mDlImage = (ImageView) mContext.findViewById(R.id.main_splash_dl_ad_image);
        // Posting defers reading the view's size to a later pass of its message queue instead of
        // the constructor, where a view not yet laid out reports 0.
        showDefaultAdImageAsync();
    }

    private void showDefaultAdImageAsync(){
        if(mDlImage != null){
            mDlImage.post(new Runnable() {
                @Override
                public void run() {
                    showDefaultAdImage();
                }
            });
        }
    }

    private void showDefaultAdImage(){
        if(mDlImage != null){
            int reqWidth = mDlImage.getWidth();
            int reqHeight = mDlImage.getHeight();
            Bitmap bitmap = decodeSampledBitmapFromResource(reqWidth, reqHeight);
            if (bitmap != null) {
                mDlImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Decodes the saved ad file at the view's size. If the file is missing or unreadable,
     * decodeFile yields null and the current image stays.
     */
    public void showAdImage(){
        if(mDlImage != null){
            int reqWidth = mDlImage.getWidth();
            int reqHeight = mDlImage.getHeight();
            Bitmap bitmap = decodeSampledBitmapFromFile(reqWidth, reqHeight);
            if (bitmap != null) {
                mDlImage.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, which choose the sample size before
        // the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), getDefaultAdResouceId(), options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(mContext.getResources(), getDefaultAdResouceId(), options);
    }

    private Bitmap decodeSampledBitmapFromFile(int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getSaveAdPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(getSaveAdPath(), options);
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final float heightRatio = (float) height / (float) reqHeight;
            final float widthRatio = (float) width / (float) reqWidth;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = (int)Math.floor(heightRatio < widthRatio ? heightRatio : widthRatio);
        }

        // Example: a 1080x1920 bitmap for a 540x800 view gives a width ratio of 2.0 and a height
        // ratio of 2.4. The smaller one floors to 2, so the bitmap decodes at half size. A bitmap
        // no larger than the view in either dimension keeps 1.
        return inSampleSize;
    }

    private String getSaveAdPath(){
        // Produces "<savePath>/<packageName>_<adFileName>", the path that both saving and decoding
        // use.
        return String.format("%s/%s_%s", mSavePath, mContext.getPackageName(), adFileName);
    }

    private int getDefaultAdResouceId(){
        final int resouceId;
        if(DeviceUtil.useLandImage(mContext)){
            resouceId = R.drawable.splash_default_ad_land;
        }else{
            resouceId = R.drawable.splash_default_ad_port;
        }
        return resouceId;
    }

    private String getAdFileName(){
        final String fileName;
        // The phone file is used on a phone or in any orientation other than landscape. Only a
        // non-phone device in landscape uses the pad file.
        if(DeviceUtil.isPhone(mContext)
                || mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
            fileName = "big_ad_phone.png";
        }else {
            fileName = "big_ad_pad.png";
        }
        return fileName;
    }

    public void saveAdImage(Bitmap bitmap){
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getSaveAdPath());
            // Metadata is stored only after compression succeeds. On a false return, finally still
            // closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                return;
            setSharedPreference(PREP_KEY_URL_PREFIX, mAdUrlPrefix);
            setSharedPreference(PREP_KEY_PEROID_BEGIN, mAdValidityPeriodBegin);
            setSharedPreference(PREP_KEY_PEROID_END, mAdValidityPeriodEnd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every stored value must be non-empty and match the value from the latest parseConfig,
     * ignoring case. The stored period must also contain the current time, and the saved file must
     * exist.
     */
    private boolean isLocalAdValid(){
        boolean ret = false;
        String oldUrlPrefix = getSharedPreference(PREP_KEY_URL_PREFIX);
        if(!TextUtils.isEmpty(oldUrlPrefix)
                && oldUrlPrefix.equalsIgnoreCase(mAdUrlPrefix)){
            String oldPeroidBegin = getSharedPreference(PREP_KEY_PEROID_BEGIN);
            if(!TextUtils.isEmpty(oldPeroidBegin)
                    && oldPeroidBegin.equalsIgnoreCase(mAdValidityPeriodBegin)){
                String oldPeroidEnd = getSharedPreference(PREP_KEY_PEROID_END);
                if(!TextUtils.isEmpty(oldPeroidEnd)
                        && oldPeroidEnd.equalsIgnoreCase(mAdValidityPeriodEnd)){
                    if(isAdPeroidValid(oldPeroidBegin, oldPeroidEnd)){
                        String saveAdPath = getSaveAdPath();
                        File f = new File(saveAdPath);
                        if (f.isFile() && f.exists()) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private boolean isNewAdAvailable(){
        boolean ret = false;
        if(!TextUtils.isEmpty(mAdUrlPrefix)){
            ret = isAdPeroidValid(mAdValidityPeriodBegin, mAdValidityPeriodEnd);
        }
        return ret;
    }

    /**
     * Both bounds are exclusive, so a time exactly at begin or end is invalid. An empty or
     * unparsable bound also gives false.
     */
    private boolean isAdPeroidValid(String peroidBegin, String peroidEnd){
        boolean ret = false;
        Date dateBegin = parsePeroidDate(peroidBegin);
        Date dateEnd = parsePeroidDate(peroidEnd);
        if(dateBegin != null && dateEnd != null){
            Date now = new Date();
            if(now.after(dateBegin) && now.before(dateEnd)){
                ret = true;
            }
        }
        return ret;
    }

    private Date parsePeroidDate(String dt){
        Date aDate = null;
        if(!TextUtils.isEmpty(dt)){
            // The pattern expects date, 'T', time with milliseconds, then a time-zone name. A
            // string that does not match logs the exception and yields null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.CHINESE);
            try {
                aDate = sdf.parse(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return aDate;
    }

    private String createAdUrl(){
        final String newAdUrl;
        if(TextUtils.isEmpty(mAdUrlPrefix)){
            newAdUrl = "";
        }else{
            // Example: prefix P gives "P/big_ad_phone.png" or "P/big_ad_pad.png", depending on the
            // name chosen at construction.
            newAdUrl = mAdUrlPrefix + "/" + adFileName;
        }

        return newAdUrl;
    }

    /**
     * Without a launchAdImage node, the prefix and period keep their earlier values. Without a
     * validityPeriod node, only the prefix is updated.
     */
    public void parseConfig(Element root){
        Node launchAdImageNode = DOMUtil.getChildNode(root, "launchAdImage");
        if(launchAdImageNode != null){
            mAdUrlPrefix = DOMUtil.getChildValue(launchAdImageNode, "urlPrefix");
            Node validityPeriodNode = DOMUtil.getChildNode(launchAdImageNode, "validityPeriod");
            if(validityPeriodNode != null){
                mAdValidityPeriodBegin = DOMUtil.getChildValue(validityPeriodNode, "begin");
                mAdValidityPeriodEnd = DOMUtil.getChildValue(validityPeriodNode, "end");
            }
        }
    }

    private String getSharedPreference(String name){
        // The file is named after this class.
        SharedPreferences settings = mContext.getSharedPreferences(DLAdvertisement.class.getSimpleName(), Context.MODE_PRIVATE);
        return settings.getString(name, "");
    }

    private void setSharedPreference(String name, String value){
        SharedPreferences settings = mContext.getSharedPreferences(DLAdvertisement.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        // commit writes synchronously, and saveAdImage makes three such writes, one per key.
        editor.commit();
    }

    public boolean fetchingSuccess(){
        return mFetchAdResult == FetchResult.SUCCESS;
    }

    public boolean fetchingFailed(){
        return mFetchAdResult == FetchResult.FAILED;
    }

    /**
     * A matching saved ad sets SUCCESS and calls back at once. Otherwise a download starts only
     * when the configured prefix is non-empty and its period covers now. The callback then runs
     * from the fetcher's callbacks.
     */
    public void getDlImage(ImageTaskContext mImageTaskContext, final AdImageFetchingCallback adImageFetchingCallback){
        if(isLocalAdValid()){
            mFetchAdResult = FetchResult.SUCCESS;
            if(adImageFetchingCallback != null)
                adImageFetchingCallback.onFetchingReturn();
        }else{
            if(isNewAdAvailable()){
                String dlUrl = createAdUrl();
                if(!TextUtils.isEmpty(dlUrl)){
                    ImageFetchingCallback mImageFetchingCallback = new ImageFetchingCallback() {
                        @Override
                        public void onFetchingStarted(ImageTask task) {

                        }

                        @Override
                        public void onFetchingFailed(ImageTask task, int cause) {
                            // The previously saved file and preferences are left as they were.
                            mFetchAdResult = FetchResult.FAILED;
                            if(adImageFetchingCallback != null)
                                adImageFetchingCallback.onFetchingReturn();
                        }

                        @Override
                        public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
                            mFetchAdResult = FetchResult.SUCCESS;
                            // The state is set to SUCCESS before saving, so it reports success
                            // even if writing the file then fails.
                            saveAdImage(bitmap);
                            if(adImageFetchingCallback != null)
                                adImageFetchingCallback.onFetchingReturn();
                        }

                        @Override
                        public void onFetchingCanceled(ImageTask task) {

                        }
                    };
                    final ImageTask imageTask = ImageTask.obtain(mImageTaskContext, dlUrl, null);
                    imageTask.callback = mImageFetchingCallback;
                    // Caching is turned off for this task. The file written by saveAdImage and the
                    // stored metadata are what isLocalAdValid checks on later runs.
                    imageTask.discCacheMode = ImageTask.Mode.DISABLED;
                    imageTask.memoryCacheMode = ImageTask.Mode.DISABLED;
                    ImageFetcher.getTemporaryFetcher().execute(imageTask);
                }
            }

        }
    }

    public interface AdImageFetchingCallback{
        void onFetchingReturn();
    }
}
