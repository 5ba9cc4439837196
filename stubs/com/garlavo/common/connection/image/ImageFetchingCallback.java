// Stand-in for the maker's SDK: com.garlavo.common.connection.image.ImageFetchingCallback.
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

public interface ImageFetchingCallback {
    void onFetchingStarted(ImageTask task);

    void onFetchingFailed(ImageTask task, int errorCode);

    void onFetchingCompleted(ImageTask task, Bitmap bitmap);

    void onFetchingCanceled(ImageTask task);
}
