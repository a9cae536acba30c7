/*
 * Keeps a list of live activities in creation order, with the most recent at the end, and tracks
 * whether the app is in the foreground. Once init registers the lifecycle callbacks with the
 * Application, each created activity is appended and each destroyed one is removed. The started
 * and stopped callbacks count visible activities to detect foreground and background switches and
 * to sum the time spent in background. The public static methods delegate to one private instance,
 * and list access goes through a ReentrantLock.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.RecordStatusManager;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 保存应用的Activity栈
 */
public class ActivityStack {

    /**
     * 数据内容
     */
    private final LinkedList<Activity> mActivityLinkedList = new LinkedList<>();
    /**
     * 锁对象
     */
    private final ReentrantLock mLocker                    = new ReentrantLock();
    /**
     * 外部监听系统里面新Activity和Activity切换的对象
     */
    private volatile IStackListener    mActivityStackListener  = null;
    /**
     * Activity状态变化监听对象
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbackListener = new Application.ActivityLifecycleCallbacks() {
        /**
         * 处于开启状态的Activity数量
         */
        private int mCount = 0;

        /**
         * 某个Activity开始创建时的回调方法
         * @param activity
         * @param savedInstanceState
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The activity is recorded before the listener hears of it, so the listener can
            // already find it through getTop or isExist.
            add(activity);
            // The volatile listener is read once into a local so that a concurrent unregister
            // cannot null it between the check and the call.
            IStackListener stackListener = ActivityStack.this.mActivityStackListener;
            if (null != stackListener && null != activity) {
                stackListener.onNewActivityCreated(activity, savedInstanceState);
            }
        }

        /**
         * 某个Activity开始时的回调方法
         * @param activity
         */
        @Override
        public void onActivityStarted(Activity activity) {
            // mCount counts activities between onStart and onStop; only these two callbacks change
            // it.
            mCount++;
            // isBackground starts true, so the first activity ever started counts as coming to the
            // foreground; backgroundTime is still 0 then, so no time is added.
            if (mCount == 1 && isBackground) {
                LogUtil.d("XXXXX", "应用进入前台");
                isBackground = false;
                // Example: stopping at server time 10000 and starting again at 13000 adds 3000 ms
                // to enterBackgroundTime, which only ever grows.
                if (backgroundTime > 0) {
                    enterBackgroundTime += TimeFormat.getServerTimeMillisByLocal() - backgroundTime;
                }
                // When the app returns with a ReadActivity as the activity being started, the
                // record manager is told and is given that activity's requestChapters as a
                // callback.
                if (activity instanceof ReadActivity) {
                    RecordStatusManager.INSTANCE.inReceptionReadActivityTimeStatus(((ReadActivity) activity)::requestChapters);
                }
            }
            // LogoActivity is never stored as the current activity in the user config.
            if (!(activity instanceof LogoActivity)) {
                // 取消对启动页的设置
                BaseConfig.user().setCurrentStayActivity(activity);
            }
        }

        /**
         * 某个Activity开始返回时的回调方法
         * @param activity
         */
        @Override
        public void onActivityResumed(Activity activity) {
            IStackListener stackListener = ActivityStack.this.mActivityStackListener;
            if (null != stackListener && null != activity) {
                stackListener.onActivityResumed(activity);
            }
        }

        /**
         * 某个Activity开始暂停时的回调方法
         * @param activity
         */
        @Override
        public void onActivityPaused(Activity activity) {
        }

        /**
         * 某个Activity开始停止时的回调方法
         * @param activity
         */
        @Override
        public void onActivityStopped(Activity activity) {
            mCount--;
            // Together with the flag, this records the switch to background once, when the last
            // visible activity stops.
            if (mCount <= 0 && !isBackground) {
                LogUtil.d("XXXXX", "应用退出后台");
                isBackground = true;
                // Server-based time is used here and again on return, so the difference stays in
                // one time base.
                backgroundTime = TimeFormat.getServerTimeMillisByLocal();
                // Only a ReadActivity that is the last to stop reports to the record manager, and
                // it passes local wall-clock time rather than server time.
                if (activity instanceof ReadActivity) {
                    RecordStatusManager.INSTANCE.inBackReadActivityTimeStatus(System.currentTimeMillis());
                }
            }
        }

        /**
         * 某个Activity保存当前状态回调方法
         * @param activity
         * @param outState
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * 某个App销毁时的回调
         * @param activity
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing on destroy keeps the list to activities not yet destroyed; entries already
            // taken out by clear are simply not found.
            remove(activity);
        }
    };
    /**
     * app最近一次进入后台的时间点
     */
    private       long                 backgroundTime          = 0;
    /**
     * 进入后台的总时间(毫秒单位)
     */
    private static long                enterBackgroundTime     = 0;
    /**
     * This static flag is read through isBackground from any caller, hence volatile.
     */
    private static volatile boolean    isBackground            = true;
    /**
     * The single instance is created eagerly, and every public static method works on it.
     */
    private final static    ActivityStack instance                = new ActivityStack();

    private ActivityStack() {
    }

    /**
     * 通知当前的语言变化信息，需要各个Activity界面对于当前的存在的文字说明进行重新设置(需要Activity实现BaseActivity才会有效果)
     */
    public static void notifyLanguageChanged() {
        // The lock is held for the whole loop, so no activity can be added or removed while the
        // list is walked.
        final ActivityStack mActivityStack = ActivityStack.instance;
        mActivityStack.mLocker.lock();
        try {
            LinkedList<Activity> linkedList = mActivityStack.mActivityLinkedList;
            for (int i = 0; i < linkedList.size(); i++) {
                Activity activity = linkedList.get(i);
                // Only BaseActivity subclasses get the notice, and ReadActivity is skipped even
                // though it may be one.
                if (activity instanceof BaseActivity && !(activity instanceof ReadActivity)) {
                    ((BaseActivity) activity).languageChanged();
                }
            }
        } finally {
            ActivityStack.instance.mLocker.unlock();
        }
    }

    /**
     * 注册Activity状态变化监听Activity栈
     *
     * @param context
     * @param listener
     */
    private void register(Application context, IStackListener listener) {
        mLocker.lock();
        try {
            if (null != context) {
                context.registerActivityLifecycleCallbacks(mActivityLifecycleCallbackListener);
            }
            // A new listener replaces any earlier one; passing null just stops forwarding.
            mActivityStackListener = listener;
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 取消注册Activity状态变化监听
     *
     * @param context
     */
    private void unregister(Application context) {
        mLocker.lock();
        try {
            if (null != context) {
                context.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbackListener);
            }
            mActivityStackListener = null;
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 将Activity添加进入Activity栈的内容
     *
     * @param activity 将要添加的对象值
     */
    private void add(Activity activity) {
        // Null is ignored, so this path never puts null entries in the list.
        if (null == activity) {
            return;
        }
        mLocker.lock();
        try {
            // Appending keeps creation order, so the last element is the top.
            mActivityLinkedList.add(activity);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 判断是否含有对应Class的Activity在Activity栈里面
     *
     * @param clz Activity的class
     * @return true含有，false不含有
     */
    private boolean has(final Class clz) {
        if (null != clz) {
            mLocker.lock();
            try {
                for (Activity activity : mActivityLinkedList) {
                    // Only the exact runtime class matches; a subclass of clz does not count.
                    if (null != activity && activity.getClass() == clz) {
                        return true;
                    }
                }
            } finally {
                mLocker.unlock();
            }
        }
        return false;
    }

    /**
     * 从Activity栈里面删除对应的Activity对象
     *
     * @param activity
     */
    private void remove(Activity activity) {
        if (null == activity) {
            return;
        }
        mLocker.lock();
        try {
            // The scan runs from the end, so if the same activity appears twice, the most recent
            // entry is removed, and only one entry per call.
            for (int index = mActivityLinkedList.size() - 1; index >= 0; index--) {
                Activity iActivity = mActivityLinkedList.get(index);
                // This uses equals, while previousOf compares by identity.
                if (null != iActivity && iActivity.equals(activity)) {
                    mActivityLinkedList.remove(index);
                    return;
                }
            }
        } catch (IndexOutOfBoundsException e) {
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 清空Activity栈里面的所有内容
     */
    private void clear() {
        mLocker.lock();
        try {
            // Activities are popped from the top down and each is finished unless it is already
            // finishing; the loop ends when the list is empty.
            while (mActivityLinkedList.size() > 0) {
                Activity activity = null;
                try {
                    activity = mActivityLinkedList.removeLast();
                } catch (NoSuchElementException e) {
                }
                // Each finish is wrapped so that one failing activity does not stop the rest from
                // being finished.
                if (null != activity && !activity.isFinishing()) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 获取顶端的Activity的内容
     *
     * @return
     */
    private Activity top() {
        Activity activity = null;
        mLocker.lock();
        try {
            // An empty list throws NoSuchElementException, which is caught so that null is
            // returned.
            activity = mActivityLinkedList.getLast();
        } catch (NoSuchElementException e) {
        } finally {
            mLocker.unlock();
        }
        return activity;
    }

    /**
     * 获取指定索引位置的Activity信息
     *
     * @param index
     * @return
     */
    private Activity index(int index) {
        Activity activity = null;
        // The index counts from the top starting at 1. With three entries, 1 gives get(2), the
        // top, and 3 gives get(0), the oldest. Zero, a negative value or a value larger than the
        // size gives null.
        if (index > 0) {
            mLocker.lock();
            try {
                int size = mActivityLinkedList.size();
                if (size >= index) {
                    activity = mActivityLinkedList.get(size - index);
                }
            } catch (IndexOutOfBoundsException e) {
            } finally {
                mLocker.unlock();
            }
        }
        return activity;
    }

    /**
     * 获取目标Activity的前一个(在它之前加入的)Activity对象信息
     *
     * @param activity
     * @return
     */
    private Activity previousOf(Activity activity) {
        Activity targetActivity = null;
        if (null != activity) {
            mLocker.lock();
            try {
                int index = -1;
                // The search compares by identity and stops at the first match; the entry just
                // before it, at i - 1, is the result.
                for (int i = 0; i < mActivityLinkedList.size(); i++) {
                    if (mActivityLinkedList.get(i) == activity) {
                        index = i - 1;
                        break;
                    }
                }
                // A match at position 0 gives -1, and so does a missing activity, so both cases
                // return null.
                if (index >= 0 && index < mActivityLinkedList.size()) {
                    targetActivity = mActivityLinkedList.get(index);
                }
            } catch (IndexOutOfBoundsException e) {
            } finally {
                mLocker.unlock();
            }
        }
        return targetActivity;
    }

    /**
     * 应用是否在后台
     *
     * @return
     */
    public static boolean isBackground() {
        // This stays true until the first activity is started.
        return isBackground;
    }

    /**
     * 获取正在运行的指定Class的Activity是否存在
     *
     * @param clz Class的实例
     * @return
     */
    public static boolean isExist(Class clz) {
        // Only an exact class match counts, as in has.
        return instance.has(clz);
    }

    /**
     * Activity栈初始化方法
     *
     * @param context  上下文信息
     * @param listener 系统注册监听对象
     */
    public static void init(Application context, IStackListener listener) {
        // Activities created before this call are not in the list and are not counted for
        // foreground tracking.
        instance.register(context, listener);
    }

    /**
     * 沉浸式信息提示框专用，将对应的Activity添加进Activity栈
     *
     * @param activity
     */
    public static void specialAddForImmersiveHintDialog(Activity activity) {
        // Adds the activity without the creation callback or a listener notice; the matching
        // remove compares by equals.
        instance.add(activity);
    }

    /**
     * 沉浸式信息提示框专用，将对应的Activity从Activity栈中移除
     *
     * @param activity
     */
    public static void specialRemoveForImmersiveHintDialog(Activity activity) {
        instance.remove(activity);
    }

    /**
     * 退出所有Activity
     */
    public static void exit() {
        // The stack is finished first, then the player is closed and the config is synced.
        instance.clear();
        PlayManager.ins().closePlayer();
        BaseConfig.sync();
    }

    /**
     * 只清空Activity栈，不关闭播放器也不同步配置数据
     */
    public static void exitApp() {
        instance.clear();
    }

    /**
     * 获取当前顶端的Activity信息
     *
     * @return 当前顶端的Activity内容
     */
    public static Activity getTop() {
        return instance.top();
    }

    /**
     * 获取目标Activity的前一个(在它之前加入的)Activity的实例信息
     *
     * @param activity
     * @return
     */
    public static Activity getPrevious(Activity activity) {
        // This returns the entry below the given one, which is the one added before it.
        return instance.previousOf(activity);
    }

    /**
     * 取消Activity状态变化监听事件的注册
     */
    public static void destroy(Application context) {
        // Stops the callbacks and drops the listener; entries already in the list stay there.
        instance.unregister(context);
    }

    /**
     * 获取进入后台的时长(ms)
     *
     * @return
     */
    public static long getEnterBackgroundTime() {
        // Gives the total milliseconds of all completed background periods in server time; a
        // period still in progress is added only when the app returns.
        return enterBackgroundTime;
    }

    /**
     * 外部的监听接口对象实体，获取Activity状态变化时回调的接口对象
     */
    public interface IStackListener {
        /**
         * 新Activity创建时的调用
         *
         * @param activity 当前的Activity创建时Activity实例
         * @param savedInstanceState 保存的值
         */
        void onNewActivityCreated(Activity activity, Bundle savedInstanceState);

        /**
         * Activity执行onResume方法时的回调方法
         *
         * @param activity 当前执行onResumed方法的Activity内容
         */
        void onActivityResumed(Activity activity);
    }
}
