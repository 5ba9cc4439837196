/*
 * Defines the string keys used as parameter names in video QoS messages. Two enums give the wire
 * values for how the bitrate was switched and which window mode the player is in. As in the other
 * key classes, each enum constant keeps its string in a field and returns it through getValue.
 */
package com.garlavo.android.nltracking.qos.paramscomp;

@SuppressWarnings("JavaDoc")
public final class VideoKey {
    public static final String msgID = "msgID"; // The video message ID
    public static final String streamURL = "streamURL";
    public static final String streamType = "streamType";
    public static final String streamDescription = "streamDescription";
    public static final String player = "player";
    public static final String bitrate = "bitrate";
    public static final String bandwidth = "bandwidth";
    public static final String bufferTime = "bufferTime";
    public static final String playTime = "playTime";
    public static final String streamLength = "streamLength";
    public static final String startupTime = "startupTime";
    public static final String errorMsg = "errorMsg";
    public static final String errorCode = "errorCode";
    /**
     * This is the same string as EventKey.updateInterval, so both message kinds use one parameter
     * name.
     */
    public static final String updateInterval = "updateInterval";
    public static final String cdnName = "cdnName";
    public static final String viewID = "viewID";
    public static final String switchMethod = "switchMethod";
    public static final String audioChannel = "audioChannel"; // surround, stereo, mono
    public static final String ppId = "ppId";
    public static final String ppExtid = "ppExtid";
    public static final String ppType = "ppType";
    public static final String ppGt = "ppGt";
    public static final String ppGs = "ppGs";
    public static final String ppCam = "ppCam";
    public static final String ppTrailer = "ppTrailer";
    public static final String windowMode = "windowMode";
    public static final String dropFrameCount = "dropFrameCount";
    public static final String bytesLoaded = "bytesLoaded";
    public static final String bytesLoadedDelta = "bytesLoadedDelta";
    public static final String homeTeam = "homeTeam";
    public static final String awayTeam = "awayTeam";
    public static final String gameDate = "gameDate";


    /**
     * Switch method is sent as a numeric string: "0" for automatic adaptive switching and "1" for
     * manual.
     */
    public enum SwitchMethod {
        AUTO_ADAPTIVE("0"),
        MANUAL("1");

        /**
         * The field is package-private, so code in this package can read it directly as well as
         * through getValue.
         */
        String value;

        SwitchMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum WindowMode {
        NORMAL("normal"),
        FULLSCREEN("fullscreen"),
        MOSAIC("mosaic"),
        FULLMOSAIC("fullmosaic"),
        /**
         * PIP is sent in uppercase, while every other window mode value is lowercase.
         */
        PIP("PIP");

        String value;

        WindowMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

}
