/*
 * Turns a ViewPager into an endlessly looping, auto-advancing image banner. For n > 1 images the
 * adapter reports 2n+1 pages and maps page p to image p % n. Paging starts in the middle and jumps
 * back there without animation whenever an end page is reached. A main-looper Handler advances one
 * page per interval and reposts itself; a user drag pauses it, and returning to idle restarts it.
 * infinityAutoScroll loads the data and starts the cycle, and stop or releaseAndRemoveViewPager
 * cancel pending messages.
 */
package com.pelnoren.audiobook.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 无限自动滚动页面的辅助类, 主要用来实现横幅类的功能
 */
public class InfinityAutoScrollHelper {

  /**
   * Held weakly so the helper does not keep the pager alive; every use checks get() for null.
   */
  private final WeakReference<ViewPager> mViewPager;

  private final AutoScrollHandler mHarlderr;

  private final InfinityAutoScrollViewPagerAdapter mAdapter;

  private final View.OnClickListener mPageClickListener;

  private long mAutoScrollInterval;

  private PositionChangedListener mListener;

  /**
   * With a null pager, the adapter, click listener and handler stay null, so infinityAutoScroll
   * returns at once and stop has nothing to cancel.
   */
  public InfinityAutoScrollHelper(ViewPager vp) {
    mViewPager = new WeakReference<>(vp);
    if (null != vp) {
      vp.setOffscreenPageLimit(1);
      mPageClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
          if (null != mListener) {
            // The tag is the one instantiateItem set from the tags array for the real image index,
            // or null.
            mListener.onPageClicked(v, v.getTag());
          }
        }
      };
      mAdapter = new InfinityAutoScrollViewPagerAdapter(mPageClickListener);
      mHarlderr = new AutoScrollHandler(this);
      vp.setAdapter(mAdapter);
      vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        private boolean hasDragStopped;

        @Override
        public void onPageSelected(int position) {
          // Reports both the raw page and the image index; with 3 images (7 pages), page 5 gives
          // realPosition 2.
          if (null != mListener && mAdapter.mInfinityCount > 1) {
            // 通知位置变化
            mListener.onPositionChanged(position, position % mAdapter.mCount);
          }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          if (mAdapter.mInfinityCount > 1) {
            // State 1 is ViewPager's dragging state and 0 is idle.
            if (state == 1) {
              hasDragStopped = true;
              // 停止滚动
              mHarlderr.removeCallbacksAndMessages(null);
            } else if (state == 0) {
              // The handler already reposts itself after each automatic move. Posting on every
              // idle would therefore start a second, parallel chain, so a restart happens only
              // after a drag has paused scrolling.
              if (hasDragStopped) {
                // 启动滚动
                hasDragStopped = false;
                mHarlderr.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
              }
              // 结束状态，需要判断是否需要跳转到中间
              int currentItem = vp.getCurrentItem();
              // For 3 images, pages 0 and 6 jump to page 7>>1 = 3, which is image 0. This leaves
              // room to keep swiping in both directions.
              if (currentItem == mAdapter.mInfinityCount - 1 || currentItem == 0) {
                // 跳转到中间
                vp.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
              }
            }
          }
        }
      });
    } else {
      mAdapter = null;
      mPageClickListener = null;
      mHarlderr = null;
    }
  }

  public void setListener(PositionChangedListener l) {
    mListener = l;
  }

  /**
   * 启动无限轮播的目标
   *
   * @param interval
   * @param imageUrls
   */
  public void infinityAutoScroll(long interval, String[] imageUrls, Object[] tags) {
    infinityAutoScroll(interval, imageUrls, tags, null);
  }

  /**
   * 启动无限轮播的目标
   *
   * @param interval
   * @param imageUrls
   * @param tags
   * @param opt
   */
  public void infinityAutoScroll(long interval, String[] imageUrls, Object[] tags,
      DisplayImageOptions opt) {
    if (null == mAdapter) {
      return;
    }
    // stop clears queued messages and detaches the adapter. Re-setting the adapter at 245 makes
    // the pager rebuild its pages from the refreshed counts.
    stop();
    ViewPager vp = mViewPager.get();
    if (null == vp) {
      return;
    }
    mAdapter.refresh(imageUrls, tags, opt);
    mAutoScrollInterval = interval;
    vp.setAdapter(mAdapter);
    // With zero or one image there is no looping and no auto-scroll.
    if (mAdapter.mInfinityCount > 1 && null != mHarlderr) {
      mHarlderr.sendEmptyMessageDelayed(-1, mAutoScrollInterval);
    }
    // The middle page shows the first image; for 0 or 1 pages, 0 and 1>>1 both give page 0.
    vp.setCurrentItem(mAdapter.mInfinityCount >> 1, false);
  }


  /**
   * Detaching the adapter also makes handleMessage ignore any message that still arrives, because
   * its adapter check then fails.
   */
  public void stop() {
    if (null != mHarlderr) {
      mHarlderr.removeCallbacksAndMessages(null);
    }
    ViewPager vp = mViewPager.get();
    if (null != vp) {
      vp.setAdapter(null);
    }
  }

  /**
   * 停止自动播放，并移除ViewPager
   */
  public void releaseAndRemoveViewPager() {
    if (null != mHarlderr) {
      mHarlderr.removeCallbacksAndMessages(null);
    }
    // Unlike stop, this leaves the adapter attached and only removes the pager from its parent.
    ViewPager vp = mViewPager.get();
    if (null != vp) {
      ViewParent parent = vp.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(vp);
      }
    }
  }

  public interface PositionChangedListener {

    /**
     * 页面位置变化回调
     *
     * @param position
     * @param realPosition
     */
    void onPositionChanged(int position, int realPosition);

    /**
     * 页面点击回调
     *
     * @param tag 当前page的tag
     */
    void onPageClicked(View v, Object tag);
  }

  /**
   * Static with a weak reference, so messages waiting in the main queue do not retain the helper.
   */
  private static class AutoScrollHandler extends Handler {

    private final WeakReference<InfinityAutoScrollHelper> mHelperRef;

    public AutoScrollHandler(InfinityAutoScrollHelper helper) {
      super(Looper.getMainLooper());
      mHelperRef = new WeakReference<>(helper);
    }

    @Override
    public void handleMessage(Message msg) {
      InfinityAutoScrollHelper helper = mHelperRef.get();
      if (null != helper) {
        ViewPager vp = helper.mViewPager.get();
        // The identity check on the attached adapter ends the repost chain once stop has run.
        if (null != vp && null != helper.mAdapter && vp.getAdapter() == helper.mAdapter
            && helper.mAdapter.mInfinityCount > 1) {
          int currentItem = vp.getCurrentItem();
          // On the last page, the pager jumps to the middle without animation instead of
          // advancing; otherwise it animates one page forward. Either way, the next tick is
          // rescheduled.
          if (currentItem == helper.mAdapter.mInfinityCount - 1) {
            // 跳转到中间
            vp.setCurrentItem(helper.mAdapter.mInfinityCount >> 1, false);
          } else {
            vp.setCurrentItem(currentItem + 1, true);
          }
          this.sendEmptyMessageDelayed(-1, helper.mAutoScrollInterval);
        }
      }
    }
  }

  private static class InfinityAutoScrollViewPagerAdapter extends PagerAdapter {

    private String[] mImageUrls;
    private DisplayImageOptions mOptions;
    private final View.OnClickListener mPageClickListener;
    private Object[] mTags;
    private int mCount = 0;
    private int mInfinityCount = 0;
    private LinkedBlockingQueue<ImageView> mRecycledItems;

    private InfinityAutoScrollViewPagerAdapter(View.OnClickListener pageClickListener) {
      mPageClickListener = pageClickListener;
    }

    private void refresh(String[] imageUrls, Object[] tags,
        DisplayImageOptions opt) {
      mImageUrls = imageUrls;
      mTags = tags;
      mCount = null == imageUrls ? 0 : imageUrls.length;
      // Three images give (3<<1)+1 = 7 pages; one image gives 1 and none gives 0.
      mInfinityCount = mCount > 1 ? ((mCount << 1) + 1) : mCount;
      mOptions = opt;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mInfinityCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Maps the page to an image index; with 3 images, page 4 gives index 1.
      int mPosition = position % mCount;
      // Views queued by destroyItem are reused. They already carry the click listener, so only
      // newly inflated views need it set.
      ImageView view = (mRecycledItems == null ? null : mRecycledItems.poll());
      if (null == view) {
        // 缓存中没有待复用的view的情况下，创建一个新的
        view = (ImageView) LayoutInflater.from(container.getContext())
            .inflate(R.layout.part_normal_room_float_window_image, container, false);
        view.setOnClickListener(mPageClickListener);
      }
      if (null != mImageUrls && mImageUrls.length > mPosition) {
        ImageLoader.getInstance().displayImage(mImageUrls[mPosition], view, mOptions);
      }
      // The tag is cleared when no tag exists, so a reused view does not report the previous
      // page's tag.
      if (null != mTags && mTags.length > mPosition) {
        view.setTag(mTags[mPosition]);
      } else {
        view.setTag(null);
      }
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removed pages are queued for reuse; the queue is created on the first removal.
      if (object instanceof ImageView) {
        ImageView view = (ImageView) object;
        container.removeView(view);
        if (mRecycledItems == null) {
          mRecycledItems = new LinkedBlockingQueue<ImageView>();
        }
        mRecycledItems.offer(view);
      }
    }
  }
}
