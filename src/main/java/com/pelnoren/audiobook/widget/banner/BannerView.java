/*
 * Hosts a banner: it inflates a layout holding a BannerViewPager, an Indicator and a close image,
 * reads dot styling from XML attributes into paints and fields, and hands itself to the indicator.
 * Page changes flow through one internal listener, which forwards to an optional user listener and
 * redraws the indicator. Auto-scroll start and stop are passed to the pager, and starting is
 * skipped unless the banner is visible. BannerAdapter reaches the pager through the
 * package-private field and calls stopAutoScroll, invalidate and refreshIndicator after each data
 * change.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;

public class BannerView extends FrameLayout {
    /**
     * Defaults for startAutoScroll(): wait 3000 ms between pages, animate each move over 600 ms.
     */
    private static final int SCROLL_IDLETIME = 3 * 1000;
    private static final int SCROLL_TIME = 600;

    /**
     * Package-private so BannerAdapter can read the pager; these stay null when init returns
     * early.
     */
    BannerViewPager viewPager;
    Indicator indicator;
    ImageView close;

    public BannerView(Context context) {
        super(context);
        init(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Dot styling, package-visible so the indicator given this view can read it; it is set only
     * when XML attributes are present, otherwise the paints keep their defaults and the numbers
     * stay zero, false and null.
     */
    final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    float mRadius;
    float mDotMargin;
    float mDotMarginBottom;
    boolean mDotEnable;
    BannerViewPager.DotGravity mDotGravity;

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor or with no context nothing is inflated, which is why
        // refreshIndicator checks indicator for null.
        if (isInEditMode() || context == null) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
        viewPager = (BannerViewPager) findViewById(R.id.viewPager);
        // Gives the pager an id from 0 to 999, so two banners on one screen are less likely to
        // share an id.
        viewPager.setId((int) (Math.random() * 1000));
        indicator = (Indicator) findViewById(R.id.indicator);
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        close = (ImageView) findViewById(R.id.close);
        Resources resources = getResources();
        int defaultDotChoose = resources.getColor(R.color.ffc04e);
        int defaultPageFillColor = resources.getColor(R.color.default_banner_dot_fill_color);
        int defaultStrokeColor = resources.getColor(R.color.default_banner_dot_stroke_color);
        float defaultStrokeWidth = resources.getDimension(R.dimen.default_banner_dot_stroke_width);
        float defaultDotRadius = resources.getDimension(R.dimen.default_banner_dot_radius);
        float defaultDotMarginBottom = resources.getDimension(R.dimen.default_banner_dot_margin_bottom);
        float defaultDotMargin = resources.getDimension(R.dimen.default_banner_dot_margin_left_right);
        boolean defaultDotEnable = resources.getBoolean(R.bool.default_banner_dot_enable);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
            mPaintPageFill.setStyle(Paint.Style.FILL);
            // Attributes are read by their index within the BannerView styleable, falling back to
            // the resource defaults read above.
            mPaintPageFill.setColor(typedArray.getColor(5, defaultDotChoose));

            mPaintStroke.setStyle(Paint.Style.STROKE);
            mPaintStroke.setColor(typedArray.getColor(7, defaultStrokeColor));
            mPaintStroke.setStrokeWidth(typedArray.getDimension(8, defaultStrokeWidth));

            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setColor(typedArray.getColor(1, defaultPageFillColor));

            mRadius = typedArray.getDimension(6, defaultDotRadius);

            mDotEnable = typedArray.getBoolean(0, defaultDotEnable);
            mDotMargin = typedArray.getDimension(4, defaultDotMargin);
            mDotMarginBottom = typedArray.getDimension(3, defaultDotMarginBottom);
            // Any value other than the left or right values, or a missing one, falls back to
            // centry.
            int dotGravity = typedArray.getInteger(2, BannerViewPager.DotGravity.centry.value);
            if (dotGravity == BannerViewPager.DotGravity.left.value) {
                mDotGravity = BannerViewPager.DotGravity.left;
            } else if (dotGravity == BannerViewPager.DotGravity.right.value) {
                mDotGravity = BannerViewPager.DotGravity.right;
            } else {
                mDotGravity = BannerViewPager.DotGravity.centry;
            }
            typedArray.recycle();
        }

        indicator.setBannerView(this);
    }


    /**
     * A null listener hides the close button; otherwise a click hides the whole banner before the
     * caller's listener runs.
     */
    public void setOnCloseClickListener(final OnClickListener l) {
        close.setVisibility(l == null ? GONE : VISIBLE);
        if (l != null) {
            close.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    setVisibility(GONE);
                    l.onClick(v);
                }
            });
        }
    }

    public void setAdapter(BannerAdapter<?> adapter) {
        viewPager.setAdapter(adapter);
    }


    ViewPager.OnPageChangeListener mUserPageChangeListener;
    /**
     * Always installed on the pager in init; user listeners are held separately and called from
     * here, and each selected page also redraws the indicator.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageSelected(position);
            }
            indicator.invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
    /**
     * Refuses the internal listener itself, which would make every callback call itself without
     * end.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if(mOnPageChangeListener != onPageChangeListener) {
            mUserPageChangeListener = onPageChangeListener;
        }
    }

    /**
     * Does nothing while the banner is invisible or gone, so a hidden banner never starts
     * scrolling.
     */
    public void startAutoScroll(int idleTime, int scrollTime) {
        if (getVisibility() == VISIBLE) {
            viewPager.startAutoScroll(idleTime, scrollTime);
        }
    }

    public void startAutoScroll() {
        startAutoScroll(SCROLL_IDLETIME, SCROLL_TIME);
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    public void setDisableTouch(boolean b) {
        viewPager.setDisableTouch(b);
    }

    public void refreshIndicator() {
        if(indicator != null) {
            indicator.invalidate();
        }
    }
}
