/*
 * Keeps one process-wide record of which sheet is on screen and at what priority. It decides
 * whether a requested sheet replaces that one, is refused, or is treated as the same sheet. Tables
 * call enqueue to show, dequeue to close and hideBelowPriority to clear by level. All three lock
 * on the manager and act on sheets only through OperateInterface.
 */
package com.pelnoren.audiobook.app.tools.operator;

import java.lang.ref.WeakReference;

/**
 * OperatorTableManager
 * Description: OperatorTable 管理实例

 * 简易队列操作,进行 OperatorTable 队列数据管理
 *  器封装内容包括：
 *    1.队列提前操作
 *    2.队列隐藏操作
 *    3.优先级队列操作
 */
public class OperatorTableManager {

    private volatile static OperatorTableManager mInstance;
    /**
     * Null when no sheet is tracked. The bridge is held weakly, so a collected bridge counts as a
     * free slot.
     */
    private OperateRecorder mCurrentRecoder;


    /**
     * Lazy singleton with double-checked locking; the volatile field makes the published instance
     * visible to other threads.
     */
    public static OperatorTableManager $() {
        if (null == mInstance) synchronized (OperatorTableManager.class) {
            if (null == mInstance) mInstance = new OperatorTableManager();
        }
        return mInstance;
    }

    /**
     * 将队列加入管理池，并选择正确的时机进行Operator 操作
     * @param operator Operator 桥接类
     * @param priority 优先级
     * @return 添加成功 OR 未添加
     */
    boolean enqueue(OperateInterface operator, int priority){
        synchronized (this) {
            // With nothing recorded, the new sheet is shown. The same bridge returns true without
            // being shown again. Any other bridge replaces the recorded one if that one is gone,
            // not showing, or of lower priority. For example, a showing sheet at 200 is replaced
            // by one at 300 but refuses another at 200, which returns false.
            boolean mNext = mCurrentRecoder == null;
            if (mNext) {
                orderOperate(operator, priority);
            } else {
                if (mCurrentRecoder.is(operator)) {
                    mNext = true;
                } else {
                    OperateInterface mPreOperator = mCurrentRecoder.operator.get();
                    boolean mHide = (mPreOperator == null || !mPreOperator.isShowing() || mCurrentRecoder.priority < priority);
                    mNext = mHide;
                    if (mHide) {
                        if (null != mPreOperator && mPreOperator.isShowing()) {
                            mPreOperator.hide(OperatorConfig.DismissReason.REASON_REPLACE);
                        }
                        // The replaced sheet is not remembered, so it does not come back when the
                        // new one closes.
                        orderOperate(operator, priority);
                    }
                }
            }
            return  mNext;
        }
    }

    /**
     * 将 Operator 移出管理池并隐藏
     * @param operator Operator 桥接类
     * @param dismissReason 隐藏该 Operator 的原因
     * @return  移除成功 OR 未添加
     */
    boolean dequeue(OperateInterface operator, int dismissReason){
        synchronized (this) {
            // Only the recorded bridge is hidden; any other returns false and is left untouched.
            boolean mNext = mCurrentRecoder != null && mCurrentRecoder.is(operator);
            if(mNext){ cancelOperate(operator,  dismissReason); }
            return  mNext;
        }
    }

    /**
     * 所有小于等于当前优先级的 Operator 立即全部隐藏
     * @param priority 优先级
     */
     void hideBelowPriority(int priority){
        synchronized (this) {
            // With the current sheet at 200, passing 200 hides it, while passing 100 leaves it.
            if (null != mCurrentRecoder && mCurrentRecoder.priority <= priority) {
                OperateInterface mPreOperator = mCurrentRecoder.operator.get();
                if (null != mPreOperator) {
                    mPreOperator.hide(OperatorConfig.DismissReason.REASON_ACTIVE);
                }
                mCurrentRecoder = null;
            }
        }
    }

    private void orderOperate(OperateInterface operator, int priority){
        // The record is set first, so the sheet is already tracked when show() runs.
        mCurrentRecoder = new OperateRecorder(operator, priority);
        operator.show();
    }

    private void cancelOperate(OperateInterface operator, int dismissReason){
        // Cleared before hiding, so any dequeue that the hide triggers finds no record.
        mCurrentRecoder = null;
        operator.hide(dismissReason);
    }

    private class OperateRecorder {
        private final WeakReference<OperateInterface> operator;
        private final int priority;

        public OperateRecorder(OperateInterface operator, int priority) {
            this.operator = new WeakReference<>(operator);
            this.priority = priority;
        }

        boolean is(OperateInterface operator){ return operator == this.operator.get(); }
    }

    interface OperateInterface{
        void onChecked(OperatorConfig.AbsItem checkedItem);
        boolean isShowing();
        void show();
        void hide(int dismissReason);
    }
}
