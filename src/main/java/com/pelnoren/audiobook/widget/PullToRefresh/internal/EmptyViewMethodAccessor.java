/*
 * Declares two setters for an empty view, one of them named as internal.
 */
package com.pelnoren.audiobook.widget.PullToRefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
