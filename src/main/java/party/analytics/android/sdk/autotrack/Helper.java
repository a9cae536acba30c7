/*
 * Turns UI callbacks (view clicks, adapter item clicks, expandable list clicks, tab hosts,
 * calendars, menu items, dialogs, drawers and tab layouts) and fragment lifecycle calls into
 * auto-tracked events. Every click path first requires DataApi to have auto tracking on and
 * APP_CLICK not ignored. Most paths then drop the click if the activity or fragment found for it
 * is ignored by DataGuide, or if DoubleClickChecker reports a repeat. A JsonBuilder builds the
 * event and DataApi.trackAutoEvent sends it, usually inside a task queued on TaskManager;
 * trackDialog does this on the caller's thread. Fragment lifecycle calls are fanned out to
 * listeners in a static set, which receive TRACK_FRAGMENT_RESUME_CALLBACK so they can record
 * screen views.
 */
package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import party.analytics.android.sdk.AppStateUtil;
import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.DataGuide;
import party.analytics.android.sdk.DoubleClickChecker;
import party.analytics.android.sdk.TaskManager;
import party.analytics.android.sdk.annotation.AutoTrackFragment;
import party.analytics.android.sdk.util.AutoUtil;
import party.analytics.android.sdk.util.FragmentUtils;
import party.analytics.android.sdk.util.WindowUtil;
import party.analytics.android.sdk.util.YpdLog;

public class Helper {

    /**
     * Log tag shared by every YpdLog call in this class.
     */
    private static final String TAG = "YPD.Track";

    /**
     * Listeners that receive fragment lifecycle calls. Because this is a HashSet, registering an
     * equal listener twice keeps one entry, and the order in which listeners are called is not
     * defined.
     */
    private static final Set<IFragmentLifecycle> FRAGMENT_CALLBACKS = new HashSet<>();

    /**
     * Handed to IFragmentLifecycle listeners so they can decide when a fragment counts as shown
     * and then ask for a screen-view event.
     */
    interface ITrackFragmentResume {
        void trackViewScreen(Object fragment);
    }

    /**
     * The only implementation, shared by the resume, visibility-hint and hidden-changed
     * dispatches. It sends nothing when auto tracking is off, when APP_VIEW_SCREEN is ignored, or
     * when no Context can be obtained from the fragment.
     */
    static final ITrackFragmentResume TRACK_FRAGMENT_RESUME_CALLBACK = new ITrackFragmentResume() {
        @Override
        public void trackViewScreen(final Object fragment) {
            DataApi ypdAPI = DataApi.sharedInstance();

            if (!ypdAPI.isAutoTrackEnabled()) {
                return;
            }

            if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_VIEW_SCREEN)) {
                return;
            }

            final Context context = FragmentUtils.getContextFromFragment(fragment);
            if (null == context) {
                return;
            }

            // Collected on the calling thread before queuing and captured by the task, so the
            // properties reflect the moment trackViewScreen was called rather than the moment the
            // task runs.
            final Map contextProperties = AutoUtil.findContextBySync(
                    context, fragment);

            TaskManager.ins().addTask(new Runnable() {
                @Override
                public void run() {
                    // A fragment class annotated with @AutoTrackFragment whose ignoreView() is
                    // true gets no screen event. The check runs inside the task, so the task is
                    // queued even for such fragments.
                    AutoTrackFragment notTrackFragment =
                            fragment.getClass().getAnnotation(AutoTrackFragment.class);
                    if (null != notTrackFragment && notTrackFragment.ignoreView()) {
                        return;
                    }

                    Pair<String, String> screenNameAndTitle =
                            AutoUtil.getScreenNameAndTitleFromFragment(fragment, null);
                    String screenName = screenNameAndTitle.first;
                    String fragmentTitle = screenNameAndTitle.second;

                    // App state is updated with this fragment and its title before the event is
                    // built, so the update happens even when build returns null.
                    AppStateUtil.update(fragment, fragmentTitle);

                    JSONObject screenItem = new JsonBuilder()
                            .withFragment(fragment)
                            .withContext(contextProperties)
                            .build(context, screenName, fragmentTitle);
                    // build may return null; in that case nothing is sent.
                    if (null != screenItem) {
                        DataApi.sharedInstance().trackAutoEvent(screenItem);
                    }
                }
            });
        }
    };

    // for dispatchKeyEvent
    public static void trackViewOnClick(final KeyEvent keyEvent) {
        // This KeyEvent overload only logs the action; it never builds or sends an event.
        if (null == keyEvent) {
            YpdLog.d(TAG, "trackViewOnClick -- dispatchKeyEvent");
            return;
        }

        YpdLog.d(TAG, "trackViewOnClick -- dispatchKeyEvent " + keyEvent.getAction());
    }

    /**
     * Uses the view's current pressed state as isPressed.
     */
    public static void trackViewOnClick(View view) {
        if (null == view) {
            return;
        }

        trackViewOnClick(view, view.isPressed());
    }

    // RadioGroup
    public static void trackViewOnClick(final View view, final boolean isPressed) {
        if (null == view) {
            return;
        }

        // The overloads chain from (view) to (view, isPressed), then add a null element type, then
        // a null element content, all ending in the five-argument method.
        trackViewOnClick(view, isPressed, null);
    }

    private static void trackViewOnClick(final View view, final boolean isPressed,
                                      String elementType) {
        // Element content stays null unless a drawer callback supplies "Open" or "Close".
        trackViewOnClick(view, isPressed, elementType, null);
    }

    /**
     * Core click path. Only the enabled and ignored-type checks run on the calling thread. The
     * activity and fragment lookups, their ignore rules and the double-click check all run inside
     * the queued task.
     */
    private static void trackViewOnClick(final View view, final boolean isPressed,
                                      String elementType, String elementContent) {
        if (null == view) {
            return;
        }
        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        // Everything in this lambda runs on TaskManager's thread, whose id and name are logged.
        TaskManager.ins().addTask(() -> {
            YpdLog.d(TAG, "trackViewOnClick@" + Thread.currentThread().getId()
                    + "-" + Thread.currentThread().getName());
            // The activity may be null. In that case only the fragment rule can suppress the
            // click, and findFragmentFromView receives a null activity.
            Activity activity = AutoUtil.findActivityFromContext(view.getContext(), view);
            if (null != activity) {
                if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                    return;
                }
            }

            Object fragment = AutoUtil.findFragmentFromView(view, activity);
            if (null != fragment) {
                if (DataGuide.isFragmentAutoTrackClickIgnored(fragment)) {
                    return;
                }
            }

            // Runs after both ignore rules, so a click dropped by those rules is never seen by the
            // double-click checker.
            if (DoubleClickChecker.isDoubleClick(view)) {
                return;
            }

            // elementType and elementContent are null unless a caller supplied them, for example
            // "TabHost" from trackTabHost.
            JSONObject click = new JsonBuilder()
                    .withActivity(activity)
                    .withFragment(fragment)
                    .withElementType(elementType)
                    .withElementContent(elementContent)
                    .build(view, isPressed);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    /**
     * The checked child is tracked only if it is currently pressed. A check change while the child
     * is not pressed produces no event.
     */
    public static void trackRadioGroup(final RadioGroup radioGroup, int checkedId) {
        if (null == radioGroup) {
            return;
        }

        // When checkedId matches no child, view is null and nothing is tracked.
        View view = radioGroup.findViewById(checkedId);
        if (null != view) {
            final boolean pressed = view.isPressed();
            if (pressed) {
                trackViewOnClick(view, pressed);
            }
        }
    }


    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
        if (null == adapterView || null == view) {
            return;
        }
        // Delegates with id 0.
        trackListView(adapterView, view, position, 0);
    }

    /**
     * Unlike trackViewOnClick, the ignore and double-click checks run here on the calling thread.
     * Only building and sending the event is queued, and the captured activity and fragment are
     * reused by the task.
     */
    public static void trackListView(final AdapterView<?> adapterView, final View view,
                                     int position, long id) {
        if (null == adapterView || null == view) {
            return;
        }
        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }
        final Activity activity = AutoUtil.findActivityFromContext(view.getContext(), view);
        if (null != activity) {
            if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                return;
            }
        }

        final Object fragment = AutoUtil.findFragmentFromView(view, activity);
        if (null != fragment) {
            if (DataGuide.isFragmentAutoTrackClickIgnored(fragment)) {
                return;
            }
        }

        if (DoubleClickChecker.isDoubleClick(view)) {
            return;
        }

        final String elementType;

        // The element type is picked by widget class. ExpandableListView extends ListView, so it
        // lands in the first branch as "ListView". Any AdapterView that is not a ListView,
        // GridView or Spinner gets null.
        if (adapterView instanceof ListView) {
            elementType = "ListView";
        } else if (adapterView instanceof GridView) {
            elementType = "GridView";
        } else if (adapterView instanceof Spinner) {
            elementType = "Spinner";
        } else {
            elementType = null;
        }

        TaskManager.ins().addTask(() -> {
            // isPressed is always true for item clicks, whatever the view's pressed state.
            JSONObject click = new JsonBuilder()
                    .withActivity(activity)
                    .withFragment(fragment)
                    .withElementType(elementType)
                    .build(view, true);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    public static void trackExpandableListViewOnGroupClick(final ExpandableListView expandableListView,
                                                           final View view, int groupPosition) {
        // Delegates with id 0.
        trackExpandableListViewOnGroupClick(expandableListView, view, groupPosition, 0);
    }

    public static void trackExpandableListViewOnGroupClick(final ExpandableListView expandableListView,
                                                           final View view, int groupPosition, long id) {
        // Uses the same gate order as trackListView: null checks, enabled state, ignored type,
        // activity rule, fragment rule, double click. Only the build runs in the task.
        if (null == expandableListView || null == view) {
            return;
        }
        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }
        final Activity activity = AutoUtil.findActivityFromContext(view.getContext(), view);
        if (null != activity) {
            if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                return;
            }
        }

        final Object fragment = AutoUtil.findFragmentFromView(view, activity);
        if (null != fragment) {
            if (DataGuide.isFragmentAutoTrackClickIgnored(fragment)) {
                return;
            }
        }

        if (DoubleClickChecker.isDoubleClick(view)) {
            return;
        }

        TaskManager.ins().addTask(() -> {
            // The element type is fixed at "ExpandableListView" and isPressed at true.
            JSONObject click = new JsonBuilder()
                    .withActivity(activity)
                    .withFragment(fragment)
                    .withElementType("ExpandableListView")
                    .build(view, true);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    public static void trackExpandableListViewOnChildClick(final ExpandableListView expandableListView,
                                                           final View view, int groupPosition, int childPosition) {
        // Delegates with id 0.
        trackExpandableListViewOnChildClick(expandableListView, view, groupPosition, childPosition, 0);
    }

    public static void trackExpandableListViewOnChildClick(final ExpandableListView expandableListView,
                                                           final View view, int groupPosition, int childPosition, long id) {
        // Uses the same gate as the group-click method; child clicks are built exactly like group
        // clicks, from the clicked view.
        if (null == expandableListView || null == view) {
            return;
        }
        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }
        final Activity activity = AutoUtil.findActivityFromContext(view.getContext(), view);
        if (null != activity) {
            if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                return;
            }
        }

        final Object fragment = AutoUtil.findFragmentFromView(view, activity);
        if (null != fragment) {
            if (DataGuide.isFragmentAutoTrackClickIgnored(fragment)) {
                return;
            }
        }

        if (DoubleClickChecker.isDoubleClick(view)) {
            return;
        }

        TaskManager.ins().addTask(() -> {
            JSONObject click = new JsonBuilder()
                    .withActivity(activity)
                    .withFragment(fragment)
                    .withElementType("ExpandableListView")
                    .build(view, true);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    /**
     * The clicked view is resolved from tabId inside a queued task. Nothing is tracked when
     * WindowUtil finds no view for that id.
     */
    public static void trackTabHost(final String tabId) {
        if (null == tabId) {
            YpdLog.d(TAG, "trackTabHost -- null");
            return;
        }

        DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        TaskManager.ins().addTask(() -> {
            YpdLog.d(TAG, "trackTabHost -- " + tabId);
            final View view = WindowUtil.getClickView(tabId);
            if (null != view) {
                // This queues a second task. trackViewOnClick rechecks the enabled state and
                // ignored type and applies the ignore rules and the double-click check before
                // building the event with element type "TabHost".
                trackViewOnClick(view, true, "TabHost");
            }
        });
    }

    public static void trackCalendarView(final CalendarView calendarView, final int year,
                                         final int month, final int dayOfMonth) {
        if (null == calendarView) {
            return;
        }

        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        // The activity is looked up from the calendar's context with a null view, unlike the
        // view-click paths, which pass the view.
        final Activity activity = AutoUtil.findActivityFromContext(
                calendarView.getContext(), null);
        if (null != activity) {
            if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                return;
            }
        }

        final Object fragment = AutoUtil.findFragmentFromView(calendarView, activity);
        if (null != fragment) {
            if (DataGuide.isFragmentAutoTrackClickIgnored(fragment)) {
                return;
            }
        }

        // The double-click key is the calendar itself, so rapid date changes on one calendar are
        // treated as repeats.
        if (DoubleClickChecker.isDoubleClick(calendarView)) {
            return;
        }
        TaskManager.ins().addTask(() -> {
            // The selected year, month and day go to the builder unchanged.
            JSONObject click = new JsonBuilder()
                    .withActivity(activity)
                    .withFragment(fragment)
                    .withElementType("CalendarView")
                    .build(calendarView, year, month, dayOfMonth);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    public static void trackMenuItem(MenuItem item) {
        // With no owner object, the context can come only from the view found for the item.
        trackMenuItem(null, item);
    }

    /**
     * Menu clicks check double clicks on the MenuItem before queuing. Inside the task only the
     * activity ignore rule applies; no fragment lookup is made.
     */
    public static void trackMenuItem(final Object object, final MenuItem item) {
        if (null == item) {
            return;
        }

        final DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        if (DoubleClickChecker.isDoubleClick(item)) {
            return;
        }

        TaskManager.ins().addTask(() -> {
            Context context = null;
            // An owner that is not a Context is not used here.
            if (null != object && object instanceof Context) {
                context = (Context) object;
            }

            // If the owner gave no Context, the clicked view's context is used. Both context and
            // view can stay null.
            View view = WindowUtil.getClickView(item);
            if (null == context && null != view) {
                context = view.getContext();
            }

            Activity activity = AutoUtil.findActivityFromContext(context, null);
            if (null != activity) {
                if (DataGuide.isActivityAutoTrackClickIgnored(activity)) {
                    return;
                }
            }

            // The identifier is the resource entry name of the item id.
            // Resources.getResourceEntryName throws when the id has no resource name; the
            // exception is logged, identifier stays null, and the event is still built.
            String identifier = null;
            if (null != context) {
                try {
                    identifier = context.getResources().getResourceEntryName(item.getItemId());
                } catch (Exception e) {
                    YpdLog.e(e);
                }
            }

            // context, identifier and view may each be null when build is called.
            JSONObject click = new JsonBuilder()
                    .build(context, identifier, item, view);
            if (null != click) {
                ypdAPI.trackAutoEvent(click);
            }
        });
    }

    /**
     * Dialog clicks are built and sent on the calling thread. Nothing is sent when auto tracking is
     * disabled or click events are ignored.
     */
    public static void trackDialog(DialogInterface dialogInterface, int which) {
        if (null == dialogInterface) {
            return;
        }

        DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        Dialog dialog = null;
        // Only a DialogInterface that is a Dialog is tracked; any other implementation returns
        // without an event.
        if (dialogInterface instanceof Dialog) {
            dialog = (Dialog) dialogInterface;
        }

        if (null == dialog) {
            return;
        }

        // The double-click key is the dialog, so two buttons pressed quickly in one dialog count
        // as a repeat.
        if (DoubleClickChecker.isDoubleClick(dialog)) {
            return;
        }

        // If no activity is found from the dialog's context, the owner activity is used, which may
        // also be null. No activity ignore rule is applied on this path.
        Activity activity = AutoUtil.findActivityFromContext(dialog.getContext(), null);
        if (null == activity) {
            activity = dialog.getOwnerActivity();
        }

        // which is passed to the builder unchanged, for example a DialogInterface.BUTTON_*
        // constant or a list item index.
        JSONObject click = new JsonBuilder()
                .withActivity(activity)
                .withElementType("Dialog")
                .build(dialog, which);
        if (null != click) {
            DataApi.sharedInstance().trackAutoEvent(click);
        }
    }

    public static void trackDrawerOpened(View view) {
        // Goes through the core click path with a null element type; only the content "Open" tells
        // it apart from an ordinary click.
        trackViewOnClick(view, view.isPressed(), null, "Open");
    }

    public static void trackDrawerClosed(View view) {
        // Same as trackDrawerOpened, with the content "Close".
        trackViewOnClick(view, view.isPressed(), null, "Close");
    }

    /**
     * Tracks a tab selection only when a TabLayout class from the support design or Material
     * library can be loaded; otherwise it returns. It also returns when auto tracking is disabled
     * or click events are ignored.
     */
    public static void trackTabLayoutSelected(final Object object, final Object tabLayout) {
        if (null == object) {
            return;
        }

        if (null == tabLayout) {
            return;
        }

        DataApi ypdAPI = DataApi.sharedInstance();
        if (!ypdAPI.isAutoTrackEnabled()) {
            return;
        }
        if (ypdAPI.isAutoTrackEventTypeIgnored(DataApi.AutoTrackEvent.APP_CLICK)) {
            return;
        }

        // The class lookups only test whether either TabLayout class exists. The tabLayout
        // argument is never checked against them, and either class being present is enough to
        // continue.
        Class<?> v4Class = null;
        try {
            v4Class = Class.forName("android.support.design.widget.TabLayout");
        } catch (Exception e) {
            // ignored
        }

        Class<?> androidXClass = null;
        try {
            androidXClass = Class.forName("com.google.android.material.tabs.TabLayout");
        } catch (Exception e) {
            // ignored
        }

        if (null == v4Class && null == androidXClass) {
            return;
        }

        // The repeat check is keyed on the tabLayout and made before queuing.
        if (DoubleClickChecker.hasDoubleClick(tabLayout)) {
            return;
        }

        TaskManager.ins().addTask(() -> {
            // object is either a Context, used directly to find the activity, or a listener whose
            // fields are scanned for its owner.
            Object view = object;
            boolean isFragment = false;
            Activity activity = null;
            if (view instanceof Context) {
                activity = AutoUtil.findActivityFromContext((Context) view, null);
            } else {
                try {
                    // look for an owning activity or fragment among the listener's fields
                    Field[] fields = view.getClass().getDeclaredFields();
                    Object fragment = null;
                    // Fields are read in declared order. The first Activity or fragment field
                    // stops the scan, while each View field sets the activity and the scan goes
                    // on. For example, with fields [View v, Fragment f], the activity comes from
                    // v's context, the loop stops at f, and because the activity is already set,
                    // f's context is not consulted.
                    for (Field f : fields) {
                        // Private fields are made readable. Any exception ends the scan and is
                        // logged; an activity already assigned is kept.
                        f.setAccessible(true);
                        Object o = f.get(view);
                        if (o instanceof Activity) {
                            activity = (Activity) o;
                            break;
                        }

                        if (FragmentUtils.isFragment(o)) {
                            fragment = o;
                            break;
                        }

                        if (o instanceof View) {
                            activity = AutoUtil.findActivityFromContext(((View) o).getContext(), null);
                        }
                    }

                    if (null != fragment) {
                        if (null == activity) {
                            activity = AutoUtil.findActivityFromContext(FragmentUtils.getContextFromFragment(fragment), null);
                        }
                        // When a fragment is found, it replaces the listener as the object passed
                        // on, and isFragment switches the builder setup below.
                        view = fragment;
                        isFragment = true;
                    }
                } catch (Exception e) {
                    YpdLog.e(e);
                }
            }

            JsonBuilder jsonBuilder = new JsonBuilder()
                    .withElementType("TabLayout");

            if (isFragment) {
                // In the fragment case, the activity given to the builder comes from
                // AutoUtil.getActivityFromFragment and not from the activity variable.
                jsonBuilder.withActivity(AutoUtil.getActivityFromFragment(view))
                        .withFragment(view);
            } else {
                if (null != activity) {
                    jsonBuilder.withActivity(activity);
                }
            }

            // The event is built from the tabLayout itself. No activity is attached when none was
            // found.
            JSONObject click = jsonBuilder.build(tabLayout);
            if (null != click) {
                DataApi.sharedInstance().trackAutoEvent(click);
            }
        });
    }

    public static void trackFragmentViewCreated(final Object object, final View view, Bundle savedInstanceState) {
        // Objects that are not fragments are ignored. Each listener runs in its own try/catch, so
        // one failing listener does not stop the others.
        if (!FragmentUtils.isFragment(object)) {
            return;
        }

        // The "view:" part logs whether view is null, so true means there was no view.
        YpdLog.d(TAG, "trackFragmentViewCreated -- " + object.getClass().getSimpleName()
                + ",view:" + (null == view));

        for (IFragmentLifecycle fragmentCallback : FRAGMENT_CALLBACKS) {
            if (null == fragmentCallback) {
                continue;
            }

            try {
                fragmentCallback.onViewCreated(object, view, savedInstanceState);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    public static void trackFragmentResume(final Object object) {
        if (!FragmentUtils.isFragment(object)) {
            return;
        }

        YpdLog.d(TAG, "trackFragmentResume -- " + object.getClass().getSimpleName());

        for (IFragmentLifecycle fragmentCallback : FRAGMENT_CALLBACKS) {
            if (null == fragmentCallback) {
                continue;
            }

            try {
                // Listeners get TRACK_FRAGMENT_RESUME_CALLBACK and decide themselves whether to
                // record a screen view.
                fragmentCallback.onResume(object, TRACK_FRAGMENT_RESUME_CALLBACK);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    public static void trackFragmentSetUserVisibleHint(final Object object, boolean isVisibleToUser) {
        if (!FragmentUtils.isFragment(object)) {
            return;
        }

        YpdLog.d(TAG, "trackFragmentSetUserVisibleHint -- " + object.getClass().getSimpleName()
                + "," + isVisibleToUser);

        for (IFragmentLifecycle fragmentCallback : FRAGMENT_CALLBACKS) {
            if (null == fragmentCallback) {
                continue;
            }

            try {
                // The same screen-view callback is passed, so a visibility change can also produce
                // a screen event.
                fragmentCallback.setUserVisibleHint(object, isVisibleToUser,
                        TRACK_FRAGMENT_RESUME_CALLBACK);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    public static void trackOnHiddenChanged(final Object object, boolean hidden) {
        if (!FragmentUtils.isFragment(object)) {
            return;
        }

        YpdLog.d(TAG, "trackOnHiddenChanged -- " + object.getClass().getSimpleName()
                + "," + hidden);

        for (IFragmentLifecycle fragmentCallback : FRAGMENT_CALLBACKS) {
            if (null == fragmentCallback) {
                continue;
            }

            try {
                // The same screen-view callback is passed with the hidden flag.
                fragmentCallback.onHiddenChanged(object, hidden, TRACK_FRAGMENT_RESUME_CALLBACK);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    public static void trackFragmentPause(final Object object) {
        if (!FragmentUtils.isFragment(object)) {
            return;
        }

        YpdLog.d(TAG, "trackFragmentPause -- " + object.getClass().getSimpleName());

        for (IFragmentLifecycle fragmentCallback : FRAGMENT_CALLBACKS) {
            if (null == fragmentCallback) {
                continue;
            }

            try {
                // No callback is passed on pause; listeners cannot request a screen event from
                // here.
                fragmentCallback.onPause(object);
            } catch (Exception e) {
                YpdLog.e(e);
            }
        }
    }

    public static void addListener(IFragmentLifecycle fragmentLifecycle) {
        // A null listener is ignored. Because the set is a HashSet, adding an equal listener again
        // has no effect.
        if (null == fragmentLifecycle) {
            return;
        }

        FRAGMENT_CALLBACKS.add(fragmentLifecycle);
    }

    public static void removeListener(IFragmentLifecycle fragmentLifecycle) {
        if (null == fragmentLifecycle) {
            return;
        }

        // Removing a listener that was never added changes nothing.
        FRAGMENT_CALLBACKS.remove(fragmentLifecycle);
    }
}
