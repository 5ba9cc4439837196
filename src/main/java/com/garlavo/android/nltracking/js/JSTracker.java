/*
 * Validates tracking data against a per-event template held by a script module, has the module
 * assemble the final parameters, and passes them to onTrack. A caller supplies an EventType whose
 * getValue string names the template. track calls assemble, which reads the module's templates
 * field and checks the data's keys and size under the shared static check flags. It then calls the
 * module's assemble function. A null result stops the event with an error log. The nested
 * EventType interfaces and enums supply template names, and the remaining interfaces hold media
 * label strings.
 */
package com.garlavo.android.nltracking.js;

import java.util.Iterator;

public class JSTracker {

    /**
     * Bit flag: every template entry must be present as a key in the data.
     */
    public static final int CHECK_PARAMS_KEY = 0b1;

    /**
     * Bit flag: the data must have exactly as many entries as the template.
     */
    public static final int CHECK_PARAMS_COUNT = 0b10;

    /**
     * Flags shared by every tracker in the process; both checks are on by default (1 | 2 = 3). It
     * is volatile, so a change made by setCheckFlags is seen by other threads on their next
     * assemble call.
     */
    private static volatile int sCheck = CHECK_PARAMS_KEY | CHECK_PARAMS_COUNT;

    private final JSModule mModule;

    public JSTracker(JSModule module) {
        this.mModule = module;
    }

    /**
     * Replaces the whole flag set rather than adding to it: passing CHECK_PARAMS_KEY alone turns
     * the count check off, and 0 turns both checks off.
     */
    public static void setCheckFlags(int flags) {
        sCheck = flags;
    }

    public JSModule getModule() {
        return mModule;
    }

    /**
     * Final so that every event passes through assemble; subclasses change delivery in onTrack
     * instead. The template name is the string from type.getValue().
     */
    public final void track(EventType type, JSObject data) throws IllegalArgumentException {
        JSObject params = assemble(type.getValue(), data);
        if (params != null) {
            onTrack(type, params);
        } else {
            NLTrackLogger.e(NLTrackLogger.Prefix.JS_TRACK_LOG, "JSTracker track(...) return data is null!");
        }
    }

    /**
     * Called only with non-null assembled data; the default just logs it at info level, and
     * subclasses can override it to deliver the data another way.
     */
    protected void onTrack(EventType type, JSObject data) {
        NLTrackLogger.i(NLTrackLogger.Prefix.JS_TRACK_LOG, JSWrapper.toString(data));
    }

    /**
     * Checks the data against the module's template for the type, then assembles it in the script.
     *
     * @return assemble result, or null if the template is missing or the check fails.
     */
    protected JSObject assemble(String type, JSObject data) throws IllegalArgumentException {
        // Read once into a local, so one call uses a single consistent flag set even if
        // setCheckFlags runs at the same time.
        int check = sCheck;
        // The module's templates field is cast to a JSObject keyed by template name, and each
        // value is read as a JSArray of required parameter names.
        JSObject templates = (JSObject) mModule.filed("templates");
        JSArray template = (JSArray) templates.get(type);
        if (template != null) {
            int index = 0;
            // index counts template entries whether or not the key check is on, so the count check
            // still works with CHECK_PARAMS_KEY cleared.
            for (Object value : template.values()) {
                index++;
                // Returns at the first missing name. For example, template [a, b] with data {a}
                // fails on b.
                if (!data.containsKey(value) && (check & CHECK_PARAMS_KEY) != 0) {
                    NLTrackLogger.e(NLTrackLogger.Prefix.JS_TRACK_LOG, "No such param: " + value);
                    return null;
                }
            }
            // Catches extra keys. Template [a, b] with data {a, b, c} passes the key loop, but 2
            // differs from 3, so null is returned. With only this flag set, data {a, c} would pass
            // because the sizes match.
            if ((check & CHECK_PARAMS_COUNT) != 0 && index != data.size()) {
                NLTrackLogger.e(NLTrackLogger.Prefix.JS_TRACK_LOG, "Illegal params size." );
                return null;
            }
            // The module's assemble function receives the template name and the data, and its
            // result is cast to JSObject.
            return (JSObject) mModule.function("assemble", type, data);
        } else {
            NLTrackLogger.e(NLTrackLogger.Prefix.JS_TRACK_LOG, "JSTracker assemble(...) template is null!");
            return null;
        }
    }


    /**
     * Marker hierarchy for events: each sub-interface groups one kind of event, and each enum
     * constant below carries the template name that getValue returns and assemble looks up.
     */
    public static interface EventType {

        public abstract String getValue();

        /**
         * Empty sub-interfaces let code accept one kind of event by static type, and let other
         * enums add more names of that kind.
         */
        public static interface Media extends EventType{}
        public static interface MediaLive extends EventType{}

        public static interface MediaVod extends EventType{}
        public static interface Event extends EventType {}

        public static interface View extends EventType{}

        public static interface PageStart extends EventType {}
        public static interface PageStop extends EventType {}

        public static interface Error extends EventType {}

        public static interface Success extends EventType {}
        public static interface PurchaseSelection extends EventType {}
        public static interface PurchaseConfirmation extends EventType{}

        /**
         * Each default enum stores its name string in a field set by its constructor. The string
         * must match a key in the module's templates, or assemble returns null.
         */
        public static enum ErrorDefault implements Error{
            ERROR("error_event");
            private String value;
            ErrorDefault(String value){
                this.value = value;
            }
            public String getValue(){
                return value;
            }
        }

        public static enum PageStartDefault implements PageStart{
            PAGE_START("page_start");
            private String value;
            PageStartDefault(String value){
                this.value = value;
            }
            public String getValue(){
                return value;
            }
        }

        public static enum PageStopDefault implements PageStop{
            PAGE_STOP("page_stop");
            private String value;
            PageStopDefault(String value){
                this.value = value;
            }
            public String getValue(){
                return value;
            }
        }

        /**
         * The strings, not the constant names, are the template keys, and script property lookup
         * is case-sensitive, so mixed-case parts such as gameTeam must match exactly.
         */
        public static enum MediaVodDefault implements MediaVod{
            ADOBE_DEFAULT_VOD_TEMPLATE("adobe_default_vod_template"),
            ADOBE_DEFAULT_VOD_GAMETEAM_TEMPLATE("adobe_default_vod_gameTeam_template"),
            ADOBE_DEFAULT_VOD_GAMEEVENT_TEMPLATE("adobe_default_vod_gameEvent_template"),
            ADOBE_DEFAULT_VOD_QUIT_TEMPLATE("adobe_default_vod_quit_template"),
            ADOBE_DEFAULT_VOD_GAMETEAM_QUIT_TEMPLATE("adobe_default_vod_gameTeam_quit_template"),
            ADOBE_DEFAULT_VOD_GAMEEVENT_QUIT_TEMPLATE("adobe_default_vod_gameEvent_quit_template");
            private String value;
            MediaVodDefault(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Live template names follow the same pattern, with start and heartbeat variants.
         */
        public static enum MediaLiveDefault implements MediaLive{
            ADOBE_DEFAULT_LIVE_START_TEMPLATE("adobe_default_live_start_template"),
            ADOBE_DEFAULT_LIVE_GAMETEAM_START_TEMPLATE("adobe_default_live_gameTeam_start_template"),
            ADOBE_DEFAULT_LIVE_GAMEEVENT_START_TEMPLATE("adobe_default_live_gameEvent_start_template"),
            ADOBE_DEFAULT_LIVE_HEARTBEAT_TEMPLATE("adobe_default_live_heartbeat_template"),
            ADOBE_DEFAULT_LIVE_GAMETEAM_HEARTBEAT_TEMPLATE("adobe_default_live_gameTeam_heartbeat_template"),
            ADOBE_DEFAULT_LIVE_GAMEEVENT_HEARTBEAT_TEMPLATE("adobe_default_live_gameEvent_heartbeat_template");

            private String value;
            MediaLiveDefault(String value) {
                this.value = value;
            }
            public String getValue() {
                return value;
            }
        }


        public static enum MediaDefault implements Media{
            GOOGLE_DEFAULT_VIDEO_TEMPLATE("google_default_video_template"),
            GOOGLE_DEFAULT_GAMETEAM_VIDEO_TEMPLATE("google_default_gameTeam_video_template"),
            GOOGLE_DEFAULT_GAMEEVENT_VIDEO_TEMPLATE("google_default_gameEvent_video_template");
            private String value;
            MediaDefault(String value) {
                this.value = value;
            }
            public String getValue() {
                return value;
            }
        }

        /**
         * Both success names share one type, so code that accepts Success takes either.
         */
        public static enum SuccessDefault implements Success{
            REGISTER_SUCCESS("register_success_event"),
            LOGIN_SUCCESS("login_success_event");

            private String value;
            SuccessDefault(String value) {
                this.value = value;
            }
            public String getValue() {
                return value;
            }
        }

        public static enum PurchaseSelectionDefault implements PurchaseSelection{
            PURCHASE_SELECTION("purchase_selection");

            private String value;
            PurchaseSelectionDefault(String value) {
                this.value = value;
            }
            public String getValue() {
                return value;
            }
        }

        public static enum PurchaseConfirmationDefault implements PurchaseConfirmation{
            PURCHASE_CONFIRMATION("purchase_confirmation");

            private String value;
            PurchaseConfirmationDefault(String value) {
                this.value = value;
            }
            public String getValue() {
                return value;
            }
        }
    }

    /**
     * Media action labels kept as fixed text, separate from the template names above.
     */
    public interface AdobeMediaAction {
        public static final String VIDEO_START = "Video Start";
        public static final String VIDEO_25P = "Video 25 Percent";
        public static final String VIDEO_50P = "Video 50 Percent";
        public static final String VIDEO_75P = "Video 75 Percent";
        public static final String VIDEO_100P = "Video Complete";
        public static final String VIDEO_QUIT = "Video Quit";
        public static final String VIDEO_DURATION_1MINUTE_UPDATE = "Video 1 minute update";
        public static final String VIDEO_DURATION_5MINUTES_UPDATE = "Video 5 minutes update";
    }

    /**
     * A second set of media action labels; VIDEO_START, VIDEO_50P and VIDEO_100P hold the same
     * text as the matching constants in the interface above.
     */
    public interface GoogleMediaAction {
        public static final String VIDEO_START = "Video Start";
        public static final String VIDEO_50P = "Video 50 Percent";
        public static final String VIDEO_100P = "Video Complete";
        public static final String VIDEO_DURATION = "Video Duration";
    }

    /**
     * Labels that tell live media from on-demand media.
     */
    public interface GoogleMediaState {
        public static final String VIDEO_LIVE = "Video Live";
        public static final String VIDEO_ON_DEMAND = "Video On Demand";
    }

}
