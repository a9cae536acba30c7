/*
 * Gives fragments the same status-bar helpers as BaseMVPFrameActivity: growing a fixed-height
 * title bar, padding or unclipping content, and looking up the status bar height. Both classes
 * share the static cache BaseMVPFrameActivity.mStatusBarHeight. Whichever one resolves the height
 * first fills it for the other, under the same class lock.
 */
package com.pelnoren.audiobook.app.mvp;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.base.BaseFragment;

public abstract class BaseMVPFrameFragment extends BaseFragment {
    /**
     * Works like the activity version. A fixed title height gets the status bar height added, and
     * with configPaddingTop the top padding grows by the same amount. WRAP_CONTENT and
     * MATCH_PARENT heights stay unchanged.
     */
    protected final void supportTitleView(View title, boolean configPaddingTop) {
        if (title == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null) {
                if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = lp.height + getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null) {
                if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height = lp.height + getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else {
            // Before KitKat, only fitsSystemWindows is cleared and no sizes change.
            title.setFitsSystemWindows(false);
        }
    }

    /**
     * A ViewGroup stops clipping to its padding, and any other view gets extra top padding. Before
     * KitKat, the view goes back to fitting system windows and clipping.
     */
    protected final void supportContentView(View contentView) {
        if (contentView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.setFitsSystemWindows(false);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.setFitsSystemWindows(false);

            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        } else {
            contentView.setFitsSystemWindows(true);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(true);
            }
        }
    }

    /**
     * Resources come from the host activity, so a fragment that is not attached cannot resolve the
     * height. The shared cache then stays -1, and -1 is returned until a later call succeeds.
     */
    protected final int getStatusBarHeight() {
        if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
            // This locks the activity class, not the fragment class, so it does not race with the
            // activity's own lookup of the same field.
            synchronized (BaseMVPFrameActivity.class) {
                if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Resources resources = activity.getResources();
                        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            BaseMVPFrameActivity.mStatusBarHeight = resources.getDimensionPixelSize(resourceId);
                        }
                    }
                }
            }
        }
        return BaseMVPFrameActivity.mStatusBarHeight;
    }
}
