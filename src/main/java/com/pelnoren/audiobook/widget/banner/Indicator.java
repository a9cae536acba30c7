/*
 * Draws the row of page dots for a BannerView's pager. It reads the pager, the dot flag, the
 * bottom margin and both paints from the BannerView given to setBannerView. Each draw recomputes
 * the real page count and the current real position from the pager, so the row reflects the pager
 * as of the last draw.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.audiobook.app.utils.DipPxConversion;

public class Indicator extends View {
    private BannerView bannerView;
    /**
     * Sizes in px: the dot pitch is 8dp plus a 5dp gap; the selected dot is 14dp wide, an
     * unselected one is 8dp wide (inset 3dp on each side), and both are 5dp high.
     */
    private int dip_14 = DipPxConversion.dip2px(14),dip_8 = DipPxConversion.dip2px(8),
            dip_6 = DipPxConversion.dip2px(6),dip_5 = DipPxConversion.dip2px(5);

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBannerView(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bannerView == null || bannerView.viewPager == null) return;
        PagerAdapter adapter = bannerView.viewPager.getAdapter();
        if (adapter == null) return;
        int count = adapter.getCount();
        // The cast relies on BannerViewPager accepting only BannerAdapter instances.
        if (bannerView.mDotEnable && ((BannerAdapter)adapter).showIndicator() && count > 0) {
            // Removes the two loop copies from the count; a row of fewer than two dots is not
            // drawn.
            if (count > 2) {
                count -= 2;
            }
            if (count == 0 || count == 1) return;
            int current = bannerView.viewPager.getOriginPos(bannerView.viewPager.getCurrentItem());
            // The row is 8dp per dot, 5dp per gap, plus 6dp for the wider selected dot. For three
            // dots that is 24 + 10 + 6 = 40dp, so drawing starts 20dp left of centre, and the last
            // dot, if selected, ends at 26 + 14 = 40dp.
            int startX =  (getMeasuredWidth() >> 1) -
                    (((dip_8 * count) + dip_6 + (count - 1) * dip_5) >> 1);
            // Dots occupy the band from 6dp to 1dp above the bottom-margin line.
            float startY = getMeasuredHeight() - bannerView.mDotMarginBottom;
            for (int i = 0; i < count; i++) {
                if (current == i) {
                    canvas.drawRoundRect(startX, startY - dip_6, startX  + dip_14 , startY - dip_6
                             + dip_5, dip_5, dip_5, bannerView.mPaintFill);
                } else {
                    canvas.drawRoundRect(startX + (dip_6 >> 1), startY - dip_6, startX  + dip_14 - (dip_6 >> 1), startY - dip_6
                             + dip_5, dip_5, dip_5, bannerView.mPaintPageFill);
                }
                startX += dip_8 +  dip_5;
            }
        }
    }
}
