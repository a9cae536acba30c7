/*
 * Defines the pieces of a bottom sheet menu: dismiss reason codes, priority levels, two style
 * presets and the rows that render inside the sheet. A style preset carries colour, icon and
 * layout ids, and a row reads them in onCreateView when it inflates its view. Each row keeps its
 * data, callback, selection state and cached view. Clicking a row that is not selected runs its
 * callback. It then uses the bridge that the table injected to mark that row as the only selected
 * one and to hide the sheet.
 */
package com.pelnoren.audiobook.app.tools.operator;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.dialog.HintAction2;

public interface OperatorConfig {

    /**
     * Codes passed to hide(). The manager sends REPLACE when a sheet of higher priority takes
     * over, an item click sends ACTION (2), the content view leaving its window sends DETACHED,
     * and dismiss() and hideBelowPriority send ACTIVE.
     */
    interface DismissReason{
        int REASON_REPLACE = 1;
        int REASON_ACTION  = 2;
        int REASON_DETACHED = 3;
        int REASON_ACTIVE = 4; //外部调取隐藏
    }
    /**
     * Levels spaced by 100. The manager replaces a showing sheet only when the new priority is
     * strictly higher, and hideBelowPriority closes the current sheet when its level is at most
     * the given value.
     */
    interface Priority {
        int CHICKEN = 0;
        int EASY = 100;
        int NORMAL = 200;
        int HARD = 300;
        int PROFESSIONAL = 400;
    }
    /**
     * Operator 数据结构配置
     */
    class Type<T>{

        /**
         * mainTextColorResId colours an item title when the row is built while unselected.
         */
        final int mainTextColorResId;
        /**
         * Like the others, this holds a colour resource id and goes through Resources.getColor.
         */
        final int selectedTextColorResId;
        final int descTextColorResId;
        final int closeTextColorResId;
        /**
         * OperatorTable uses bgColorResId to fill the sheet root, spaceLineColorResId to paint the
         * separators and closeTextColorResId for the cancel row.
         */
        final int bgColorResId;
        final int spaceLineColorResId;
        /**
         * Image resource for the check mark beside the selected row; both presets pass 0.
         */
        final int selectedIconResId;

        /**
         * Layout inflated for each separator placed between two adjacent rows.
         */
        final int spaceLineLayoutId;

        /**
         * The constructor is private, so One and TWO are the only presets. The type parameter is
         * never stored; it only ties each preset to its row class when a table is made.
         */
        private Type(int mainTextColorResId, int selectedTextColorResId, int descTextColorResId, int closeTextColorResId, int bgColorResId, int spaceLineColorResId, int selectedImageResId, int spaceLineLayoutId) {
            this.mainTextColorResId = mainTextColorResId;
            this.selectedTextColorResId = selectedTextColorResId;
            this.descTextColorResId = descTextColorResId;
            this.closeTextColorResId = closeTextColorResId;
            this.bgColorResId = bgColorResId;
            this.spaceLineColorResId = spaceLineColorResId;
            this.selectedIconResId = selectedImageResId;
            this.spaceLineLayoutId = spaceLineLayoutId;
        }


        /**
         * Opaque preset; the table gives it the operator_root layout.
         */
        public static final Type<OneItem> One = new Type<>(R.color.color_303030, R.color.color_e3b547, R.color.yc_20b, R.color.yc_20b, R.color.white, R.color.color_e6e6e6, 0, R.layout.operator_root_space_line);


        /**
         * Preset with a transparent root. The table gives it operator_root_2, and TwoItem draws
         * each row's rounded background itself.
         */
        public static final Type<TwoItem> TWO = new Type<>(R.color.color_333333, R.color.color_e5b347, R.color.yc_20b, R.color.yc_20b, R.color.transparent, R.color.color_d5d6d8, 0, R.layout.operator_root_space_line_2);
    }

    /**
     * Operator 子Item
     *
     * @param <T> Item携带数据
     * @param <S> 子Item类型
     */
    abstract class AbsItem<T, S> {
        /**
         * Passed unchanged to mAction when the row is clicked; stays null if setData was never
         * called.
         */
        T mData;
        HintAction2<T> mAction; // Item 回调方法

        /**
         * Built once by the first onCreateView and reused after that; null until then.
         */
        View mRootView; // Item Root 视图
        boolean isSelected; //当前是否被选中
        boolean isShowSelected = true; //是否显示选择框
        /**
         * Injected by the table after the row is built. Until then it is null, and a click only
         * runs the action.
         */
        OperatorTableManager.OperateInterface mOperatorInterface;

        /**
         * 设置 Item 携带数据
         */
         public S setData(T data) {
            mData = data;
            return returnInstance();
        }

        /**
         * 设置 Item 回调方法
         */
         public S setAction(HintAction2<T> action) {
            mAction = action;
            // The listener reads mAction only when a click happens, so a new action also applies
            // to a view built earlier. This call binds the listener only when the view already
            // exists.
            if (null != mRootView) {
                mRootView.setOnClickListener(mClickListener);
            }
            return returnInstance();
        }

        /**
         * 设置Item 选中状态
         */
         public S setSelected(boolean selected){
            // The state is always stored, so a later onCreateView draws it. The check mark is
            // redrawn now only while isShowSelected is true.
            isSelected = selected;

             if(isShowSelected) refreshSelected(selected);
             return returnInstance();
         }

        /**
         * 设置Item选中状态是否显示
         */
        public S showSelected(boolean show){
             // Only stores the flag and does not redraw the check mark. Call it before
             // setSelected, or before the view is built, for it to take effect.
             isShowSelected = show;
             return returnInstance();
        }

        /**
         * 注入Operator 桥接
         *
         * @param operator Operator 桥接类
         */
        void setOperator(OperatorTableManager.OperateInterface operator) {
            // Called by OperatorTable.buildItems right after the view is built, and replaced on
            // every build.
            mOperatorInterface = operator;
        }

        /**
         * 创建当前 Item 的视图
         *
         * @param inflater   视图填充器
         * @param parent     当前 Item 的父级视图
         * @param type       当前 Operator 的类型
         * @param position   当前 Item 的位于Operator 下标
         * @param maxCounts Operator 总 Item 个数
         * @return Operator Item 对应的视图
         */
        protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, Type type, int position, int maxCounts);

        /**
         * 刷新选中状态
         * @param selected 选中 OR 不选中
         */
        protected abstract void refreshSelected(boolean selected);

        /**
         * 返回当前 Item 实例
         *
         * @return 当前 Item 实例
         */
        protected abstract S returnInstance();

        /**
         * Shared click handler for the row; clicking the row that is already selected does
         * nothing. Otherwise it runs the action with mData, then asks the bridge to select only
         * this row and to hide with reason 2 (REASON_ACTION). That hide dismisses the dialog
         * directly, and the table's detach listener then clears the manager's record.
         */
        OnBaseClickListener mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (isSelected) {
                    return;
                }
                if (mAction != null) {
                    mAction.onAction(mData);
                }
                if (mOperatorInterface != null) {
                    mOperatorInterface.onChecked(AbsItem.this);
                    mOperatorInterface.hide(2);
                }
            }
        };
    }


    /**
     * Plain row with a title and a check mark icon, coloured from the preset.
     */
    class OneItem<T> extends AbsItem<T, OneItem<T>> {

        private static final int itemResId = R.layout.operator_item_one;

        private ImageView mSelectedView;

        /**
         * Fixed at construction and written into the title view only once, when the row is first
         * built.
         */
        final String title;

        public OneItem(String title) {
            this.title = title;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Type type, int position, int maxCounts) {

            // The first call inflates and styles the row. The title colour is chosen from
            // isSelected only here, because refreshSelected later toggles just the icon.
            if (mRootView == null) {
                Resources resources = inflater.getContext().getResources();
                mRootView = inflater.inflate(itemResId, parent, false);

                BaseTextView titleView = (BaseTextView) mRootView.findViewById(R.id.operateOne_btv_title);
                titleView.setTextColor(resources.getColor(isSelected ? type.selectedTextColorResId : type.mainTextColorResId));
                titleView.setText(title);

                mSelectedView = (ImageView) mRootView.findViewById(R.id.operateOne_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                // INVISIBLE rather than GONE, so the icon keeps its space and the title does not
                // move when the selection changes.
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                // Later calls return the cached view. It is first removed from its old parent,
                // because a view can have only one parent and the table adds it again.
                ViewParent mParent = mRootView.getParent();
                if (mParent instanceof ViewGroup) {
                    ViewGroup mParentView = (ViewGroup) mParent;
                    mParentView.removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean selected) {
            // Null until onCreateView has run; the stored isSelected is then applied when the view
            // is built.
            if (null != mSelectedView) {
                mSelectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected OneItem<T> returnInstance() {
            return this;
        }
    }


    /**
     * Row variant that also picks a rounded background from its place in the list.
     */
    class TwoItem<T> extends AbsItem<T, TwoItem<T>> {

        private static final int itemResId = R.layout.operator_item_two;

        private ImageView mSelectedView;

        final String title;
        /**
         * Inner view with the id item_root, which receives the background chosen by position.
         */
        private View itemRoot;

        public TwoItem(String title) {
            this.title = title;

        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Type type, int position, int maxCounts) {

            if (mRootView == null) {
                Resources resources = inflater.getContext().getResources();
                mRootView = inflater.inflate(itemResId, parent, false);
                itemRoot = mRootView.findViewById(R.id.item_root);
                // With 1 row the background is "ones". Otherwise position 0 gets top, the last
                // position gets bottom and any row between gets def. For 3 rows, positions 0, 1
                // and 2 get top, def and bottom. With 2 rows the nested switch gives top then
                // bottom, the same result as the general rule.
                int res = R.drawable.operator_item_round_bg_top;
                switch (maxCounts) {
                    case 1: // 只有1个
                        res = R.drawable.operator_item_round_bg_ones;
                        break;
                    case 2: // 只有两个
                        switch (position) {
                            case 0:
                                res = R.drawable.operator_item_round_bg_top;
                                break;
                            default:
                                res = R.drawable.operator_item_round_bg_bottom;
                                break;
                        }
                        break;
                    default:
                        if (0 == position) {
                            res = R.drawable.operator_item_round_bg_top;
                        } else if (maxCounts - 1 == position) {
                            res = R.drawable.operator_item_round_bg_bottom;
                        } else {
                            res = R.drawable.operator_item_round_bg_def;
                        }
                        break;
                }
                // Set only on the first build, so a reused row keeps the shape of its first
                // position even if the row count later changes.
                itemRoot.setBackgroundResource(res);
                BaseTextView titleView = (BaseTextView) mRootView.findViewById(R.id.operateOne_btv_title);
                titleView.setTextColor(resources.getColor(isSelected ? type.selectedTextColorResId : type.mainTextColorResId));
                titleView.setText(title);

                mSelectedView = (ImageView) mRootView.findViewById(R.id.operateOne_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);

                mRootView.setOnClickListener(mClickListener);
            } else {
                // A reused view is detached from its old parent so the table can add it again.
                ViewParent mParent = mRootView.getParent();
                if (mParent instanceof ViewGroup) {
                    ViewGroup mParentView = (ViewGroup) mParent;
                    mParentView.removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean selected) {
            // Null before the first build; the stored state is drawn at that point instead.
            if (null != mSelectedView) {
                mSelectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected TwoItem<T> returnInstance() {
            return this;
        }
    }


}
