/*
 * Declares the setters a pull-to-refresh loading layout exposes for its last-updated, pull,
 * release and refreshing labels, its loading drawable and its text typeface.
 */
package com.pelnoren.audiobook.widget.PullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
