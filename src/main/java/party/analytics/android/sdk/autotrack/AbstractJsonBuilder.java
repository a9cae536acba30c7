/*
 * Assembles JSON payloads for analytics tracking: clicks on views, menu items, calendar dates,
 * dialog buttons or list rows and tabs, plus page view, page leave, custom, app end, login and
 * logout events. The constructor fills the device, user, app and library fields. The self-typed
 * with* setters then store the activity, fragment, element type, element content, timestamp and
 * extra context in fields. One build overload reads those fields, so setters must run first. It
 * adds traceId, type, method, an "event" object, networkType, timezoneOffset and context, and
 * returns the shared json object, or null when a step throws.
 */
package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.Env;
import party.analytics.android.sdk.model.ViewNode;
import party.analytics.android.sdk.snap.TrafficManager;
import party.analytics.android.sdk.util.AutoUtil;
import party.analytics.android.sdk.util.NetworkUtils;
import party.analytics.android.sdk.util.ReflectUtil;
import party.analytics.android.sdk.util.YpdLog;

/**
 * 功能描述: JSON构造器基类
 */
@SuppressWarnings("unchecked")
public abstract class AbstractJsonBuilder<Builder extends AbstractJsonBuilder> {

    /**
     * The single payload each build overload writes into and returns. A second build on the same
     * builder returns the same object, with keys such as traceId and event overwritten.
     */
    protected final JSONObject json = new JSONObject();

    /**
     * The activity recorded by withActivity. The dialog build requires it, the tab build reads
     * custom views only when it is set, and several builds pass it to the network lookup.
     */
    private Activity activity = null;
    /**
     * Kept as Object and read only by the tab build, which asks AutoUtil for the activity behind
     * it.
     */
    private Object fragment = null;
    /**
     * When non-empty, this value replaces the view-derived elementType in every click event.
     */
    private String elementTypeType = null;
    /**
     * Explicit click content, read only by build(View, boolean), where a non-null value takes
     * priority over the view's own text.
     */
    private String elementContent = null;
    /**
     * A value of zero or less means "use the current clock" (see getTimeMillis).
     */
    private long time = 0;
    /**
     * Extra context merged into the payload by putContext. Null or empty means no "context" key
     * unless another context object is supplied.
     */
    protected JSONObject context = null;

    /**
     * Device, user and app fields are filled here, before any with* setter runs, so they never
     * depend on the builder's later configuration.
     */
    AbstractJsonBuilder() {
        putSdk(json);
        putEnv(json);
    }

    /**
     * Click on an ordinary view. A null view makes view.getContext() throw after the event step,
     * and the catch turns that into a null result.
     */
    JSONObject build(View view, boolean withChildren) {
        try {
            putType(json);
            putMethod(json);
            putEventOfClick(json, view, elementContent, withChildren);
            putNetwork(json, view.getContext());
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Menu click: menuIdName is passed as the element id and the item title as content, with
     * children included. An empty title leaves content null, so the event falls back to the view's
     * own text.
     */
    JSONObject build(Context context, String menuIdName, MenuItem menuItem, View view) {
        try {
            final String menuItemTitle;
            if (!TextUtils.isEmpty(menuItem.getTitle())) {
                menuItemTitle = menuItem.getTitle().toString();
            } else {
                menuItemTitle = null;
            }
            putType(json);
            putMethod(json);
            putEventOfClick(json, view, menuIdName, menuItemTitle, true);
            putNetwork(json, context);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Date selection on a CalendarView. The event text is either the view's text or the year,
     * month and day digits built in the matching putEventOfClick.
     */
    JSONObject build(CalendarView view, int year, int month, int dayOfMonth) {
        try {
            putType(json);
            putMethod(json);
            putEventOfClick(json, view, year, month, dayOfMonth);
            putNetwork(json, view.getContext());
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Dialog clicks need both a dialog and a recorded activity; otherwise nothing is built and
     * null is returned.
     */
    JSONObject build(Dialog dialog, int which) {
        if (dialog != null && activity != null) {
            try {
                putType(json);
                putMethod(json);
                putEventOfClick(json, activity, dialog, which);
                putNetwork(json, activity);
                putTimezoneOffset(json);
                putContext(json);
                return json;
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    /**
     * Tab click. The context for the network lookup is taken from the activity first, then from
     * the fragment's activity, then from the tab itself when it is a View, and stays null
     * otherwise.
     */
    JSONObject build(Object tabObj) {
        try {
            putType(json);
            putMethod(json);
            putEventOfClick(json, tabObj);
            Context context = null;
            if (activity != null) {
                context = activity;
            } else if (fragment != null) {
                Activity activityExtracted = AutoUtil.getActivityFromFragment(fragment);
                if (activityExtracted != null) {
                    context = activityExtracted;
                }
            } else if (tabObj instanceof View) {
                context = ((View) tabObj).getContext();
            }
            putNetwork(json, context);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Reads tab data by reflection. The missing-class exception is thrown outside the try, so it
     * reaches build(Object), which returns null. A reflection failure inside the try is swallowed,
     * and json then has no "event" key.
     */
    private void putEventOfClick(JSONObject jsonObject, Object tabObj) {
        Class tabClass = AutoUtil.findClassOfTab();
        if (tabClass == null) {
            throw new IllegalArgumentException("tab class can't find");
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getTimeMillis());
            String text = (String) ReflectUtil.callMethod(tabObj, "getText");
            ViewNode viewNode = null;
            View customView = null;
            // Custom view, row view and parent lookups happen only when an activity was supplied.
            // Without one, only getText supplies content.
            if (activity != null) {
                // Two field spellings are tried in turn, mCustomView then customView, so either
                // naming of the tab class is handled.
                customView = (View) ReflectUtil.findField(tabClass, tabObj, "mCustomView");
                if (customView == null) {
                    customView = (View) ReflectUtil.findField(tabClass, tabObj, "customView");
                }
                if (customView != null) {
                    try {
                        StringBuilder builder = new StringBuilder();
                        String viewText = "";
                        // For a ViewGroup, traverseView gathers the text of the descendants into
                        // one string and its last character is dropped. A plain view gives its own
                        // text, and non-empty custom text replaces getText.
                        if (customView instanceof ViewGroup) {
                            viewText = AutoUtil.traverseView(builder, (ViewGroup) customView);
                            if (!TextUtils.isEmpty(viewText)) {
                                viewText = viewText.substring(0, viewText.length() - 1);
                            }
                        } else {
                            viewText = AutoUtil.getViewText(customView);
                        }
                        if (!TextUtils.isEmpty(viewText)) {
                            text = viewText;
                        }
                    } catch (Exception e) {
                        YpdLog.e(e);
                    }
                }
                // The tab's own view, tried under view then mView, is the one that supplies the
                // path, selector and type.
                View view = (View) ReflectUtil.findField(tabClass, tabObj, "view");
                if (view == null) {
                    view = (View) ReflectUtil.findField(tabClass, tabObj, "mView");
                }
                if (view != null) {
                    viewNode = AutoUtil.getViewPathAndPosition(view);
                }
                // With no custom view, the tab's parent is used instead, and it only supplies
                // elementId.
                if (customView == null) {
                    customView = (View) ReflectUtil.findField(tabClass, tabObj, "mParent");
                    if (customView == null) {
                        customView = (View) ReflectUtil.findField(tabClass, tabObj, "parent");
                    }
                }
            }
            if (customView != null) {
                String viewId = AutoUtil.getViewId(customView);
                if (!TextUtils.isEmpty(viewId)) {
                    event.put("elementId", viewId);
                }
            }
            if (text != null) {
                event.put("elementContent", text);
            }
            // A configured element type wins. Otherwise the type comes from the tab's view node,
            // and with neither present no elementType key is written.
            if (!TextUtils.isEmpty(elementTypeType)) {
                event.put("elementType", elementTypeType);
            } else if (viewNode != null) {
                event.put("elementType", viewNode.getViewType());
            }
            if (viewNode != null) {
                event.put("elementPath", viewNode.getViewPath());
                event.put("elementSelector", viewNode.getViewOriginalPath());
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Builds a dialog click event. which first selects a button; when no button matches, which is
     * read as a list position. A platform AlertDialog is handled directly. A dialog of the class
     * that AutoUtil finds is reached by reflection, and any other dialog yields only name and
     * time.
     */
    private void putEventOfClick(JSONObject jsonObject, Activity activity, Dialog dialog, int which) {
        Class dialogClass = AutoUtil.findClassOfDialog();
        if (dialogClass == null) {
            throw new IllegalArgumentException("dialog class can't find");
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getTimeMillis());
            ViewNode viewNode;
            CharSequence text = null;
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // getButton gives null when which names no button, which sends the code to the
                // list branch with which as an item position.
                Button button = alertDialog.getButton(which);
                if (button != null) {
                    String viewId = AutoUtil.getViewId(button);
                    if (!TextUtils.isEmpty(viewId)) {
                        event.put("elementId", viewId);
                    }
                    if (!TextUtils.isEmpty(button.getText())) {
                        text = button.getText();
                    }
                    viewNode = AutoUtil.getViewPathAndPosition(button);
                    // Text from the view node overrides the button label when it is non-empty, so
                    // a node with content wins over getText.
                    if (!TextUtils.isEmpty(viewNode.getViewContent())) {
                        text = viewNode.getViewContent();
                    }
                } else {
                    ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        // A CharSequence adapter item gives the first guess at the text. The child
                        // view at the same position can then supply the id, the path and an
                        // overriding text.
                        Object item = listView.getAdapter().getItem(which);
                        if (item instanceof CharSequence) {
                            text = (CharSequence) item;
                        }
                        View listChild = listView.getChildAt(which);
                        if (listChild != null) {
                            String viewId = AutoUtil.getViewId(listChild);
                            if (!TextUtils.isEmpty(viewId)) {
                                event.put("elementId", viewId);
                            }
                            viewNode = AutoUtil.getViewPathAndPosition(listChild);
                            if (!TextUtils.isEmpty(viewNode.getViewContent())) {
                                text = viewNode.getViewContent();
                            }
                        } else {
                            viewNode = null;
                        }
                    } else {
                        viewNode = null;
                    }
                }
            } else if (dialogClass.isInstance(dialog)) {
                try {
                    Button button;
                    try {
                        // Both getButton and getListView are looked up by name on the runtime
                        // class. A missing method or a failed call leaves button or viewNode null
                        // instead of aborting.
                        Method getButtonMethod = dialog.getClass().getMethod("getButton", int.class);
                        button = (Button) getButtonMethod.invoke(dialog, which);
                    } catch (Exception ignored) {
                        button = null;
                    }
                    if (button != null) {
                        String viewId = AutoUtil.getViewId(button);
                        if (!TextUtils.isEmpty(viewId)) {
                            event.put("elementId", viewId);
                        }
                        if (!TextUtils.isEmpty(button.getText())) {
                            text = button.getText();
                        }
                        // Unlike the AlertDialog branch, this path keeps the button or item text
                        // and does not replace it with view node content.
                        viewNode = AutoUtil.getViewPathAndPosition(button);
                    } else {
                        try {
                            Method getListViewMethod = dialog.getClass().getMethod("getListView");
                            ListView listView = (ListView) getListViewMethod.invoke(dialog);
                            if (listView != null) {
                                Object item = listView.getAdapter().getItem(which);
                                if (item != null && item instanceof CharSequence) {
                                    text = (CharSequence) item;
                                }
                                View listChild = listView.getChildAt(which);
                                if (listChild != null) {
                                    String viewId = AutoUtil.getViewId(listChild);
                                    if (!TextUtils.isEmpty(viewId)) {
                                        event.put("elementId", viewId);
                                    }
                                    viewNode = AutoUtil.getViewPathAndPosition(listChild);
                                } else {
                                    viewNode = null;
                                }
                            } else {
                                viewNode = null;
                            }
                        } catch (Exception ignored) {
                            viewNode = null;
                        }
                    }
                } catch (Exception e) {
                    // A failure in this reflective branch returns early, before "event" is put, so
                    // the payload then has no event object.
                    return;
                }
            } else {
                viewNode = null;
            }

            if (text != null) {
                event.put("elementContent", text);
            }
            // A configured element type wins here too. The view node's type is used only when a
            // node was resolved.
            if (!TextUtils.isEmpty(elementTypeType)) {
                event.put("elementType", elementTypeType);
            } else if (viewNode != null) {
                event.put("elementType", viewNode.getViewType());
            }
            if (viewNode != null) {
                event.put("elementPath", viewNode.getViewPath());
                event.put("elementSelector", viewNode.getViewOriginalPath());
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Each call creates a SecureRandom and stores one random int, possibly negative, as traceId. A
     * new builder call therefore gets a fresh id.
     */
    protected void putType(JSONObject jsonObject) {
        try {
            final int trackId = new SecureRandom().nextInt();
            jsonObject.put("traceId", trackId);
            jsonObject.put("type", "track");
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Auto-tracked events always use the method "autoTrack".
     */
    private void putMethod(JSONObject jsonObject) {
        putMethod(jsonObject, "autoTrack");
    }

    /**
     * Subclasses can set another method name. An empty or null name is ignored and leaves any
     * earlier value.
     */
    protected void putMethod(JSONObject jsonObject, String method) {
        if (TextUtils.isEmpty(method)) return;
        try {
            jsonObject.put("method", method);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Merges the two context sources. When both are non-empty, each non-null entry of
     * assist_context is copied into the builder's context, replacing keys that are already there.
     * For example, {a:1,b:2} with assist {b:3,c:4} gives {a:1,b:3,c:4}. When only assist_context
     * has entries it is used as is, and when neither does no key is written.
     */
    protected void putContext(JSONObject jsonObject, JSONObject assist_context) {
        if (context != null && context.length() > 0) {
            try {
                if (assist_context != null && assist_context.length() > 0) {
                    try {
                        Iterator<String> keys = assist_context.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object opt = assist_context.opt(key);
                            if (opt != null) {
                                // This writes into the builder's own context object, so after the
                                // merge the object given to withContext(JSONObject) also holds the
                                // assist keys.
                                context.put(key, opt);
                            }
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
                jsonObject.put("context", context);
            } catch (Exception e) {
                //ignore
            }
        } else if (assist_context != null && assist_context.length() > 0) {
            try {
                jsonObject.put("context", assist_context);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Plain builds pass no assist object, so only the builder's context can appear.
     */
    protected void putContext(JSONObject jsonObject) {
        putContext(jsonObject, null);
    }

    /**
     * A null or empty map clears the context. If the conversion to JSONObject throws, the context
     * also ends up null.
     */
    public Builder withContext(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(map);
            } catch (Exception e) {
                //ignore
            }
            context = jsonObject;
        } else {
            context = null;
        }
        return (Builder) this;
    }

    /**
     * Keeps the given object itself, with no copy, so later changes by the caller or by putContext
     * show up in both places.
     */
    public Builder withContext(JSONObject jsonObject) {
        context = jsonObject;
        return (Builder) this;
    }

    /**
     * Library and device details go into a nested "lib" object. The fcm token and net data are
     * added only when present, and a thrown exception drops the whole lib object.
     */
    private void putEnv(JSONObject jsonObject) {
        try {
            JSONObject lib = new JSONObject();
            lib.put("sdkVersion", DataApi.sharedInstance().getVersion());
            lib.put("screenHeight", Env.getDeviceScreenHeight());
            lib.put("screenWidth", Env.getDeviceScreenWidth());
            lib.put("model", Env.getModel());
            lib.put("brand", Env.getBrand());
            lib.put("manufacturer", Env.getManufacturer());
            lib.put("fingerprint", Env.getFingerprint());
            lib.put("supportedAbis", Env.getSupportedAbis());
            String fcm = Env.getExtensionTokenOfFcm();
            if (!TextUtils.isEmpty(fcm)) {
                lib.put("fcm", fcm);
            }
            JSONObject net = Env.getNetAddressJsonObject();
            if (net != null) {
                lib.put("net", net);
            }
            jsonObject.put("lib", lib);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * All identity fields share one try, so an exception from any getter skips every key after it.
     * anonymousId falls back to the device id when empty, and a null userId or app key is written
     * as "".
     */
    private void putSdk(JSONObject jsonObject) {
        try {
            final String androidId = Env.getDeviceId();
            jsonObject.put("deviceId", androidId);
            final String anonymousId = Env.getAnonymousId();
            jsonObject.put("anonymousId", TextUtils.isEmpty(anonymousId) ? androidId : anonymousId);
            final DataApi sdk = DataApi.sharedInstance();
            String userId = sdk.getUserId();
            jsonObject.put("userId", null == userId ? "" : userId);
            putSdkApp(jsonObject);
            String appKey = sdk.getAppKey();
            jsonObject.put("service", null == appKey ? "" : appKey);
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", String.valueOf(Env.getOperatingSystemVersionCode()));
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * App id, version name and version code are grouped under "app". A failure leaves that key out
     * without affecting the fields around it.
     */
    private void putSdkApp(JSONObject jsonObject) {
        try {
            JSONObject app = new JSONObject();
            app.put("id", Env.getPackageName());
            app.put("version", Env.getPackageVersion());
            app.put("versionCode", Env.getPackageVersionCode());
            jsonObject.put("app", app);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * networkType is written only when the utility returns a non-empty string. Some callers pass a
     * null context here, for example a tab build with nothing to resolve.
     */
    protected void putNetwork(JSONObject jsonObject, Context context) {
        final String networkType = NetworkUtils.getNetworkType(context);
        if (!TextUtils.isEmpty(networkType)) {
            try {
                jsonObject.put("networkType", networkType);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * The offset comes straight from Env, and a failure leaves the key out.
     */
    protected void putTimezoneOffset(JSONObject jsonObject) {
        try {
            jsonObject.put("timezoneOffset", Env.getTimeZoneOffset());
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Passing a null id makes the general overload look up the id from the view itself.
     */
    private void putEventOfClick(JSONObject jsonObject, View view, String content, boolean withChildren) {
        putEventOfClick(jsonObject, view, null, content, withChildren);
    }

    /**
     * A caller-supplied id, such as a menu id name, takes priority over the view's own id. Content
     * falls back to the view node's text only when it is null, so an empty string given by the
     * caller is kept as "".
     */
    private void putEventOfClick(JSONObject jsonObject, View view, String id, String content, boolean withChildren) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getTimeMillis());
            String viewId = id;
            if (TextUtils.isEmpty(viewId)) {
                viewId = AutoUtil.getViewId(view);
            }
            if (!TextUtils.isEmpty(viewId)) {
                event.put("elementId", viewId);
            }
            // withChildren is handed to AutoUtil and affects how the view node, including its
            // content, is collected.
            ViewNode viewNode = AutoUtil.getViewPathAndPosition(view, withChildren);
            if (TextUtils.isEmpty(elementTypeType)) {
                event.put("elementType", viewNode.getViewType());
            } else {
                event.put("elementType", elementTypeType);
            }
            String elementContentV = content;
            if (elementContentV == null) {
                elementContentV = viewNode.getViewContent();
            }
            if (elementContentV != null) {
                event.put("elementContent", elementContentV);
            }
            event.put("elementPath", viewNode.getViewPath());
            event.put("elementSelector", viewNode.getViewOriginalPath());
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * For a CalendarView, the pressed state of the view serves as the withChildren flag. The path,
     * type and selector come from the view node as in other clicks.
     */
    private void putEventOfClick(JSONObject jsonObject, CalendarView view, int year, int month, int dayOfMonth) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getTimeMillis());
            String viewId = AutoUtil.getViewId(view);
            if (!TextUtils.isEmpty(viewId)) {
                event.put("elementId", viewId);
            }
            ViewNode viewNode = AutoUtil.getViewPathAndPosition(view, view != null && view.isPressed());
            if (TextUtils.isEmpty(elementTypeType)) {
                event.put("elementType", viewNode.getViewType());
            } else {
                event.put("elementType", elementTypeType);
            }
            // The fallback text is the year followed by the month and day, each padded to two
            // digits. For example, year 1, month 2 and day 3 give "10203". month is written as
            // received, with no offset added.
            String defaultText = String.format(Locale.ENGLISH, "%1$d%2$02d%3$02d", year, month, dayOfMonth);
            String viewText = viewNode.getViewContent();
            // View text is preferred, and the date digits are used only when the node has no text,
            // so elementContent is always present here.
            if (TextUtils.isEmpty(viewText)) {
                viewText = defaultText;
            }
            event.put("elementContent", viewText);
            event.put("elementPath", viewNode.getViewPath());
            event.put("elementSelector", viewNode.getViewOriginalPath());
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Stores the activity that dialog, tab, page view and app event builds read later. Call it
     * before build.
     */
    Builder withActivity(Activity activity) {
        this.activity = activity;
        return (Builder) this;
    }

    /**
     * Stores the fragment that the tab build uses to find an activity when none was set.
     */
    Builder withFragment(Object fragment) {
        this.fragment = fragment;
        return (Builder) this;
    }

    /**
     * Stores an element type that overrides the detected one in every click event built
     * afterwards.
     */
    Builder withElementType(String type) {
        elementTypeType = type;
        return (Builder) this;
    }

    /**
     * Stores content that only build(View, boolean) uses as the click text.
     */
    Builder withElementContent(String content) {
        elementContent = content;
        return (Builder) this;
    }

    /**
     * A public and final setter, so subclasses cannot change how the event timestamp is fixed.
     */
    public final Builder withTimeMillis(long timeMillis) {
        time = timeMillis;
        return (Builder) this;
    }

    /**
     * A time that was never set or is not positive falls back to the current clock. It is read
     * afresh at each event put, so unset builds get the time of building.
     */
    private long getTimeMillis() {
        return time <= 0 ? System.currentTimeMillis() : time;
    }

    /**
     * Page view event with a referrer title and screen. A null context aborts before anything is
     * written, and the fragment field is handed on to the event step.
     */
    JSONObject build(Context context, String referrerTitle, String referrerScreen) {
        if (context == null) {
            return null;
        }
        try {
            putType(json);
            putMethod(json);
            putEventOfView(json, fragment, referrerTitle, referrerScreen);
            putNetwork(json, context);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    private void putEventOfView(JSONObject jsonObject, Object fragment, String referrerTitle,
                                String referrerScreen) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "view");
            event.put("time", getTimeMillis());
            // Null title or screen becomes "", so the keys are always present.
            event.put("title", referrerTitle == null ? "" : referrerTitle);
            event.put("screen", referrerScreen == null ? "" : referrerScreen);
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Page-leave event. It needs a non-null context and carries the current and referrer pages
     * plus the time spent.
     */
    JSONObject build(Context context, String currentTitle, String currentScreen, String referrerTitle,
                     String referrerScreen, long stayMillis) {
        if (context == null) {
            return null;
        }
        try {
            putType(json);
            putMethod(json);
            // Arguments go in the callee's order, screen before title, which differs from this
            // method's own parameter order.
            putEventOfPageLeave(json, currentScreen, currentTitle, referrerTitle, referrerScreen, stayMillis);
            putNetwork(json, context);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    private void putEventOfPageLeave(JSONObject jsonObject, String currentScreen,
                                     String currentTitle, String referrerTitle, String referrerScreen, long stayMillis) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "leave");
            event.put("time", getTimeMillis());
            event.put("title", currentTitle == null ? "" : currentTitle);
            event.put("screen", currentScreen == null ? "" : currentScreen);
            event.put("referrerTitle", referrerTitle == null ? "" : referrerTitle);
            event.put("referrerScreen", referrerScreen == null ? "" : referrerScreen);
            // Duration is written exactly as passed, with no unit conversion or range check.
            event.put("duration", stayMillis);
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Page view tied to the recorded activity. Without one, null is returned and the json stays
     * untouched by this call.
     */
    JSONObject build(String preTitle, String preScreen) {
        if (activity == null) {
            return null;
        }
        try {
            putType(json);
            putMethod(json);
            putEventOfView(json, preTitle, preScreen);
            putNetwork(json, activity);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    private void putEventOfView(JSONObject jsonObject, String preTitle, String preScreen) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "view");
            event.put("time", getTimeMillis());
            event.put("title", preTitle == null ? "" : preTitle);
            event.put("screen", preScreen == null ? "" : preScreen);
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * Named custom event. The activity, which may be null, is used for the network lookup.
     */
    JSONObject build(String eventName, JSONObject eventPropertiesJsonObject) {
        try {
            putType(json);
            putMethod(json);
            putEventWithData(json, eventName, eventPropertiesJsonObject);
            putNetwork(json, activity);
            putTimezoneOffset(json);
            putContext(json);
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Only an event named "appStart" with properties copies title, screen and the two flags. All
     * other names get just name and time.
     */
    private void putEventWithData(JSONObject jsonObject, String eventName, JSONObject eventPropertiesJsonObject) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            event.put("time", getTimeMillis());
            if (eventPropertiesJsonObject != null && "appStart".equals(eventName)) {//需要事件属性
                event.put("title", eventPropertiesJsonObject.optString("title"));
                event.put("screen", eventPropertiesJsonObject.optString("screen"));
                if (eventPropertiesJsonObject.has("firstStart")) {
                    // Flags are stored as 1 or 0. getBoolean throws for a value that is not a
                    // boolean; the catch then drops the whole event, while build still returns
                    // json.
                    event.put("firstStart", getBooleanValue(eventPropertiesJsonObject.getBoolean("firstStart")));
                }
                if (eventPropertiesJsonObject.has("resumeFromBackground")) {
                    event.put("resumeFromBackground", getBooleanValue(eventPropertiesJsonObject.getBoolean("resumeFromBackground")));
                }
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * App end event. The payload context also gets traffic byte counts, merged over the builder's
     * own context.
     */
    JSONObject build(long appStartTimeMillis, Long durationMillis) {
        try {
            putType(json);
            putMethod(json);
            putEventWithData(json, appStartTimeMillis, durationMillis);
            putNetwork(json, activity);
            putTimezoneOffset(json);
            putContext(json, getTrafficContextJson());
            return json;
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Returns received and sent byte counts under "trb" and "tsb". A primary reading of -1
     * triggers the manual reading, and only values of 0 or more are added. When both are
     * unavailable the object stays empty, and putContext then ignores it.
     */
    private JSONObject getTrafficContextJson() {
        TrafficManager trafficManager = TrafficManager.ins();
        final JSONObject json = new JSONObject();
        try {
            long rxBytes = trafficManager.getRxBytes();
            if (rxBytes == -1) {
                rxBytes = trafficManager.getRxBytesManual();
            }
            if (rxBytes > -1) {
                json.put("trb", rxBytes);
            }
            long txBytes = trafficManager.getTxBytes();
            if (txBytes == -1) {
                txBytes = trafficManager.getTxBytesManual();
            }
            if (txBytes > -1) {
                json.put("tsb", txBytes);
            }
        } catch (Exception e) {
            //ignore
        }
        return json;
    }

    /**
     * The appEnd event keeps the given start time and adds a duration only when one is supplied,
     * since a null Long means none.
     */
    private void putEventWithData(JSONObject jsonObject, long appStartTimeMillis, Long durationMillis) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "appEnd");
            event.put("time", getTimeMillis());
            event.put("appStartTime", appStartTimeMillis);
            if (durationMillis != null) {
                event.put("duration", durationMillis);
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Subclass hook for login events. The previous user id is included only when it is non-empty.
     */
    protected void putEventOfLogin(JSONObject jsonObject, String lastUserId) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "login");
            event.put("time", getTimeMillis());
            if (!TextUtils.isEmpty(lastUserId)) {
                event.put("lastUserId", lastUserId);
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Logout counterpart of putEventOfLogin, with the same optional lastUserId rule.
     */
    protected void putEventOfLogout(JSONObject jsonObject, String lastUserId) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "logout");
            event.put("time", getTimeMillis());
            if (!TextUtils.isEmpty(lastUserId)) {
                event.put("lastUserId", lastUserId);
            }
            jsonObject.put("event", event);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Maps true to 1 and false to 0 for the appStart flags.
     */
    private int getBooleanValue(boolean b) {
        return b ? 1 : 0;
    }

}
