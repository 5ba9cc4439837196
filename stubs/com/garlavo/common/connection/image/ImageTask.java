// Stand-in for the maker's SDK: com.garlavo.common.connection.image.ImageTask (one image to fetch and bind).
package com.garlavo.common.connection.image;

import android.view.View;
import android.widget.ProgressBar;

public class ImageTask {
    public enum Mode { ENABLED, DISABLED }

    public String uri;
    public ImageFetchingCallback callback;
    /** DISABLED: the image is neither read from nor put into the fetcher's memory cache. */
    public Mode memoryCacheMode = Mode.ENABLED;
    /** Kept for the API: this stand-in has no disc cache. */
    public Mode discCacheMode = Mode.ENABLED;
    /** Placeholder drawable resource shown while loading; 0 for none. */
    public int stubImage;

    final ImageTaskContext context;
    final View view;
    final ProgressBar progress;
    final int errorImage;

    private ImageTask(ImageTaskContext context, String uri, View view, ProgressBar progress, int errorImage) {
        this.context = context;
        this.uri = uri;
        this.view = view;
        this.progress = progress;
        this.errorImage = errorImage;
    }

    public static ImageTask obtain(ImageTaskContext context) {
        return new ImageTask(context, null, null, null, 0);
    }

    /** view may be null (callback only); an ImageView gets the bitmap as its image, another view as background. */
    public static ImageTask obtain(ImageTaskContext context, String uri, View view) {
        return new ImageTask(context, uri, view, null, 0);
    }

    /** progress is shown while loading; errorDrawableId is shown on failure. */
    public static ImageTask obtain(ImageTaskContext context, String uri, View view, ProgressBar progress, int errorDrawableId) {
        return new ImageTask(context, uri, view, progress, errorDrawableId);
    }
}
