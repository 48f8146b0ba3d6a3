/*
 * Forwards each scroll position change to an optional listener after ScrollView has handled it.
 * The listener gets no offsets, only the fact that a scroll happened.
 */
package com.android.gf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells when it scrolls.
 */
public class WScrollView extends ScrollView {

	private OnScrollingListener scrollingListener;

	public WScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollingListener(OnScrollingListener scrollingListener) {
		this.scrollingListener = scrollingListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// AutoVerticalScroll overrides this method and calls super first, so the listener still
		// fires for it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollingListener != null)
			scrollingListener.onScrolling();
	}

	public interface OnScrollingListener {
		public void onScrolling();
	}
}
