/*
 * Builds and shows a bottom-anchored dialog that lists rows of one style preset, with an optional
 * cancel row. make() builds the dialog once. After rows are added, show() or showWithCancel() lays
 * them out and hands the table's bridge, mOperator, to the shared manager. The manager decides
 * whether to show it now, based on the priority of whatever is on screen. The manager, row clicks
 * and the content view's detach callback all reach the dialog only through that bridge, which
 * keeps the dismissed flag in step.
 */
package com.pelnoren.audiobook.app.tools.operator;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.dialog.HintAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * OperatorTable
 * Description:底部弹出层协助工具
 *  封装内容包括：
 *    1.业务和样式的解耦过程
 *    2.Operator 的弹出层管理
 *    3.解决底部弹窗被手机劫持导致：窗口不可见但底部弹窗还在等场景
 */
public class OperatorTable<E extends OperatorConfig.AbsItem>{

    /**
     * This is set once the bridge actually dismisses the dialog and cleared when it shows the
     * dialog again. While it is set, dismiss() returns immediately.
     */
    private static final int FLAG_IS_DISMISSED = 0x01;

    /**
     * Held weakly so the table does not keep a finished activity alive; the show methods do
     * nothing once it has been cleared.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Null when make() got a null type or activity; the show methods and the bridge check for
     * that.
     */
    private Dialog mDialog;
    private HintAction mCloseListener;
    private final OperatorConfig.Type<E> mType;
    private final List<E> mItems;
    /**
     * String resource used for the cancel row text.
     */
    private int mCloseStringResId = R.string.cancel;
    /**
     * Nothing in this class changes it, so every table is enqueued at NORMAL (200).
     */
    private int mPriority = OperatorConfig.Priority.NORMAL;
    /**
     * Bit set; only FLAG_IS_DISMISSED is used.
     */
    private int mFlags;
    /** 创建 Operator 表单
     * @param type Operator 视图类型
     * @param activity 宿主 Activity
     * @param <E> Item 类型
     * @return Operator
     */
    public static <E extends OperatorConfig.AbsItem> OperatorTable<E> make(OperatorConfig.Type<E> type, Activity activity) {
        return new OperatorTable<>(type, activity);
    }

    /**
     * 所有小于等于当前优先级的 Operator 全部隐藏
     * @param priority 优先级
     */
    public static void hideBelowPriority(int priority){
        // Delegates to the single manager, which tracks at most one sheet, so this hides that
        // sheet when its priority is at most the argument.
        OperatorTableManager.$().hideBelowPriority(priority);
    }

    /** 创建分隔线
     * @param activity Activity 实例
     * @param parent  A line 存放容器
     * @param type  Operator 类型
     * @return 分隔线实例
     */
    private static View buildSpaceLine(Activity activity, ViewGroup parent, OperatorConfig.Type type){
        View view =  activity.getLayoutInflater().inflate(type.spaceLineLayoutId, parent, false);
        int spaceColor = activity.getResources().getColor(type.spaceLineColorResId);
        view.setBackgroundColor(spaceColor);
        return  view;
    }

    private static boolean isActivityRunning(Activity activity){
        // True for a non-null activity that either has window focus or is not finishing, so a
        // focused activity counts as running even while it is finishing.
        return null != activity && (activity.hasWindowFocus() || !activity.isFinishing());
    }

    private OperatorTable(OperatorConfig.Type<E> type, Activity activity) {
        mType = type;
        mItems = new ArrayList<>();
        mActivity = new WeakReference<>(activity);
        // Without a type or an activity no dialog is built, and the show methods stay no-ops.
        if(null != type && null != activity) buildDialog(activity);
    }

    /**
     * OperatorTable 添加 Item项
     * @param item Item
     * @return OperatorTable 当前创建的实例
     */
    public OperatorTable<E> addItem(E item){
        // Null items are skipped; the lock guards mItems against a concurrent buildItems.
        if(null != item) {synchronized (this){ mItems.add(item);}}
        return this;
    }

    /**
     * OperatorTable 添加 Item项
     * @param items Items
     * @return OperatorTable 当前创建的实例
     */
    @SafeVarargs
    public final OperatorTable<E> addItems(E... items){
        if(null != items && items.length > 0) { synchronized (this){
            for (E item : items) {
                if(null != item) mItems.add(item);
            }
        }} return this;
    }


    /**
     * OperatorTable 关闭事件
     * @param action  关闭回调事件
     * @return OperatorTable 当前实例
     */
    public OperatorTable<E> setOnCloseListener(HintAction action){
        mCloseListener = action; return this;
    }

    public void show() {
        // Proceeds only if the preset exists, the activity is running and the dialog is built but
        // not already on screen. The rows are rebuilt first. The manager may then refuse if a
        // sheet of equal or higher priority is showing, and in that case nothing appears.
        Activity activity = mActivity == null ? null : mActivity.get();

        if(null != mType && isActivityRunning(activity) && null != mDialog && !mDialog.isShowing()){
            buildItems(activity, false);
            OperatorTableManager.$().enqueue(mOperator, mPriority);
        }
    }

    /**
     * OperatorTable 显示（带取消按钮）
     */
    public void showWithCancel(){
        Activity activity = mActivity == null ? null : mActivity.get();

        // Same as show(), except that the cancel row is added after the rows.
        if(null != mType && isActivityRunning(activity) && null != mDialog && !mDialog.isShowing()){
            buildItems(activity, true);
            OperatorTableManager.$().enqueue(mOperator, mPriority);
        }
    }

    /**
     * OperatorTable 隐藏
     */
    public void dismiss(){
        // Skips the manager once the bridge has dismissed the dialog. Otherwise the manager hides
        // it with REASON_ACTIVE, but only if this table is the one it recorded. The flag starts
        // clear, so a call before any show just reaches the manager, which ignores a bridge it has
        // not recorded.
        if((mFlags&FLAG_IS_DISMISSED) > 0 ) return;
        OperatorTableManager.$().dequeue(mOperator, OperatorConfig.DismissReason.REASON_ACTIVE);
    }

    private void buildDialog(Activity activity){
        mDialog =  new Dialog(activity, R.style.theme_dialog);
        // The layout is chosen by identity with the One preset; TWO gets operator_root_2.
        mDialog.setContentView(mType == OperatorConfig.Type.One ? R.layout.operator_root : R.layout.operator_root_2);
        Window window = mDialog.getWindow();
        if (null != window) {
            // Placed at the bottom, full width and as tall as its content, over a transparent
            // window background so only the row backgrounds show.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.dialogListWindowAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(params);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
    private void buildItems(Activity activity, boolean needCancel) {

        Resources resources = activity.getResources();
        LinearLayout ll_root = (LinearLayout) mDialog.findViewById(R.id.operateRoot_ll_root);
        // Lets the manager drop its record however the dialog's content leaves the window.
        ll_root.addOnAttachStateChangeListener(mDetachedListener);
        ll_root.setBackgroundColor(resources.getColor(mType.bgColorResId));

        // Clears the rows from any earlier show so they are not added twice. This also detaches
        // the cached row views, so onCreateView finds them without a parent.
        ll_root.removeAllViews();
        LayoutInflater mFactory = activity.getLayoutInflater();
        synchronized(this) {
            int mSize = mItems.size();
            for (int i = 0; i < mSize; i++) {
                // A separator goes before every row but the first, so n rows get n-1 lines; 3 rows
                // give row, line, row, line, row.
                if (0 != i) {
                    View spaceView = buildSpaceLine(activity, ll_root, mType);
                    ll_root.addView(spaceView);
                }
                E mItem = mItems.get(i);
                // The position and total let TwoItem pick its rounded background.
                View temp = mItem.onCreateView(mFactory, ll_root, mType, i, mSize);
                ll_root.addView(temp);
                // Gives each row the bridge it calls when clicked.
                mItem.setOperator(mOperator);
            }
        }
        // The cancel row comes last, with no separator before it.
        if(needCancel) {
            BaseTextView btv_close = (BaseTextView) mFactory.inflate(R.layout.operator_root_close, ll_root, false);
            btv_close.setTextColor(resources.getColor(mType.closeTextColorResId));
            btv_close.setText(mCloseStringResId);
            btv_close.setOnClickListener(mOnclickListener);
            ll_root.addView(btv_close);
        }
    }

    /**
     * Cancel row: hides through the manager first, then notifies the close listener.
     */
    private final OnBaseClickListener mOnclickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            dismiss();
            if(mCloseListener != null){
                mCloseListener.onAction();
            }
        }
    };
    private final View.OnAttachStateChangeListener mDetachedListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Drops this table from the manager when its content is detached, for example after a
            // row click dismisses the dialog directly. The nested hide does nothing because the
            // dialog is no longer showing.
            OperatorTableManager.$().dequeue(mOperator, OperatorConfig.DismissReason.REASON_DETACHED);
        }
    };

    /**
     * The manager and the rows reach the dialog only through this bridge. The manager records it
     * by identity, so it recognises the same table across calls.
     */
    private OperatorTableManager.OperateInterface mOperator = new OperatorTableManager.OperateInterface() {

        @Override
        public void onChecked(OperatorConfig.AbsItem checkedItem) {
            synchronized (this) {
                for (OperatorConfig.AbsItem item : mItems) {
                    // Compares by identity, so exactly the clicked row becomes selected and every
                    // other row is cleared.
                    item.setSelected(item == checkedItem);
                }
            }
        }

        @Override
        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        @Override
        public void show() {
            // Shows only if the dialog is not already visible, and clears the dismissed flag so
            // dismiss() works again.
            if(mDialog != null && !mDialog.isShowing()){
                mDialog.show();
                mFlags &= ~FLAG_IS_DISMISSED;
            }
        }

        @Override
        public void hide(int reason) {
            // The reason code is not used here; every reason dismisses the dialog the same way and
            // sets the flag.
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mFlags |= FLAG_IS_DISMISSED;
            }
        }
    };
}
