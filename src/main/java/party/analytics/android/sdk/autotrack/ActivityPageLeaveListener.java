/*
 * Reports a page-leave event each time an activity leaves the foreground, with the time it spent
 * visible. On resume it stores a JSON snapshot of the activity's title, screen name, referrer and
 * start time, keyed by the activity's hashCode. On pause it takes that snapshot out and hands it
 * to trackAppPageLeave. That method checks the global and per-class switches, then queues a
 * TaskManager task that works out the duration and sends the event. An uncaught exception reports
 * every activity still in the map. All access to the map is done while holding a lock on the map
 * itself.
 */
package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.ExceptionHandler;
import party.analytics.android.sdk.TaskManager;
import party.analytics.android.sdk.annotation.AutoTrackActivity;
import party.analytics.android.sdk.autotrack.utls.AutoTrackUtils;
import party.analytics.android.sdk.util.AutoUtil;
import party.analytics.android.sdk.util.TimeUtil;
import party.analytics.android.sdk.util.YpdLog;

/**
 * track activity pageleave event
 */
public final class ActivityPageLeaveListener implements ActivityLifecycleAgent.IActivityLifecycle,ExceptionHandler.IExceptionListener{

    /**
     * An entry exists only between an activity's resume and its pause. The crash path reads it
     * from another thread, so every access locks this map.
     */
    private final HashMap<Integer, JSONObject> mResumedActivities = new HashMap<>();


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume opens the timing window that the pause below closes.
        onStartTrackActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Each resume and pause pair yields at most one page-leave event.
        onFinishTrackActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Holding the lock for the whole loop keeps a pause on the main thread from taking an
        // entry that is being reported here.
        synchronized (mResumedActivities) {
            try {
                Set<Integer> keySets = mResumedActivities.keySet();
                for (Iterator<Integer> it = keySets.iterator(); it.hasNext(); ) {
                    int hashCode = it.next();
                    JSONObject pageInfo = mResumedActivities.get(hashCode);
                    if(pageInfo == null){
                        continue;
                    }
                    // The application context is used and no Activity is passed, so the per-class
                    // ignoreLeave annotation is not checked on this path.
                    trackAppPageLeave(pageInfo,DataApi.sharedInstance().getContext());
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // it also keeps a later pause from reporting the same page again.
                    it.remove();
                }
            }catch (Exception exception){
                YpdLog.e(exception);
            }
        }
    }

    private void onStartTrackActivity(Activity activity){
        if(activity == null){
            return;
        }
        try{
            // The pair's first value is stored as the title and its second as the screen name.
            Pair<String,String> nameAndTitlePair = AutoUtil.getScreenNameAndTitle(activity);
            JSONObject pageInfo = new JSONObject();
            // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the
            // measured duration.
            pageInfo.put("pa_start_time",SystemClock.elapsedRealtime());

            // The last screen is read before setLastScreenPair below overwrites it, so the
            // referrer is the page shown before this one. Empty parts are left out and later read
            // back as "".
            Pair<String,String> lastScreenPair = AutoTrackUtils.getLastScreenPair();
            if(lastScreenPair != null){
                if(!TextUtils.isEmpty(lastScreenPair.first)){
                    pageInfo.put("pa_referrer_title",(lastScreenPair.first));
                }
                if(!TextUtils.isEmpty(lastScreenPair.second)){
                    pageInfo.put("pa_referrer_screen_name",(lastScreenPair.second));
                }
            }
            pageInfo.put("pa_title",(nameAndTitlePair.first));
            pageInfo.put("pa_screen_name",(nameAndTitlePair.second));

            synchronized (mResumedActivities) {
                // If an activity is resumed twice without a pause, the new snapshot replaces the
                // old one and the clock restarts.
                mResumedActivities.put(activity.hashCode(), pageInfo);
            }

            // Makes this activity the referrer for whichever page is resumed next.
            AutoTrackUtils.setLastScreenPair(nameAndTitlePair);
        }catch (Exception e){
            YpdLog.e(e);
        }
    }

    private void onFinishTrackActivity(Activity activity){
        if(activity == null){
            return;
        }
        int activityHashCode = activity.hashCode();
        synchronized (mResumedActivities) {
            // A pause with no recorded resume reports nothing.
            if(mResumedActivities.containsKey(activityHashCode)){
                // The activity is passed both as the Context and as the Activity, so its
                // AutoTrackActivity annotation can suppress the event.
                trackAppPageLeave(mResumedActivities.get(activityHashCode),activity,activity);
                mResumedActivities.remove(activityHashCode);
            }
        }
    }

    private void trackAppPageLeave(JSONObject pageInfo,Context activity){
        trackAppPageLeave(pageInfo,activity,null);
    }

    /**
     * The checks run in order: a null snapshot, auto-track turned off, the page-leave event type
     * ignored, then the class annotation. Any one of them drops the event before any work is
     * queued.
     */
    private void trackAppPageLeave(final JSONObject pageInfo, final Context activity, final Activity context){
        if(pageInfo == null){
            return;
        }
        final DataApi api = DataApi.sharedInstance();
        if(api.isAutoTrackEnabled() == false){
            return;
        }
        if(api.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_VIEW_LEAVE)){
            return;
        }

        if(context != null){
            AutoTrackActivity trackActivity = context.getClass().getAnnotation(AutoTrackActivity.class);
            if(trackActivity != null && trackActivity.ignoreLeave()){
                return;
            }
        }
        // Tags are collected on the calling thread, before the task runs.
        final Map<String, Object> autoTags = AutoUtil.findContextBySync(context);
        // The end time is taken now, so any delay before the queued task runs is not counted. A
        // page resumed at 10000 ms and paused at 13500 ms passes 10000 and 13500 to the duration
        // helper.
        final long endTime = SystemClock.elapsedRealtime();
        TaskManager.ins().addTask(() -> {
            long startTime = pageInfo.optLong("pa_start_time");
            // The start time is internal bookkeeping, so it is removed from the snapshot and does
            // not travel with it any further.
            pageInfo.remove("pa_start_time");
            long durationTime = TimeUtil.durationWithTimeMillis(startTime, endTime);
            String title = pageInfo.optString("pa_title");
            String screenName = pageInfo.optString("pa_screen_name");

            String referer_title = pageInfo.optString("pa_referrer_title");
            String referer_screen_name = pageInfo.optString("pa_referrer_screen_name");

            JSONObject jsonObject = new JsonBuilder().withActivity(context).withContext(autoTags).build(activity,title,screenName,referer_title,referer_screen_name,durationTime);
            // When the builder returns null, no event is sent.
            if(jsonObject != null){
                api.trackAutoEvent(jsonObject);
            }
        });
    }
}
