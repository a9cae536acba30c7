package party.analytics.android.sdk.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import party.analytics.android.R;
import party.analytics.android.sdk.ITrackScreen;
import party.analytics.android.sdk.ITrackSyncProperties;
import party.analytics.android.sdk.annotation.AutoTrackViewScreenUrl;
import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.model.ViewNode;

public class AutoUtil {

    private final static LruCache<String, WeakReference<Object>> sLruCache = new LruCache<>(10);
    private final static ArrayList<String> sOSViewPackage = new ArrayList<String>() {
        {
            add("android##widget");
            add("android##support##v7##widget");
            add("android##support##design##widget");
            add("android##support##text##emoji##widget");
            add("androidx##appcompat##widget");
            add("androidx##emoji##widget");
            add("androidx##cardview##widget");
            add("com##google##android##material");
        }
    };

    private static final Set<String> mPermissionGrantedSet = new HashSet<>();

    /**
     * 提取 Activity Context，如果 context 没获取到，则从 View 追寻
     *
     * @param context Context
     * @param view    View
     * @return Activity
     */
    public static Activity findActivityFromContext(Context context, View view) {
        Activity activity = null;
        try {
            if (context != null) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                }

                if (activity == null && view != null) {
                    Context mContext = view.getContext();
                    if (mContext != null && mContext instanceof Activity) {
                        activity = (Activity) mContext;
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return activity;
    }

    /**
     * 提取当前 View 父元素(Fragment) 的实例
     *
     * @param view 当前 View
     * @return Fragment 实例
     */
    public static Object findFragmentFromView(View view) {
        return findFragmentFromView(view, null);
    }

    /**
     * 提取当前 View 父元素(Fragment) 的实例
     *
     * @param view     当前 View
     * @param activity Activity，可为空
     * @return Fragment 实例
     */
    public static Object findFragmentFromView(View view, Activity activity) {
        Object fragmentObject = null;
        try {
            if (view != null) {
                String fragmentName = (String) view.getTag(R.id.x_pa_tag_view_fragment_name_auto);
                String fragmentNameWithApi = (String) view.getTag(R.id.x_pa_tag_view_fragment_name_api);
                if (!TextUtils.isEmpty(fragmentNameWithApi)) {
                    fragmentName = fragmentNameWithApi;
                }
                if (TextUtils.isEmpty(fragmentName)) {
                    if (activity == null) {
                        activity = findActivityFromContext(view.getContext(), view);
                    }
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            // 判断 Activity 对应的 Window 是否依旧有效
                            if (window.isActive()) {
                                // 读取 DecorView 根视图上的 Fragment 名称，结果未被使用
                                window.getDecorView().getRootView().getTag(R.id.x_pa_tag_view_fragment_name_auto);
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(fragmentName)) {
                    WeakReference<Object> fragmentWeakReference = null;
                    if (Build.VERSION.SDK_INT >= 12) {
                        fragmentWeakReference = sLruCache.get(fragmentName);
                    }
                    if (fragmentWeakReference != null) {
                        fragmentObject = fragmentWeakReference.get();
                    }
                    if (fragmentObject == null) {
                        fragmentObject = Class.forName(fragmentName).newInstance();
                        if (Build.VERSION.SDK_INT >= 12) {
                            sLruCache.put(fragmentName, new WeakReference<Object>(fragmentObject));
                        }
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return fragmentObject;
    }

    /**
     * 从 View 获取 id 信息
     *
     * @param view View
     * @return viewId
     */
    public static String getViewId(View view) {
        String viewId = null;
        try {
            viewId = (String) view.getTag(R.id.x_pa_tag_view_id_);
            if (TextUtils.isEmpty(viewId) && view.getId() != View.NO_ID) {
                // 说明：R.id.id... => id...
                viewId = view.getContext().getResources().getResourceEntryName(view.getId());
                if (viewId != null) {
                    view.setTag(R.id.x_pa_tag_view_id_, viewId);
                }
            }

        } catch (Exception e) {
            //ignored
        }
        return viewId;
    }

    /**
     * 从 View 获取文档信息
     *
     * @param view View
     * @return String
     */
    public static String getViewText(View view) {

        if (view instanceof EditText) {
            return "";
        }
        CharSequence viewText = null;
        Class<?> switchCompatClass = null;

        try {
            // support 库中的 SwitchCompat
            switchCompatClass = Class.forName("android.support.v7.widget.SwitchCompat");
        } catch (Exception e) {
            //ignored
        }

        if (switchCompatClass == null) {
            try {
                // androidx 库中的 SwitchCompat
                switchCompatClass = Class.forName("androidx.appcompat.widget.SwitchCompat");
            } catch (Exception e) {
                //ignored
            }
        }

        try {
            if (view instanceof CheckBox) {
                viewText = ((CheckBox) view).getText();
            } else if (null != switchCompatClass && switchCompatClass.isInstance(view)) {
                // SwitchCompat 通过反射读取开关文本
                boolean isChecked = ((CompoundButton) view).isChecked();
                Method method;
                if (isChecked) {
                    method = view.getClass().getMethod("getTextOn");
                } else {
                    method = view.getClass().getMethod("getTextOff");
                }
                viewText = (String) method.invoke(view);
            } else if (view instanceof RadioButton) {
                viewText = ((RadioButton) view).getText();
            } else if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                boolean isChecked = toggleButton.isChecked();
                if (isChecked) {
                    viewText = toggleButton.getTextOn();
                } else {
                    viewText = toggleButton.getTextOff();
                }
            } else if (view instanceof Button) {
                viewText = ((Button) view).getText();
            } else if (view instanceof CheckedTextView) {
                viewText = ((CheckedTextView) view).getText();
            } else if (view instanceof TextView) {
                viewText = ((TextView) view).getText();
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (!TextUtils.isEmpty(imageView.getContentDescription())) {
                    viewText = imageView.getContentDescription().toString();
                }
            } else {
                viewText = view.getContentDescription();
            }
            if (TextUtils.isEmpty(viewText) && view instanceof TextView) {
                viewText = ((TextView) view).getHint();
            }

            if (null != viewText && !TextUtils.isEmpty(viewText)) {
                return viewText.toString();
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }

        return "";
    }

    /**
     * 通过反射获取开关类按钮的文本内容
     *
     * @param view CompoundButton
     * @return getText
     */
    public static String getCompoundButtonText(View view) {
        try {
            Method method;
            boolean isChecked = ((CompoundButton) view).isChecked();
            if (isChecked) {
                method = view.getClass().getMethod("getTextOn");
            } else {
                method = view.getClass().getMethod("getTextOff");
            }

            return (String) method.invoke(view);
        } catch (Exception e) {
            //ignored
        }

        return "UNKNOWN";
    }

    public static String getViewTypeByReflect(View view) {
        String viewType = view.getClass().getCanonicalName();

        Class<?> clazz = getClassByName("android.widget.Switch");
        if (clazz != null && clazz.isInstance(view)) {
            viewType = getViewType(viewType, "Switch");
        } else if ((clazz = getClassByName("android.support.v7.widget.SwitchCompat")) != null && clazz.isInstance(view)) {
            viewType = getViewType(viewType, "SwitchCompat");
        } else if ((clazz = getClassByName("androidx.appcompat.widget.SwitchCompat")) != null && clazz.isInstance(view)) {
            viewType = getViewType(viewType, "SwitchCompat");
        }

        return viewType;
    }

    /**
     * 通过反射类型判断 View 类型
     *
     * @param view View
     * @return ViewType
     */
    public static String getViewGroupTypeByReflect(View view) {
        String viewGroupType = view.getClass().getCanonicalName();

        Class<?> clazz = getClassByName("android.support.v7.widget.CardView");
        if (clazz != null && clazz.isInstance(view)) {
            viewGroupType = getViewType(viewGroupType, "CardView");
        } else if ((clazz = getClassByName("androidx.cardview.widget.CardView")) != null && clazz.isInstance(view)) {
            viewGroupType = getViewType(viewGroupType, "CardView");
        } else if ((clazz = getClassByName("android.support.design.widget.NavigationView")) != null && clazz.isInstance(view)) {
            viewGroupType = getViewType(viewGroupType, "NavigationView");
        } else if ((clazz = getClassByName("com.google.android.material.navigation.NavigationView")) != null && clazz.isInstance(view)) {
            viewGroupType = getViewType(viewGroupType, "NavigationView");
        }
        return viewGroupType;
    }

    /**
     * 根据包名判断是否返回具体名称
     *
     * @param viewName   view name
     * @param systemName system name
     * @return typeName
     */
    public static String getViewType(String viewName, String systemName) {
        if (TextUtils.isEmpty(viewName)) {
            return systemName;
        }
        if (TextUtils.isEmpty(systemName)) {
            return viewName;
        }

        if (isOSViewByPackage(viewName)) {
            return systemName;
        }
        return viewName;
    }

    /**
     * 判断是否是系统自带，导航框，底部 Tab 等
     *
     * @param viewTypeName String
     * @return boolean
     */
    private static boolean isOSViewByPackage(String viewTypeName) {
        if (TextUtils.isEmpty(viewTypeName)) {
            return false;
        }

        viewTypeName = viewTypeName.replace(".", "##");

        for (String wp : sOSViewPackage) {
            if (viewTypeName.startsWith(wp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 遍历 下层 所有的的 View 进行读取内容
     *
     * @param contentInfo String
     * @param rootView    View
     * @return String
     */
    public static String traverseView(StringBuilder contentInfo, ViewGroup rootView) {
        try {
            if (null == contentInfo) {
                contentInfo = new StringBuilder();
            }

            if (null == rootView) {
                return contentInfo.toString();
            }

            //遍历所有子view
            final int count = rootView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = rootView.getChildAt(i);
                if (null != child && android.view.View.VISIBLE == child.getVisibility()) {
                    if (child instanceof ViewGroup) {
                        traverseView(contentInfo, (ViewGroup) child);
                    } else {
                        if (AutoUtil.isViewIgnored(child)) {
                            //no-op
                        } else {
                            String childText = getViewText(child);
                            if (!TextUtils.isEmpty(childText)) {
                                contentInfo.append(childText).append("-");
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            YpdLog.e(e);
        }

        return (null != contentInfo ? contentInfo.toString() : "");
    }

    private static Class<?> getClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // no-op
        }
        return null;
    }

    /**
     * 检验是否忽略自动搜集或者扫描，仅在类为空时忽略
     *
     * @param clazz Class
     * @return 是否忽略
     */
    public static boolean isViewIgnored(Class clazz) {
        if (null == clazz) {
            return true;
        }
        return false;
    }

    /**
     * 检验是否忽略自动搜集或者扫描，仅在 View 为空时忽略
     *
     * @param view View
     * @return 是否忽略
     */
    public static boolean isViewIgnored(View view) {
        if (null == view) {
            return true;
        }
        return false;
    }

    /**
     * 获取 view 的 path & position
     *
     * @param view View
     * @return ViewNode
     */
    public static ViewNode getViewPathAndPosition(View view) {
        return getViewPathAndPosition(view, false);
    }

    /**
     * 获取 view 的 path & position
     *
     * @param view                View
     * @param ignoreAndroidViewIds 是否忽略 Android 自带的 ViewId
     * @return ViewNode
     */
    public static ViewNode getViewPathAndPosition(View view, boolean ignoreAndroidViewIds) {
        return ViewUtil.getViewPathAndPosition(view, ignoreAndroidViewIds);
    }

    /**
     * 检查是否有指定权限，该处仅打印，禁止抛出错误，避免 App 出现崩溃风险
     *
     * @param context    Context
     * @param permission 权限名称
     * @return 是否通过
     */
    public static boolean checkHasPermission(Context context, String permission) {
        try {
            if (mPermissionGrantedSet.contains(permission)) {
                return true;
            }

            Class<?> contextCompat = null;
            try {
                // 低版本
                contextCompat = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception e) {
                // ignore
            }

            if (contextCompat == null) {
                try {
                    // 高版本
                    contextCompat = Class.forName("androidx.core.content.ContextCompat");
                } catch (Exception e) {
                    // ignore
                }
            }

            // 如果没导入 SDK，则表示通过
            if (contextCompat == null) {
                mPermissionGrantedSet.add(permission);
                return true;
            }

            Method checkSelfPermissionMethod = contextCompat.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
            int result = (Integer) checkSelfPermissionMethod.invoke(null, context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                YpdLog.i("Permission", "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
                return false;
            } else {
                mPermissionGrantedSet.add(permission);
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }

        return true;
    }

    /**
     * 如果 Fragment 页面需要增加 Fragment 页面名称时，则使用此方法获取当前页面
     * <p>
     * screenName = activityName | fragmentName
     *
     * @param fragment fragment
     * @param activity activity，如果有 activity ，可以传入，用以提升效率
     * @return 返回页面 Title 与 页面名称
     */
    public static Pair<String, String> getScreenNameAndTitleFromFragment(Object fragment, Activity activity) {

        String screenName = null;
        String activityTitle = null;

        try {

            if (TextUtils.isEmpty(screenName)) {
                if (fragment.getClass().isAnnotationPresent(TrackTitle.class)) {
                    TrackTitle trackTitle = fragment.getClass().getAnnotation(TrackTitle.class);
                    if (trackTitle != null) {
                        activityTitle = trackTitle.title();
                    }
                }
            }

            boolean isEmptyTitle = TextUtils.isEmpty(activityTitle);
            boolean isEmptyName = TextUtils.isEmpty(screenName);

            if (isEmptyTitle || isEmptyName) {

                if (activity == null) {
                    activity = getActivityFromFragment(fragment);
                }

                if (activity != null) {

                    if (isEmptyTitle) {
                        activityTitle = getActivityTitle(activity);
                    }

                    if (isEmptyName) {
                        String fragmentName = fragment.getClass().getCanonicalName();
                        String activityName = activity.getClass().getCanonicalName();
                        screenName = String.format(Locale.CHINA, "%s|%s", activityName, fragmentName);
                    }
                }
            }

            if (TextUtils.isEmpty(screenName)) {
                screenName = fragment.getClass().getCanonicalName();
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }

        return new Pair<>(activityTitle, screenName);
    }

    /**
     * 获取 screenName & Title
     * 页面名称=activity.getCanonicalName();
     *
     * @param activity Activity
     * @return Pair<Title, ScreenName>
     */
    public static Pair<String, String> getScreenNameAndTitle(Activity activity) {

        String screenName = null;
        String title = null;

        if (null != activity) {
            try {
                title = getActivityTitle(activity);
                screenName = activity.getClass().getCanonicalName();
            } catch (Exception e) {
                //ignore
            }
        }

        return new Pair<>(title, screenName);
    }

    /**
     * 从 Fragment 中获取到其所属的 Activity
     *
     * @param fragment Object
     * @return Activity
     */
    public static Activity getActivityFromFragment(Object fragment) {
        Activity activity = null;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                Method method = fragment.getClass().getMethod("getActivity");
                if (method != null) {
                    activity = (Activity) method.invoke(fragment);
                }
            }
        } catch (Exception e) {
            //ignored
        }
        return activity;
    }

    /**
     * 获取 Activity title
     *
     * @param activity Activity
     * @return Title
     */
    public static String getActivityTitle(Activity activity) {
        if (activity == null) {
            return null;
        }
        String activityTitle = null;
        try {
            Class<?> activityClass = activity.getClass();

            if (activityClass != null) {
                if (activityClass.isAnnotationPresent(TrackTitle.class)) {

                    TrackTitle trackTitle = activityClass.getAnnotation(TrackTitle.class);
                    if (trackTitle != null) {
                        activityTitle = trackTitle.title();
                    }
                } else {
                    String className = activityClass.getCanonicalName();
                    if (TextUtils.equals(className, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")) {
                        activityTitle = "Google Login";
                    } else if (TextUtils.equals(className, "com.android.billingclient.api.ProxyBillingActivity")) {
                        activityTitle = "Google Pay";
                    }
                }
            }

            if (TextUtils.isEmpty(activityTitle)) {
                if (Build.VERSION.SDK_INT >= 11) {
                    String toolbarTitle = getToolbarTitle(activity);
                    if (!TextUtils.isEmpty(toolbarTitle)) {
                        activityTitle = toolbarTitle;
                    }
                }
            }

            if (TextUtils.isEmpty(activityTitle)) {
                activityTitle = activity.getTitle().toString();
            }

            if (TextUtils.isEmpty(activityTitle)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    if (activityInfo != null) {
                        CharSequence charSequence = activityInfo.loadLabel(packageManager);
                        if (!TextUtils.isEmpty(charSequence)) {
                            return charSequence.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
            activityTitle = null;
        }
        return activityTitle;
    }

    static String getToolbarTitle(Activity activity) {
        String toolbarTitle = null;
        try {
            if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
                //如果是 QQ 登录，则使用 getTitle 获取当前标题内容
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    toolbarTitle = activity.getTitle().toString();
                }
            } else {
                ActionBar actionBar = null;
                if (Build.VERSION.SDK_INT >= 11) {
                    actionBar = activity.getActionBar();
                }
                if (null != actionBar) {
                    if (!TextUtils.isEmpty(actionBar.getTitle())) {
                        toolbarTitle = actionBar.getTitle().toString();
                    }
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return toolbarTitle;
    }

    private static Class<?> compatActivity() {
        Class<?> toolbarCompatClass = null;
        try {
            toolbarCompatClass = Class.forName("android.support.v7.app.AppCompatActivity");
        } catch (Exception e) {
            //ignored
        }

        if (null == toolbarCompatClass) {
            try {
                toolbarCompatClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
            } catch (Exception e) {
                //ignored
            }
        }
        return toolbarCompatClass;
    }

    /**
     * 从页面实例中获取 ScreenUrl 方法
     *
     * @param activityOrFragment Object
     * @return ScreenUrl
     */
    public static String getScreenUrl(Object activityOrFragment) {
        String screenUrl = null;
        if (activityOrFragment == null) {
            return null;
        }
        try {
            if (activityOrFragment instanceof ITrackScreen) {
                screenUrl = ((ITrackScreen) activityOrFragment).getScreenUrl();
            } else {
                AutoTrackViewScreenUrl autoTrackViewScreenUrl = activityOrFragment.getClass().getAnnotation(AutoTrackViewScreenUrl.class);
                if (autoTrackViewScreenUrl != null) {
                    screenUrl = autoTrackViewScreenUrl.screenUrl();
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return screenUrl == null ? activityOrFragment.getClass().getCanonicalName() : screenUrl;
    }

    /**
     * 寻找 AlertDialog 的位置
     *
     * @return Class<?>
     */
    @SuppressWarnings("unchecked")
    public static Class<?> findClassOfDialog() {
        Class<?> dialogClass = null;
        Class<?> tmpSupportDialog = null;
        Class<?> tmpAndroidxDialog = null;
        try {
            tmpSupportDialog = Class.forName("android.support.v7.app.AlertDialog");
        } catch (Exception e) {
            //ignored
        }
        // 高版本的 Dialog 库名已经改变 android.* --> androidx.*
        try {
            tmpAndroidxDialog = Class.forName("androidx.appcompat.app.AlertDialog");
        } catch (Exception e) {
            //ignored
        }

        if (tmpSupportDialog != null) {
            dialogClass = tmpSupportDialog;
        } else if (tmpAndroidxDialog != null) {
            dialogClass = tmpAndroidxDialog;
        }
        return dialogClass;
    }

    /**
     * 寻找 TabLayout.Tab 的类
     *
     * @return Class<?>
     */
    @SuppressWarnings("unchecked")
    public static Class<?> findClassOfTab() {
        Class<?> tabClass = null;
        Class<?> supportTabClass = null;
        Class<?> googleMaterialTabClass = null;

        try {
            supportTabClass = Class.forName("android.support.design.widget.TabLayout$Tab");
        } catch (Exception e) {
            //ignored
        }
        // Material 库中的 TabLayout.Tab
        try {
            googleMaterialTabClass = Class.forName("com.google.android.material.tabs.TabLayout$Tab");
        } catch (Exception e) {
            //ignored
        }

        if (supportTabClass != null) {
            tabClass = supportTabClass;
        } else if (googleMaterialTabClass != null) {
            tabClass = googleMaterialTabClass;
        }
        return tabClass;
    }

    /**
     * 从实现 ITrackSyncProperties 的实例中获取追踪属性
     *
     * @param instance 入参
     * @return 追踪属性，未实现时为 null
     */
    public static Map<String, Object> findContextBySync(Object instance) {
        if (instance instanceof ITrackSyncProperties) {
            return ((ITrackSyncProperties) instance).getTrackProperties();
        }
        return null;
    }

    /**
     * 从实现 ITrackSyncProperties 的实例或 context 中获取追踪属性，实例优先
     *
     * @param context  Context
     * @param instance Object
     * @return 追踪属性，均未实现时为 null
     */
    public static Map<String, Object> findContextBySync(Context context, Object instance) {
        if (instance instanceof ITrackSyncProperties) {
            return ((ITrackSyncProperties) instance).getTrackProperties();
        } else if (context instanceof ITrackSyncProperties) {
            return ((ITrackSyncProperties) context).getTrackProperties();
        }
        return null;
    }
}
