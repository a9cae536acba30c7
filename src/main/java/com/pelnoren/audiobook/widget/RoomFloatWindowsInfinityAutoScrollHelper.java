/*
 * Drives a ViewPager of room float-window icons that pages itself on a timer and appears endless.
 * For n entities (n > 1) the adapter reports 2n+1 pages and maps each page to entity position % n.
 * The pager starts in the middle and jumps back there without animation when it reaches either
 * end. A main-looper handler advances one page per interval while the adapter is attached, and a
 * drag pauses it until the pager goes idle. Gift entries show an expiry countdown, which reads the
 * pager's current item through a listener registered on the adapter.
 */
package com.pelnoren.audiobook.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.InfinityLooper;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.controller.activity.FlashGiftBagManager;
import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.RoomFloatWindowEntity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 房间浮窗无限自动滚动ViewPager
 */

public class RoomFloatWindowsInfinityAutoScrollHelper {

    /**
     * Held weakly so the helper does not keep the pager alive; each method reads it again and
     * returns early once it is cleared.
     */
    private final WeakReference<ViewPager> mViewPager;
    private final InfinityAutoScrollViewPagerAdapter mAdapter;
    /**
     * Delay between automatic page steps, set on each infinityAutoScroll call and reused when
     * scrolling resumes after a drag.
     */
    private long mAutoScrollInterval;
    private final AutoScrollHandler mHandler;
    private final View.OnClickListener mPageClickListener;
    private PositionChangedListener mListener;

    /**
     * When viewPager is null the adapter, handler and click listener stay null, and the public
     * methods below then do nothing (getEntities returns null).
     */
    public RoomFloatWindowsInfinityAutoScrollHelper(Activity act, ViewPager viewPager,int type) {
        mViewPager = new WeakReference<>(viewPager);
        if (viewPager != null) {

            //自动滚动最大一页的缓存
            viewPager.setOffscreenPageLimit(1);

            // Page views carry their entity as the view tag (set in instantiateItem), so clicks
            // are forwarded only for views tagged with a RoomFloatWindowEntity.
            mPageClickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (mListener != null) {
                        Object tag = v.getTag();
                        if (tag instanceof RoomFloatWindowEntity) {
                            mListener.onPageClicked(v, (RoomFloatWindowEntity) tag);
                        }
                    }
                }
            };

            mAdapter = new InfinityAutoScrollViewPagerAdapter(act, mPageClickListener,type);
            // Lets the adapter's countdown find which pager position is on screen.
            mAdapter.registerCurrentItemViewListener(currentItemViewListener);
            mHandler = new AutoScrollHandler(this);
            viewPager.setAdapter(mAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private boolean hasDragStopped;

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The real position wraps the pager index over the data, e.g. 3 entities and
                    // page 5 give 5 % 3 = 2. With a single page no change is reported.
                    if (mListener != null && mAdapter.mInfinityCount > 1) {
                        mListener.onPositionChanged(i, i % mAdapter.mCount);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mAdapter.mInfinityCount > 1) {
                        //如果页面数据大于1，允许手动滚动，拖动停止时恢复自动滚动
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            // Marks that a user drag happened and drops the pending step so the
                            // timer does not move the page under the finger.
                            hasDragStopped = true;
                            mHandler.removeCallbacksAndMessages(null);
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (hasDragStopped) {
                                hasDragStopped = false;
                                // The timer restarts with a full interval only after a drag, so
                                // the settle-to-idle that follows an automatic step does not queue
                                // a second message.
                                mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
                            }

                            int currentItem = viewPager.getCurrentItem();
                            // Both ends show entity 0, as does the middle: with 3 entities there
                            // are 7 pages, and 0 % 3 = 6 % 3 = 3 % 3 = 0. Jumping from 0 or 6 to
                            // page 3 without animation therefore looks unchanged while leaving
                            // room to scroll either way.
                            if (currentItem == mAdapter.mInfinityCount - 1 || currentItem == 0) {
                                viewPager.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
                            }
                        }
                    }
                }
            });
        } else {
            mAdapter = null;
            mHandler = null;
            mPageClickListener = null;
        }
    }

    public void setListener(PositionChangedListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the shown entities and restarts paging. defaultIndex is a pager position, not a
     * data index; a negative value selects the middle, e.g. 3 entities give 7 >> 1 = 3.
     */
    public void infinityAutoScroll(long interval, RoomFloatWindowEntity[] pages, DisplayImageOptions opt, int defaultIndex) {
        if (mAdapter == null) {
            return;
        }

        // Clears pending steps, stops the countdown and detaches the adapter before the data
        // changes, so the handler's adapter check fails for any step already queued.
        stop();

        ViewPager viewPager = mViewPager.get();
        if (viewPager == null) {
            return;
        }

        mAdapter.refresh(pages, opt);
        mAutoScrollInterval = interval;

        // Reattaching the adapter makes the pager build its pages again from the refreshed data.
        viewPager.setAdapter(mAdapter);

        // Only one step message is queued. Each handled step queues the next, so the chain runs
        // until messages are removed or the adapter is detached.
        if (mAdapter.mInfinityCount > 1 && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
        }

        //未指定位置时默认显示中间页
        viewPager.setCurrentItem(defaultIndex < 0 ? mAdapter.mInfinityCount >> 1 : defaultIndex, false);
    }

    /**
     * Hides or shows the pager; an animation is played only when showing, and any running
     * animation is cleared otherwise.
     */
    public void startAnimation(Animation animation, int visibility) {
        ViewPager viewPager = mViewPager.get();
        if (viewPager == null) {
            return;
        }

        viewPager.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (animation != null) {
                viewPager.startAnimation(animation);
            }
        } else {
            viewPager.clearAnimation();
        }
    }

    /**
     * Detaching the adapter ends the step chain, because handleMessage acts and re-queues only
     * while the pager's adapter is this helper's adapter.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // A gift item built again after this starts the countdown again.
        if (mAdapter != null && mAdapter.mTimeCountDown != null) {
            mAdapter.mTimeCountDown.stop();
        }
        ViewPager viewPager = mViewPager.get();
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    /**
     * 释放对象
     *
     * @param delayWork 是否在handler的下一次循环中处理引用
     */
    public void releaseAndRemoveViewPager(boolean delayWork) {
        // Unlike stop, this calls release on the countdown instead of stop, leaves the adapter
        // attached, and then removes the pager from its parent.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null && mAdapter.mTimeCountDown != null) {
            mAdapter.mTimeCountDown.release();
        }
        final ViewPager viewPager = mViewPager.get();
        if (viewPager != null) {
            if (delayWork) {
                // Posting runs the removal later through the pager's message queue, after the
                // current work on the main thread.
                viewPager.post(() -> {
                    ViewParent parent = viewPager.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(viewPager);
                    }
                });
            } else {
                ViewParent parent = viewPager.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(viewPager);
                }
            }
        }
    }

    public RoomFloatWindowEntity[] getEntities() {
        return mAdapter == null ? null : mAdapter.getPagesData();
    }

    /**
     * Static, holding the helper only weakly, so queued messages do not keep the helper and its
     * adapter's activity reachable.
     */
    private static class AutoScrollHandler extends Handler {

        private final WeakReference<RoomFloatWindowsInfinityAutoScrollHelper> mHelperRef;

        public AutoScrollHandler(RoomFloatWindowsInfinityAutoScrollHelper helper) {
            // Bound to the main looper, so page changes run on the UI thread wherever the handler
            // is created.
            super(Looper.getMainLooper());

            mHelperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomFloatWindowsInfinityAutoScrollHelper helper = mHelperRef.get();

            if (helper != null) {
                ViewPager viewPager = helper.mViewPager.get();

                // The adapter identity check makes a message queued before stop or before a new
                // adapter do nothing, and it does not re-queue.
                if (viewPager != null && helper.mAdapter != null
                        && viewPager.getAdapter() == helper.mAdapter && helper.mAdapter.mInfinityCount > 1) {
                    int currentItem = viewPager.getCurrentItem();

                    // At the last page the step jumps to the middle without animation instead of
                    // moving past the end; e.g. with 2 entities page 4 goes to page 2, and both
                    // show entity 0.
                    if (currentItem == helper.mAdapter.mInfinityCount - 1) {
                        viewPager.setCurrentItem(helper.mAdapter.mInfinityCount >> 1, false);
                    } else {
                        viewPager.setCurrentItem(currentItem + 1, true);
                    }

                    sendEmptyMessageDelayed(-1, helper.mAutoScrollInterval);
                }
            }
        }
    }

    /**
     * Repeats the entity array across its pages and keeps, per pager position, the countdown text
     * view and expiry time of gift items.
     */
    protected static class InfinityAutoScrollViewPagerAdapter extends PagerAdapter {

        /**
         * 无限滚动创建的实际item数量
         */
        private int mInfinityCount;
        private final Activity mActivity;
        /**
         * 数据实际大小
         */
        private int mCount;
        /**
         * 页面数据
         */
        private RoomFloatWindowEntity[] mPages;
        private DisplayImageOptions mOptions = LoadImageUtils.getBuilder().showImageOnFail(R.drawable.public_img_promote_lost).showImageForEmptyUri(R.drawable.public_img_promote_lost).build();
        private final View.OnClickListener mPageClickListener;
        private final int mType;
        private TextView[] itemsTv;
        private long[] itemsTime;
        private InfinityLooper mTimeCountDown;
        /**
         * Expiry of the gift on the current page, -1 until the first update.
         */
        private long mCurrentTimeViewTimeStampSeconds = -1;
        /**
         * Server time seen on the last countdown pass, compared so that repeated ticks with the
         * same value are skipped.
         */
        private long mLastUpdatedTimeStampSeconds = 0;

        private InfinityAutoScrollViewPagerAdapter(Activity activity, View.OnClickListener pageClickListener,int type) {
            mActivity = activity;
            mCount = 0;
            mInfinityCount = 0;
            mPageClickListener = pageClickListener;
            mType = type;
        }

        private void refresh(RoomFloatWindowEntity[] pages, DisplayImageOptions opt) {
            mPages = pages;

            mCount = pages == null ? 0 : pages.length;
            // Two copies plus one page when there is more than one entity, e.g. 3 entities give (3
            // << 1) + 1 = 7 pages. Zero or one entity is shown as is, so nothing scrolls.
            mInfinityCount = mCount > 1 ? (mCount << 1) + 1 : mCount;
            mOptions = opt;

            // Both arrays are indexed by pager position, not data index, and are replaced on each
            // refresh so old views and times are dropped.
            itemsTv = new TextView[mInfinityCount];
            itemsTime = new long[mInfinityCount];
            notifyDataSetChanged();
        }

        public RoomFloatWindowEntity[] getPagesData() {
            return mPages;
        }

        @Override
        public int getCount() {
            return mInfinityCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //实际数据
            final int index = position % mCount;

            LinearLayout itemContentView;
            LayoutInflater inflater = LayoutInflater.from(container.getContext());

            itemContentView = (LinearLayout) inflater.inflate(R.layout.part_normal_room_float_window_image, container, false);
            ImageView imageView = itemContentView.findViewById(R.id.img);
            TextView imageTextView = itemContentView.findViewById(R.id.tv);
            // Stored under the pager position so the countdown can update the text of whichever
            // page is current.
            itemsTv[position]=imageTextView;
            itemContentView.setOnClickListener(mPageClickListener);


            FloatWindowInfoList mInfoList = mPages[index].mInfoList;
            // Type 0 marks a gift entry: its link decodes to JSON whose data object is passed to
            // FlashGiftBagManager and supplies expireTime. If decoding or parsing yields nothing,
            // no image is loaded and the text view keeps its layout state.
            if (mInfoList.getType() == 0) {
                String decode = Base64Utils.decode(mInfoList.getLink());
                if (!TextUtils.isEmpty(decode)) {
                    JSONObject jsonObject = JsonUtils.getJSONObject(decode);
                    if (jsonObject != null && jsonObject.optJSONObject("data") != null) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        FlashGiftBagManager.getInstance().notice(data);
                        long expireTime = data.optLong("expireTime");
                        itemsTime[position] = expireTime;
                        ImageLoader.getInstance().displayImage(R.drawable.home_gift, imageView, mOptions);
                        imageTextView.setVisibility(View.VISIBLE);
                        updateTime(expireTime);
                    }
                }
            } else {
                imageTextView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(mInfoList.getIcon(), imageView, mOptions);
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Type 6 uses a 30 by 30 dp icon; other types use 48 by 45 dp.
            layoutParams.width = mType == 6 ? DipPxConversion.dip2px(30) : DipPxConversion.dip2px(48);
            layoutParams.height = mType == 6 ? DipPxConversion.dip2px(30) : DipPxConversion.dip2px(45);

            imageView.setLayoutParams(layoutParams);

            // The tag is what the helper's click listener reads to report the clicked entity.
            itemContentView.setTag(mPages[index]);
            container.addView(itemContentView);

            return itemContentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof LinearLayout) {
                LinearLayout itemView = (LinearLayout) object;
                container.removeView(itemView);
            }
        }

        /**
         * The text set here comes from the current pager position's stored time, not from the
         * argument, which is only printed. The method then makes sure the countdown is running.
         */
        private void updateTime(long time) {
            System.out.println(".updateTime  "+time +"  "+TimeFormat.homeGiftTime(time));
            if (currentItemViewListener != null) {
                int currentItem = currentItemViewListener.provideCurrentItem();
                if (currentItem >= 0 && currentItem < mInfinityCount) {
                    TextView tv = itemsTv[currentItem];
                    long shownTime = itemsTime[currentItem];
                    // Text is set only while the expiry is still ahead of server time, and only if
                    // the current page has a gift text view.
                    if (shownTime > TimeFormat.getServerTimeByLocal() && tv != null) {
                        tv.setText(TimeFormat.homeGiftTime(shownTime));
                    }
                    mCurrentTimeViewTimeStampSeconds = shownTime;
                    startDownTime();
                }
            }
        }


        private void startDownTime() {
            // The looper is created once per adapter with a 300L period and reused; start is
            // called only when it is not already running.
            if (mTimeCountDown == null) {
                mTimeCountDown = new InfinityLooper(300L, value -> {
                    long currentTimeSeconds = TimeFormat.getServerTimeByLocal();

                    System.out.println("----------.startDownTime  currentTimeSeconds=" + currentTimeSeconds
                            + ", mCurrentTimeViewTimeStampSeconds=" + TimeFormat.homeGiftTime(mCurrentTimeViewTimeStampSeconds)
                            + ", mCurrentTimeViewTimeStampSeconds=" + mCurrentTimeViewTimeStampSeconds
                            + ", mLastUpdatedTimeStampSeconds=" + mLastUpdatedTimeStampSeconds);
                    if (currentTimeSeconds == mLastUpdatedTimeStampSeconds) {
                        return;
                    }
                    mLastUpdatedTimeStampSeconds = currentTimeSeconds;
                    if (currentItemViewListener != null) {
                        int currentItem = currentItemViewListener.provideCurrentItem();
                        // Each pass reads the current item again, so after a page change the
                        // countdown follows the new page's expiry.
                        if (currentItem >= 0 && currentItem < mInfinityCount) {
                            TextView tv = itemsTv[currentItem];
                            mCurrentTimeViewTimeStampSeconds = itemsTime[currentItem];
                            mLastUpdatedTimeStampSeconds = 0;
                            if (mCurrentTimeViewTimeStampSeconds > currentTimeSeconds && tv != null) {
                                tv.setText(TimeFormat.homeGiftTime(mCurrentTimeViewTimeStampSeconds));
                            }
                            //小于1小时，变色
                            if (mCurrentTimeViewTimeStampSeconds > 0 && mCurrentTimeViewTimeStampSeconds - TimeFormat.getServerTimeByLocal() < 3600) {
                                if (mActivity != null && tv != null) {
                                    tv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ff583c));
                                }
                            }
                        }
                    }
                });
            }
            if (!mTimeCountDown.isRunning()) {
                mTimeCountDown.start();
            }
        }

        /**
         * Set by the helper's constructor; when null, neither updateTime nor the countdown touches
         * any view.
         */
        private ICurrentItemViewListener currentItemViewListener;

        void registerCurrentItemViewListener(ICurrentItemViewListener l) {
            this.currentItemViewListener = l;
        }


    }

    /**
     * Callbacks for page clicks and page changes; onPositionChanged gets both the pager position
     * and its data index.
     */
    public interface PositionChangedListener {

        void onPageClicked(View view, RoomFloatWindowEntity data);

        void onPositionChanged(int position, int realPosition);

    }


    /**
     * Falls back to position 0 when the pager has been released.
     */
    private final ICurrentItemViewListener currentItemViewListener = new ICurrentItemViewListener() {
        @Override
        public int provideCurrentItem() {
            ViewPager viewPager = mViewPager == null ? null : mViewPager.get();
            return viewPager != null ? viewPager.getCurrentItem() : 0;
        }
    };

    public interface ICurrentItemViewListener {
        int provideCurrentItem();
    }

}
