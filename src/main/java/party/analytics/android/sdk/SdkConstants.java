/*
 * Gathers the SDK's shared constants: event property keys, timing values, the event type enum, and
 * sets of strings or ints grouped in annotation types that androidx lint uses to check arguments.
 * Network also converts between network name strings and bit-flag type values.
 */
package party.analytics.android.sdk;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class SdkConstants {
    public static final String EMPTY_STRING = "";
    public static final String TRACK_START_TIME = "pa_start_time";

    public static final String TRACK_REFERRER_SCREEN_NAME = "pa_referrer_screen_name";
    public static final String TRACK_REFERRER_TITLE = "pa_referrer_title";

    public static final String TRACK_SCREEN_NAME = "pa_screen_name";
    public static final String TRACK_TITLE = "pa_title";

    public static final int SLEEP_TIMEOUT_MS = 500;
    public static final double PAGE_LEAVE_MIN_SECOND = 0.05;
    public static final long DOUBLE_CLICK_INTERVAL = 500;
    public static final long TIME_ZONE_INTERVAL = 60000;

    /**
     * Each event type carries its wire name and a track flag; both types shown set the flag to
     * true.
     */
    public enum EventType {
        // 1.track
        TRACK("track", true),

        // 2.track_login
        TRACK_LOGIN("track_login", true);

        private final String name;
        private final boolean isTrack;

        EventType(String name, boolean isTrack) {
            this.name = name;
            this.isTrack = isTrack;
        }

        public String getName() {
            return name;
        }

        public boolean isTrack() {
            return isTrack;
        }
    }

    @IntDef({RemoteConfigEffectMode.IMMEDIATELY, RemoteConfigEffectMode.NextTime})
    public @interface RemoteConfigEffectMode {
        int IMMEDIATELY = 10;
        int NextTime = 11;

        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface Def {}
    }

    /**
     * ThreadManager builds its single worker's thread names from THREAD_TASK_SINGLE_WORKER and its
     * fixed pools' thread names from THREAD_TASK_FIXED_WORKER.
     */
    @StringDef(value = {
            ThreadName.THREAD_TASK_QUEUE,
            ThreadName.THREAD_TASK_FIXED_WORKER,
            ThreadName.THREAD_TASK_EXECUTE,
            ThreadName.THREAD_TASK_MESSAGE_WORKER,
            ThreadName.THREAD_ACT_DATA,
            ThreadName.THREAD_TASK_SINGLE_WORKER
    })
    public @interface ThreadName {
        String THREAD_TASK_QUEUE = "YPD.TQueueThread";
        String THREAD_TASK_FIXED_WORKER = "YPD.Fixed";
        String THREAD_TASK_EXECUTE = "YPD.TExecuteThread";
        String THREAD_TASK_MESSAGE_WORKER = "YPD.WorkerThread";
        String THREAD_ACT_DATA = "YPD.ActThread";
        String THREAD_TASK_SINGLE_WORKER = "YPD.Single";
    }

    /**
     * The lowercase strings such as "appStart" or "leave" are the values, while the field names
     * are only the constants' identifiers.
     */
    @StringDef(value = {TrackType.APP_START, TrackType.APP_END, TrackType.CLICK,
            TrackType.VIEW_SCREEN, TrackType.VIEW_LEAVE, TrackType.LOGIN, TrackType.LOGOUT})
    public @interface TrackType {
        String APP_START = "appStart";
        String APP_END = "appEnd";
        String CLICK = "click";
        String VIEW_SCREEN = "view";
        String VIEW_LEAVE = "leave";
        String LOGIN = "login";
        String LOGOUT = "logout";

        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface Def {}
    }

    @StringDef(value = {Method.AUTO, Method.CODE})
    public @interface Method {
        String AUTO = "autoTrack";
        String CODE = "code";

        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface Def {}
    }

    @StringDef(value = {Behavior.TRACK})
    public @interface Behavior {
        String TRACK = "track";

        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface Def {}
    }

    @StringDef(value = {EventParam.FIRST_START, EventParam.RESUME_FROM_BACKGROUND, EventParam.DURATION})
    public @interface EventParam {
        String FIRST_START = "firstStart";
        String RESUME_FROM_BACKGROUND = "resumeFromBackground";
        String DURATION = "duration";
    }

    /**
     * Each network type is a distinct bit (1, 2, 4, 8, 16), so types can be OR-ed into masks;
     * TYPE_ALL is 0xFF, which sets the low eight bits and therefore covers every type.
     */
    public static class Network {
        public static final int TYPE_NONE  = 0;
        public static final int TYPE_WIFI = 1 << 0;
        public static final int TYPE_2G = 1 << 1;
        public static final int TYPE_3G = 1 << 2;
        public static final int TYPE_4G = 1 << 3;
        public static final int TYPE_5G = 1 << 4;
        public static final int TYPE_ALL = 0xFF;

        public static final String NONE = "NONE";
        public static final String WIFI = "WIFI";
        public static final String GENERATION_2 = "2G";
        public static final String GENERATION_3 = "3G";
        public static final String GENERATION_4 = "4G";
        public static final String GENERATION_5 = "5G";

        @StringDef(value = {NONE, WIFI, GENERATION_2, GENERATION_3, GENERATION_4, GENERATION_5})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface DefName {}

        /**
         * DefType lists only the single types, so TYPE_ALL and combined masks fall outside what
         * lint accepts here.
         */
        @IntDef(value = {TYPE_NONE, TYPE_WIFI, TYPE_2G, TYPE_3G, TYPE_4G, TYPE_5G})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface DefType {}

        /**
         * Maps a name to its type bit. A null, empty or unknown name falls back to TYPE_ALL; for
         * example, "4G" gives 8 but "LTE" gives 255.
         */
        public static int getType(String name) {
            int ret = TYPE_ALL;
            if (!TextUtils.isEmpty(name)) {
                if (NONE.equals(name)) {
                    ret = TYPE_NONE;
                } else if (WIFI.equals(name)) {
                    ret = TYPE_WIFI;
                } else if (GENERATION_2.equals(name)) {
                    ret = TYPE_2G;
                } else if (GENERATION_3.equals(name)) {
                    ret = TYPE_3G;
                } else if (GENERATION_4.equals(name)) {
                    ret = TYPE_4G;
                } else if (GENERATION_5.equals(name)) {
                    ret = TYPE_5G;
                }
            }
            return ret;
        }

        /**
         * Reverse mapping by exact equality, so TYPE_NONE, TYPE_ALL and any combined mask all give
         * "NONE". For example, getType("") returns 255, which getName turns into "NONE" rather
         * than back into an empty string.
         */
        @DefName
        public static String getName(@DefType int type) {
            String ret;
            if (type == TYPE_WIFI) {
                ret = WIFI;
            } else if (type == TYPE_2G) {
                ret = GENERATION_2;
            } else if (type == TYPE_3G) {
                ret = GENERATION_3;
            } else if (type == TYPE_4G) {
                ret = GENERATION_4;
            } else if (type == TYPE_5G) {
                ret = GENERATION_5;
            } else {
                ret = NONE;
            }
            return ret;
        }
    }
}
