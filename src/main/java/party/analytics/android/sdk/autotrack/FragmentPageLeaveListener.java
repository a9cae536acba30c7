/*
 * Reports a page-leave event with the visible time for fragments, which arrive as plain Objects. A
 * fragment starts being timed when it is resumed while visible, or when a hidden-change or
 * user-visible-hint callback finds it visible. It stops being timed on pause or when one of those
 * callbacks finds it not visible. Snapshots holding the start time, title, screen name and
 * referrer are kept in a map keyed by hashCode. Each snapshot is removed under the map's lock
 * before it is reported, and the event itself is built in a TaskManager task. An uncaught
 * exception reports every fragment still in the map.
 */
package party.analytics.android.sdk.autotrack;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.ExceptionHandler;
import party.analytics.android.sdk.TaskManager;
import party.analytics.android.sdk.annotation.AutoTrackFragment;
import party.analytics.android.sdk.autotrack.utls.AutoTrackUtils;
import party.analytics.android.sdk.util.AutoUtil;
import party.analytics.android.sdk.util.FragmentUtils;
import party.analytics.android.sdk.util.TimeUtil;
import party.analytics.android.sdk.util.YpdLog;

public final class FragmentPageLeaveListener implements IFragmentLifecycle,ExceptionHandler.IExceptionListener {

    /**
     * Page info of resumed fragments, keyed by fragment hashCode
     */
    private final HashMap<Integer, JSONObject> mResumedFragments = new HashMap<>();

    @Override
    public void onCreate(Object fragment) {

    }

    @Override
    public void onResume(Object fragment, Helper.ITrackFragmentResume resumeListener) {
        // A fragment that is hidden, or whose user-visible hint is false, is not timed when it
        // resumes.
        if(FragmentUtils.isVisible(fragment)){
            onStartTrackFragment(fragment);
        }
    }

    @Override
    public void onPause(Object fragment) {
        // Pause ends timing whether or not the fragment is visible. If there is no entry for it,
        // nothing happens.
        onFinishTrackFragment(fragment);
    }

    @Override
    public void onStart(Object fragment) {

    }

    @Override
    public void onStop(Object fragment) {

    }

    @Override
    public void onViewCreated(Object fragment, View view, Bundle savedInstanceState) {

    }

    @Override
    public void onHiddenChanged(Object fragment, boolean hidden, Helper.ITrackFragmentResume resumeListener) {
        // If a fragment that is already visible starts again, its snapshot is replaced and the
        // clock restarts.
        if(FragmentUtils.isVisible(fragment)){
            onStartTrackFragment(fragment);
        }else{
            onFinishTrackFragment(fragment);
        }
    }

    @Override
    public void setUserVisibleHint(Object fragment, boolean isVisibleToUser, Helper.ITrackFragmentResume resumeListener) {
        // Works the same way as onHiddenChanged, but driven by the user-visible hint.
        if(FragmentUtils.isVisible(fragment)){
            onStartTrackFragment(fragment);
        }else{
            onFinishTrackFragment(fragment);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            Set<Integer> keySets;
            synchronized (mResumedFragments){
                // Copying the keys means the lock is not held while events are queued.
                keySets = new HashSet<>(mResumedFragments.keySet());
            }
            for (Iterator<Integer> it = keySets.iterator(); it.hasNext(); ) {
                int hashCode = it.next();
                JSONObject pageInfo;
                synchronized (mResumedFragments){
                    // Each entry is removed under the lock on its own. If a concurrent pause has
                    // already taken it, this returns null and the fragment is skipped, so no event
                    // is reported twice.
                    pageInfo = mResumedFragments.remove(hashCode);
                }
                if(pageInfo == null){
                    continue;
                }
                trackAppPageLeave(pageInfo,DataApi.sharedInstance().getContext());
                // This removes the key only from the local copy, not from the map.
                it.remove();
            }
        }catch (Exception exception){
            YpdLog.e(exception);
        }
    }



    private void onStartTrackFragment(Object fragment){
        try{
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("pa_start_time",SystemClock.elapsedRealtime());

            Pair<String,String> lastScreenPair = AutoTrackUtils.getLastScreenPair();
            if(lastScreenPair != null){
                if(!TextUtils.isEmpty(lastScreenPair.first)){
                    pageInfo.put("pa_referrer_title",lastScreenPair.first);
                }
                if(!TextUtils.isEmpty(lastScreenPair.second)){
                    pageInfo.put("pa_referrer_screen_name",lastScreenPair.second);
                }
            }

            // The pair's first value is stored as the title and its second as the screen name.
            Pair<String,String> screenNameAndTitle = AutoUtil.getScreenNameAndTitleFromFragment(fragment,null);
            pageInfo.put("pa_title",screenNameAndTitle.first);
            pageInfo.put("pa_screen_name",screenNameAndTitle.second);

            synchronized (mResumedFragments){
                mResumedFragments.put(fragment.hashCode(), pageInfo);
            }

            AutoTrackFragment trackFragment = fragment.getClass().getAnnotation(AutoTrackFragment.class);
            // Only fragments with no annotation, or with both ignoreView and ignoreLeave false,
            // become the referrer for the next page. A fragment marked ignoreLeave therefore
            // leaves the previous referrer in place.
            if(trackFragment == null || (trackFragment.ignoreView() == false && trackFragment.ignoreLeave() == false)){
                AutoTrackUtils.setLastScreenPair(screenNameAndTitle);
            }
        }catch (JSONException e){
            YpdLog.e(e);
        }
    }

    private void onFinishTrackFragment(Object fragment){
        try {
            int hasCode = fragment.hashCode();
            JSONObject pageInfo;
            synchronized (mResumedFragments){
                // Removing the entry both takes it and marks it finished. A pause followed by a
                // hidden-change callback therefore reports only once.
                pageInfo = mResumedFragments.remove(hasCode);
            }

            if(pageInfo != null){
                trackAppPageLeave(pageInfo,FragmentUtils.getContextFromFragment(fragment),fragment);
            }
        }catch (Exception e){
            YpdLog.e(e);
        }
    }

    /**
     * Used by the crash path. No fragment is passed, so the AutoTrackFragment annotation is not
     * checked.
     */
    private void trackAppPageLeave(JSONObject pageInfo,Context activity){
        trackAppPageLeave(pageInfo,activity,null);
    }

    /**
     * Here activity is the Context and context is the fragment object. The checks run in order: a
     * null snapshot, auto-track turned off, the page-leave event type ignored, then the fragment's
     * ignoreLeave annotation.
     */
    private void trackAppPageLeave(final JSONObject pageInfo,final Context activity,final Object context){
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
            AutoTrackFragment trackFragment = context.getClass().getAnnotation(AutoTrackFragment.class);
            if(trackFragment != null && trackFragment.ignoreLeave()){
                return;
            }
        }

        // Tags are collected on the calling thread from both the Context and the fragment.
        final Map<String, Object> autoTags = AutoUtil.findContextBySync(activity, context);
        // The end time is taken before the task is queued, so queue delay is not counted in the
        // duration.
        final long endTime = SystemClock.elapsedRealtime();

        TaskManager.ins().addTask(() -> {
            // Any exception inside the task is logged instead of being thrown out of the task.
            try{
                long startTime = pageInfo.optLong("pa_start_time");
                // The start time is only used for bookkeeping, so it is removed once it has been
                // read.
                pageInfo.remove("pa_start_time");
                long durationTime = TimeUtil.durationWithTimeMillis(startTime, endTime);
                String title = pageInfo.optString("pa_title");
                String screenName = pageInfo.optString("pa_screen_name");

                String referer_title = pageInfo.optString("pa_referrer_title");
                String referer_screen_name = pageInfo.optString("pa_referrer_screen_name");

                // Missing referrer fields reach the builder as "". When the builder returns null,
                // no event is sent.
                JSONObject jsonObject = new JsonBuilder().withFragment(context).withContext(autoTags).build(activity,title,screenName,referer_title,referer_screen_name,durationTime);
                if(jsonObject != null){
                    api.trackAutoEvent(jsonObject);
                }
            }catch (Exception e){
                YpdLog.e(e);
            }
        });
    }
}
