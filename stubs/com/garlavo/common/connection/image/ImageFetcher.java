// Stand-in for the maker's SDK: com.garlavo.common.connection.image.ImageFetcher (download, memory-cache and bind images).
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Three fetchers, each with its own memory cache. A view shows the image of the last task bound to it. */
public class ImageFetcher {
    private static final ImageFetcher THEMED = new ImageFetcher(8), TEMPORARY = new ImageFetcher(4), PERSISTENT = new ImageFetcher(8);
    private static final Executor LOADERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageFetcher");
        t.setDaemon(true);
        return t;
    });
    /** The last task bound to each view. Main thread only. */
    private static final Map<View, ImageTask> BOUND = new WeakHashMap<>();

    private final LruCache<String, Bitmap> mCache;

    private ImageFetcher(int megabytes) {
        mCache = new LruCache<String, Bitmap>(megabytes << 20) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** For app images and logos. */
    public static ImageFetcher getThemedFetcher() {
        return THEMED;
    }

    /** For short-lived images (splash ad, channel logos). */
    public static ImageFetcher getTemporaryFetcher() {
        return TEMPORARY;
    }

    /** For ad and player images. */
    public static ImageFetcher getPersistentFetcher() {
        return PERSISTENT;
    }

    /** Main thread. Fetches task.uri, binds it to the task's view and reports to task.callback. */
    public void execute(final ImageTask task) {
        if (task == null || task.context == null || task.context.destroyed) return;
        if (task.view != null) BOUND.put(task.view, task);
        if (task.callback != null) task.callback.onFetchingStarted(task);
        final boolean useCache = task.memoryCacheMode != ImageTask.Mode.DISABLED && task.uri != null;
        Bitmap cached = useCache ? mCache.get(task.uri) : null;
        if (cached != null) {
            finish(task, cached, 0);
            return;
        }
        if (task.stubImage != 0 && task.view != null) setImage(task.view, task.stubImage);
        if (task.progress != null) task.progress.setVisibility(View.VISIBLE);
        final Handler main = new Handler(Looper.getMainLooper());
        LOADERS.execute(() -> {
            Bitmap bitmap = null;
            int code = -1;
            try {
                URLConnection c = new URL(task.uri).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
                    code = ((HttpURLConnection) c).getResponseCode();
                } else {
                    try (InputStream in = c.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    code = bitmap == null ? -2 : 0;
                }
            } catch (Exception e) {
                android.util.Log.w("ImageFetcher", task.uri + ": " + e);
            }
            final Bitmap b = bitmap;
            final int error = code;
            main.post(() -> {
                if (b != null && useCache) mCache.put(task.uri, b);
                task.context.post(() -> finish(task, b, error));
            });
        });
    }

    private static void finish(ImageTask task, Bitmap bitmap, int error) {
        View view = task.view;
        if (task.context.destroyed || view != null && BOUND.get(view) != task) {
            if (task.callback != null) task.callback.onFetchingCanceled(task);
            return;
        }
        if (view != null) BOUND.remove(view);
        if (task.progress != null) task.progress.setVisibility(View.GONE);
        if (bitmap != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else if (view != null) {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
            }
            if (task.callback != null) task.callback.onFetchingCompleted(task, bitmap);
        } else {
            if (task.errorImage != 0 && view != null) setImage(view, task.errorImage);
            if (task.callback != null) task.callback.onFetchingFailed(task, error);
        }
    }

    private static void setImage(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
