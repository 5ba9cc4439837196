package com.zaltatia.playerinterface;

/**
 * Control surface for a stereo video player. It joins ordinary playback calls with stereo
 * adjustments: depth, distortion correction and per-eye repositioning.
 */
public interface StereoPlayerControl {

    /** Start Playing video */
    void start();

    /** Pause the Video */
    void pause();

    /** @return the duration of the video */
    int getDuration();

    /** @return the Current Position of the video */
    int getCurrentPosition();

    /** Moves Video to a particular position
     * @param position is the new position to be played.
     * */
    void seekTo(int position);

    /** @return whether the video is playing or not */
    boolean isPlaying();

    /** @return whether the video is prepared to be played or not */
    boolean isPrepareing();

    /** @return the Percentage of the buffer loaded for the video */
    int getBufferPercentage();

    /** @param mode is the new state to be set.
     */
    void setVideoMode(Utils.VideoMode mode);


    /** Sets the play mode. */
    void setPlayMode(Utils.PlayMode which);

    /** @param value is the new 'depth' value to be set. */
    void setDepth(int value);

    /** Correct the distortion for the x,y value. */
    void correctionDistortion(float x, float y);

    /** Adjusts the video position from the given left and right points. */
    void rePoistionVR(float leftx, float lefty, float rightx, float righty, boolean isLastStep);

    /** setLocker to lock or unlock the input. */
    void setLocker( boolean islock);
}
