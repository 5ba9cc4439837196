// Stand-in for the maker's media SDK: the player as its trackers see it.
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

public interface MediaControl {
    MediaRequest getMediaRequest();

    MediaConfigurator getConfigurator();

    boolean isLive();

    boolean isPlaying();

    boolean isFullScreen();

    long getCurrentPosition();

    int getDuration();

    long getBytesLoaded();

    int getDropFrameCount();

    String getMultiCDNBytesString();

    DataType.IdBitrate getCurrentBitrate();

    DataType.SeekRange getSeekRange();

    MediaError getLastError();

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullScreen);
    }
}
