package com.pelnoren.audiobook.app.mvp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnyThread;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;

import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.HintAction;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveConfig;
import com.pelnoren.audiobook.app.tools.operator.OperatorConfig;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Groups the three MVP layers. A presenter holds its view and its model, the view carries out UI
 * instructions, and the model is a marker interface with no methods.
 */
public interface MVPFrameContract
{
    /***
     * 请求权限回调接口
     */
    interface PermissionRequestCallback
    {
        /***
         * 请求权限结果
         * @param requestCode 请求码
         * @param permission 权限
         * @param result 请求结果
         */
        @AnyThread
        void onRequestPermissionResult(int requestCode, String permission, @IPresenter.PermissionRequestResult int result);
    }

    /***
     * MVP Presenter层
     */
    abstract class IPresenter<V extends IView, M extends IModel>
    {
        /***
         * 请求权限结果-异常
         */
        final protected static int PERMISSION_REQUEST_RESULT_EXCEPTION = 0;
        /***
         * 请求权限结果-权限已开启
         */
        final protected static int PERMISSION_REQUEST_RESULT_GRANTED = 1;
        /***
         * 请求权限结果-被拒绝或无法申请
         */
        final protected static int PERMISSION_REQUEST_RESULT_DENIED = 2;

        /***
         * 请求权限结果
         */
        @IntDef(value = {
                PERMISSION_REQUEST_RESULT_EXCEPTION,
                PERMISSION_REQUEST_RESULT_GRANTED,
                PERMISSION_REQUEST_RESULT_DENIED
        })
        @interface PermissionRequestResult
        {}

        /***
         * MVP View层
         */
        protected V mView;

        /***
         * MVP Model层
         */
        protected M mModel;

        /**
         * This is package-private and final, so only code in this package can bind a view and a
         * model. The view is marked non-null; the model is not.
         */
        @SuppressWarnings("unchecked")
        final void setVM(@NonNull V view, M model)
        {
            // mView and mModel stay null until this runs, so presenter hooks called before binding
            // see a null view. requestPermission checks for this.
            this.mView = view;
            this.mModel = model;
        }

        /***
         * I View 层创建
         */
        @UiThread
        protected void onIViewCreated() {}

        /***
         * I View 层即将销毁
         */
        @UiThread
        protected void onIViewFinishing() {}

        /***
         * I View 层销毁
         */
        @UiThread
        protected void onIViewDestroyed() {}

        /***
         * I View 层处于后台
         */
        @UiThread
        protected void onIViewStopped() {}

        /***
         * 开始展示 I View 层
         */
        @UiThread
        protected void onIViewStarted() {}

        /***
         * I View 层处于前台
         */
        @UiThread
        protected void onIViewResumed() {}

        /***
         * I View 层处于部分可见状态
         */
        @UiThread
        protected void onIViewPaused() {}

        /***
         * I View 层从后台恢复
         */
        @UiThread
        protected void onIViewRestarted() {}

        /***
         * I View 层接收到新的意图
         * @param intent 意图
         */
        @UiThread
        protected void onIViewReceivedNewIntent(@Nullable Intent intent) {}

        /***
         * I View层接收到意图
         * @param intent 意图
         * @param hasSavedInstanceState 是否曾经保存的实例状态
         * @param savedInstanceState 保存的数据（如果有）
         */
        @UiThread
        protected void onIViewReceivedIntent(@Nullable Intent intent, boolean hasSavedInstanceState, @Nullable Bundle savedInstanceState) {}

        /***
         * 请求特定权限
         * @param requestCode 请求码
         * @param permission 权限
         * @param callback 请求结果回调
         */
        @UiThread
        final protected void requestPermission(int requestCode, String permission, PermissionRequestCallback callback)
        {
            // Without a permission or a callback there is nothing to report to, so the call
            // returns and no result is ever delivered.
            if(permission == null || callback == null)
            {
                return;
            }

            // The catch below turns any exception from the checks, the registration or the launch
            // into PERMISSION_REQUEST_RESULT_EXCEPTION. Every path past the guard above therefore
            // ends in a callback.
            try
            {
                // With no view bound there is no activity to ask, so this is reported as EXCEPTION
                // rather than DENIED.
                if(mView == null)
                {
                    callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_EXCEPTION);
                    return;
                }

                // onProvideActivity is nullable. A missing activity is treated the same as a
                // missing view.
                final Activity eventActivity = mView.onProvideActivity();
                if(eventActivity == null)
                {
                    callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_EXCEPTION);
                }
                else
                {
                    // If the permission is already held, GRANTED is reported at once and no prompt
                    // is shown.
                    if(ActivityCompat.checkSelfPermission(eventActivity, permission) == PackageManager.PERMISSION_GRANTED)
                    {
                        callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_GRANTED);
                    }
                    else
                    {
                        // The system prompt is launched whether or not a rationale is due; a
                        // permission the system will no longer ask for comes back as DENIED.
                        {
                            // A finishing or destroyed activity cannot host the result launcher,
                            // so this case reports EXCEPTION.
                            if(!eventActivity.isFinishing() && !eventActivity.isDestroyed())
                            {
                                // The activity result registry exists only on ComponentActivity, so
                                // any other Activity subclass gets EXCEPTION.
                                if(eventActivity instanceof ComponentActivity)
                                {
                                    final AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
                                    launcher.set(((ComponentActivity)eventActivity).getActivityResultRegistry().register("MVPFrameContract#requestPermission#" + requestCode + "#" + System.identityHashCode(launcher), new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>()
                                    {
                                        // A new launcher is registered on every call. The result
                                        // arrives later through this method, so the caller hears
                                        // nothing until the user answers the prompt.
                                        @Override
                                        public void onActivityResult(Boolean granted)
                                        {
                                            final ActivityResultLauncher<String> registered = launcher.getAndSet(null);
                                            if(registered != null)
                                            {
                                                registered.unregister();
                                            }
                                            // A null result is treated the same as a refusal.
                                            if(granted == null)
                                            {
                                                callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_DENIED);
                                            }
                                            else
                                            {
                                                if(granted)
                                                {
                                                    callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_GRANTED);
                                                }
                                                else
                                                {
                                                    callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_DENIED);
                                                }
                                            }
                                        }
                                    }));
                                    launcher.get().launch(permission);
                                }
                                else
                                {
                                    callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_EXCEPTION);
                                }
                            }
                            else
                            {
                                callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_EXCEPTION);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // This is also reached if the callback itself throws inside the try. In that case
                // the callback is called a second time, with EXCEPTION.
                callback.onRequestPermissionResult(requestCode, permission, PERMISSION_REQUEST_RESULT_EXCEPTION);
            }
        }

        /***
         * 处理Activity返回结果
         * @param requestCode 请求码
         * @param resultCode 返回码
         * @param data 返回数据
         */
        @UiThread
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {}

        /***
         * 处理请求权限的请求结果
         * @param requestCode 请求码
         * @param permissions 请求的权限
         * @param grantResult 授权结果（下标对应于权限列表）
         */
        @UiThread
        protected void handleRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {}
    }

    /***
     * MVP Model层
     */
    interface IModel
    {}

    /***
     * MVP View层
     */
    interface IView
    {
        /***
         * 展示无参数Toast提示
         * @param messageRes 提示内容
         */
        @UiThread
        void onReceivedToastNotify(@StringRes int messageRes);

        /***
         * 展示有参数Toast提示
         * @param message 提示内容
         */
        @UiThread
        void onReceivedToastNotify(@NonNull String message);

        /***
         * Immersive Hint 相关接口
         */

        /***
         * 接收到消息
         * @param type 类型
         * @param messageRes 消息内容
         */
        @UiThread
        void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type, @StringRes int messageRes);

        /***
         * 接收到消息
         * @param type 类型
         * @param message 消息文本内容
         */
        @UiThread
        void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type, @NonNull String message);

        /***
         * 接收到消息
         * @param type 类型
         * @param title 标题
         * @param message 消息文本内容
         * @param action 事件
         */
        @UiThread
        void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type, @NonNull String title, @NonNull String message, @Nullable HintAction action);

        /***
         * 接收到消息
         * @param type 类型
         * @param color 颜色
         * @param message 消息文本内容
         */
        @UiThread
        void onReceivedImmersiveHintNotifyByCustomColor(@NonNull ImmersiveConfig.Type type, int color, @NonNull String message);

        /***
         * 接收到消息
         * @param type 类型
         * @param duration 持续时间
         * @param message 消息文本内容
         */
        @UiThread
        void onReceivedImmersiveHintNotifyByCustomTime(@NonNull ImmersiveConfig.Type type, long duration, @NonNull String message);

        /***
         * 接收到消息
         * @param type 类型
         * @param duration 持续时间
         * @param title 标题
         * @param message 消息内容
         * @param action 事件
         */
        @UiThread
        void onReceivedImmersiveHintNotifyByCustomTime(@NonNull ImmersiveConfig.Type type, long duration, @NonNull String title, @NonNull String message, @Nullable HintAction action);

        /***
         * Dialog 相关接口
         */

        /***
         * 展示单弹窗操作层
         * @param type 类型
         * @param title 标题
         * @param message 文本
         * @param subtitle 副标题
         * @param actionText 按钮文本
         * @param action 按钮点击事件
         */
        @UiThread
        void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type, @StringRes int title, @StringRes int message, @NonNull String subtitle, @StringRes int actionText, @Nullable HintAction action);

        /***
         * 展示双弹窗设置选项
         * @param type 类型
         * @param titleRes 标题文本资源
         * @param messageRes 内容文本资源
         * @param confirmRes 确认文本资源
         * @param confirmAction 确认事件
         * @param cancelAction 取消事件
         * @param formatRes 格式文本资源
         * @param objects 格式参数
         */
        @UiThread
        void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, int messageRes, @StringRes int confirmRes, @Nullable HintAction confirmAction, @Nullable HintAction cancelAction, @StringRes int formatRes, @NonNull Object... objects);

        /***
         * 展示双弹窗设置选项
         * @param type 类型
         * @param titleRes 标题文本资源
         * @param messageRes 内容文本资源
         * @param confirmRes 确认文本资源
         * @param cancelRes 取消文本资源
         * @param confirmAction 确认事件
         * @param cancelAction 取消事件
         */
        @UiThread
        void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, int messageRes, @StringRes int confirmRes, @StringRes int cancelRes, @Nullable HintAction confirmAction, @Nullable HintAction cancelAction);

        /***
         * 展示双弹窗设置选项
         * @param type 类型
         * @param titleRes 标题文本资源
         * @param message 内容文本
         * @param confirmRes 确认文本资源
         * @param cancelRes 取消文本资源
         * @param confirmAction 确认事件
         * @param cancelAction 取消事件
         */
        @Deprecated
        @UiThread
        void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, @NonNull String message, @StringRes int confirmRes, @StringRes int cancelRes, @Nullable HintAction confirmAction, @Nullable HintAction cancelAction);

        /***
         * 展示单弹窗设置选项
         * @param type 类型
         * @param titleRes 标题文本资源
         * @param messageRes 内容文本资源
         * @param actionRes 标题操作文本资源
         * @param backRes 返回文本资源
         * @param action 标题右侧事件
         */
        @UiThread
        void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, int messageRes, @StringRes int actionRes, @StringRes int backRes, @Nullable HintAction action);

        /***
         * 展示单弹窗设置选项
         * @param type 类型
         * @param titleRes 标题文本资源
         * @param messageRes 内容文本资源
         * @param actionRes 标题操作文本资源
         * @param action 标题右侧事件
         */
        @UiThread
        void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, int messageRes, @StringRes int actionRes, @Nullable HintAction action);

        /**
         * 展示单弹窗操作层，渐变色按钮且弹窗展示在最上边
         *
         * @param type
         * @param title
         * @param content
         * @param action
         * @param action2
         */
        @UiThread
        void onReceivedSingleDialogNotifyOnTop(@NonNull DialogConfig.Type type, @StringRes int title, @StringRes int content, @StringRes int action, @Nullable HintAction action2);

        /***
         * 展示单弹窗设置选项
         * @param type 类型
         * @param titleRes 标题
         * @param message 内容
         * @param actionRes 事件文本资源
         * @param action 事件
         */
        @UiThread
        void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type, @StringRes int titleRes, @NonNull String message, @StringRes int actionRes, @Nullable HintAction action);

        /***
         * Operator Table 相关接口
         */

        /***
         * 接收到指令 -- 操作表格（一项）
         * @param items 数据
         */
        @UiThread
        void onReceivedOneItemOperatorTable(@NonNull OperatorConfig.OneItem<?>... items);

        /***
         * 接收到指令 -- 操作表格（两项）
         * @param items 数据
         */
        @UiThread
        void onReceivedTwoItemOperatorTable(@NonNull OperatorConfig.TwoItem<?>... items);

        /***
         * 接收到指令 -- 操作表格（一项）
         * @param type 操作表格类型
         * @param items 数据
         */
        @UiThread
        void onReceivedOneItemOperatorTable(@NonNull OperatorConfig.Type<OperatorConfig.OneItem<?>> type, @NonNull OperatorConfig.OneItem<?>... items);

        /***
         * 接收到指令 -- 操作表格（两项）
         * @param type 操作表格类型
         * @param items 数据
         */
        @UiThread
        void onReceivedTwoItemOperatorTable(@NonNull OperatorConfig.Type<OperatorConfig.TwoItem<?>> type, @NonNull OperatorConfig.TwoItem<?>... items);

        /***
         * Loading 相关接口
         */

        /***
         * 接收到指令 -- 加载展示
         */
        @AnyThread
        void onReceivedDisplayLoadingInstructions();

        /***
         * 接收到指令 -- 加载消失
         */
        @AnyThread
        void onReceivedDismissLoadingInstructions();

        /***
         * 其它
         */

        /***
         * 接收到指令 -- 关闭所有弹窗
         */
        @UiThread
        void onReceivedCloseAllDialogHintInstructions();

        /***
         * 接收到指令 -- 打开Activity
         * @param activityClz Activity类
         */
        @UiThread
        void onReceivedOpenActivityInstructions(@NonNull Class activityClz, @Nullable Bundle bundle, boolean finishCurrent);

        /***
         * 接收到指令 -- 打开Activity
         * @param intent 意图
         */
        @UiThread
        void onReceivedOpenActivityInstructions(@NonNull Intent intent, boolean finishCurrent);


        /***
         * 接收到指令 -- 打开Activity 需接收返回结果
         * @param activityClz Activity类
         * @param requestCode 请求码
         */
        @UiThread
        void onReceivedOpenActivityForResultInstructions(@NonNull Class activityClz, @Nullable Bundle bundle, int requestCode, boolean finishCurrent);

        /***
         * 接收到指令 -- 打开Activity 需接收返回结果
         * @param intent 意图
         * @param requestCode 请求码
         */
        @UiThread
        void onReceivedOpenActivityForResultInstructions(@NonNull Intent intent, int requestCode, boolean finishCurrent);


        /***
         * 接收到指令 -- 结束界面
         */
        @UiThread
        void onReceivedFinishInstructions();

        /***
         * 接收到指令 -- 结束界面并返回结果
         * @param resultCode 结果码
         * @param intent 意图
         */
        @UiThread
        void onReceivedFinishInstructions(int resultCode, @Nullable Intent intent);


        /***
         * 接收到指令 -- 处理返回结果
         * @param requestCode 请求码
         * @param data 返回数据
         */
        @UiThread
        void onReceivedConfigureResultInstructions(int requestCode, Intent data);


        /***
         * 接收到任务 -- 加入主线程
         * @param task 任务
         */
        @AnyThread
        void onPostToUi(Runnable task);

        /***
         * I View层持有 Activity
         * @return Activity
         */
        @Nullable
        Activity onProvideActivity();
    }
}
