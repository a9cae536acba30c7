/*
 * Inspects arbitrary objects by reflection to tell whether they are Fragment instances from the
 * platform, support or androidx libraries, and reads their state without compiling against any of
 * those libraries. Each state reader looks up a public method by name on the object's runtime
 * class and turns any lookup, invocation or type failure into false, or into null for the context.
 * isVisible combines the hidden flag, the user-visible hint and the resumed state of the fragment
 * and, when one exists, of its parent. isIgnoredFragment filters objects by exact class name
 * against a fixed list.
 */
package party.analytics.android.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class FragmentUtils {

    // 需要忽略的 Fragment 类名
    static final String[] PARTICULAR_FRAGMENT_NAMES = {
            "com.bumptech.glide.manager.SupportRequestManagerFragment",
    };

    /**
     * 兼容判断多种 Fragment 页面是否可见
     *
     * @param fragmentObject Object
     * @return boolean
     */
    public static boolean isVisible(Object fragmentObject) {
        // parentObject stays null when the object has no public getParentFragment or the call
        // throws, so such objects are judged by their own state alone.
        Object parentObject = null;
        try {
            Method method = fragmentObject.getClass().getMethod("getParentFragment");
            parentObject = method.invoke(fragmentObject);
        } catch (Exception e) {
            YpdLog.e(e);
        }

        try {
            //  没有父 Fragment，则当前 Fragment 只需要判断自身状态
            if (null == parentObject) {
                if (!FragmentUtils.isHidden(fragmentObject) &&
                        FragmentUtils.fragmentGetUserVisibleHint(fragmentObject) &&
                        FragmentUtils.isResumed(fragmentObject)) {
                    return true;
                }

            } else {  // 存在父 Fragment
                // Worked example: a child fragment inside a ViewPager page that is not hidden, has
                // a true hint and is resumed still yields false if its parent's hint is false.
                if (!FragmentUtils.isHidden(fragmentObject) &&
                        FragmentUtils.fragmentGetUserVisibleHint(fragmentObject) &&
                        FragmentUtils.isResumed(fragmentObject) &&
                        // 父 Fragment 状态也需要判断（针对与 ViewPager 嵌套 Fragment 场景）
                        !FragmentUtils.isHidden(parentObject) &&
                        FragmentUtils.fragmentGetUserVisibleHint(parentObject) &&
                        FragmentUtils.isResumed(parentObject)) {
                    return true;
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }

        // Reached when any check fails or an exception escapes the helpers. A null fragment also
        // ends here, because the hint helper returns false for null.
        return false;
    }

    public static boolean fragmentGetUserVisibleHint(Object fragmentObject) {

        // Defaults to false, so an object whose hint cannot be read counts as not visible.
        boolean userVisibleHint = false;
        try {
            Method method = fragmentObject.getClass().getMethod("getUserVisibleHint");
            Object result = method.invoke(fragmentObject);
            // The instanceof guard leaves the default false for a null or non-Boolean result.
            if (result instanceof Boolean) {
                userVisibleHint = (boolean) result;
            }
        } catch (Exception e) {
            //ignored
        }

        return userVisibleHint;
    }

    public static boolean isHidden(Object fragmentObject) {

        // Defaults to false, so an object whose hidden state cannot be read is treated as shown,
        // and isVisible then decides by the other checks.
        boolean isHidden = false;

        try {
            Method method = fragmentObject.getClass().getMethod("isHidden");
            Object result = method.invoke(fragmentObject);
            if (result instanceof Boolean) {
                isHidden = (boolean) result;
            }
        } catch (Exception e) {
            //ignored
        }

        return isHidden;
    }

    public static boolean isFragment(Object beanObject) {
        if (beanObject == null) {
            return false;
        }

        Class<?> appFragment = null;
        Class<?> supportFragment = null;
        Class<?> androidxFragment = null;

        try {
            // Each class is looked up in its own try block, so a missing library leaves only its
            // own reference null without stopping the other lookups.
            appFragment = Class.forName("android.app.Fragment");
        } catch (Exception e) {
            //ignored
        }

        try {
            supportFragment = Class.forName("android.support.v4.app.Fragment");
        } catch (Exception e) {
            //ignored
        }

        try {
            androidxFragment = Class.forName("androidx.fragment.app.Fragment");
        } catch (Exception e) {
            //ignored
        }

        // No Fragment class could be loaded, so nothing can match.
        if (supportFragment == null && androidxFragment == null && appFragment == null) {
            return false;
        }

        try {
            if (supportFragment != null && supportFragment.isInstance(beanObject)) {
                return true;
            } else if (androidxFragment != null && androidxFragment.isInstance(beanObject)) {
                return true;
            }

            if (appFragment != null && appFragment.isInstance(beanObject)) {
                return true;
            }
        } catch (Exception e) {
            //ignored
        }

        return false;
    }

    /**
     * 判断当前 Fragment resumed 状态
     *
     * @param fragmentObject Object
     * @return boolean
     */
    public static boolean isResumed(Object fragmentObject) {

        try {
            Method method = fragmentObject.getClass().getMethod("isResumed");
            Object result = method.invoke(fragmentObject);
            // The cast throws for a null or non-Boolean result, and that exception is caught, so
            // the method returns false.
            return (boolean) result;
        } catch (Exception e) {
            //ignored
        }

        return false;
    }

    /**
     * 判断是否是产生异常的 Fragment
     *
     * @param fragmentObject Object
     * @return boolean
     */
    public static boolean isIgnoredFragment(Object fragmentObject) {

        // Null counts as ignored, so callers skip it.
        if (fragmentObject == null) {
            return true;
        }
        // getCanonicalName returns null for anonymous and local classes, and TextUtils.isEmpty
        // treats null as empty, so such fragments are never ignored. The match is exact, so a
        // subclass of a listed class is not ignored.
        String screenName = (fragmentObject.getClass().getCanonicalName());
        if (!TextUtils.isEmpty(screenName)) {
            for (String name : PARTICULAR_FRAGMENT_NAMES) {
                if (name.equals(screenName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 从 Fragment 中提取 Context
     *
     * @param fragmentObject Object
     * @return Context
     */
    public static Context getContextFromFragment(Object fragmentObject) {
        Context context = null;
        if (null != fragmentObject) {

            // 兼容 android.app、android.support.v4 与 androidx 三种 Fragment
            Class<?> appFragment = null;
            Class<?> supportFragment = null;
            Class<?> androidxFragment = null;

            try {
                supportFragment = Class.forName("android.support.v4.app.Fragment");
            } catch (Exception e) {
                //ignored
            }

            try {
                appFragment = Class.forName("android.app.Fragment");
            } catch (Exception e) {
                //ignored
            }

            try {
                androidxFragment = Class.forName("androidx.fragment.app.Fragment");
            } catch (Exception e) {
                //ignored
            }

            Class<?> tempClass = null;

            // The support class is checked first, then the platform class, then androidx. The
            // first type the object is an instance of decides whose declared getContext is
            // invoked.
            if (supportFragment != null && supportFragment.isInstance(fragmentObject)) {
                tempClass = supportFragment;
            } else if (appFragment != null && appFragment.isInstance(fragmentObject)) {
                tempClass = appFragment;
            } else if (androidxFragment != null && androidxFragment.isInstance(fragmentObject)) {
                tempClass = androidxFragment;
            }
            if (tempClass != null) {
                try {
                    Method method = tempClass.getMethod("getContext");
                    Object result = method.invoke(fragmentObject);
                    // A null or non-Context result leaves context null. Context also stays null if
                    // the call fails or the object matches no known Fragment type.
                    context = result instanceof Context ? (Context) result : null;
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return context;
    }
}
