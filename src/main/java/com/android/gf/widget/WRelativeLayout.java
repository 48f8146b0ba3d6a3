/*
 * Reports each height change after the first layout to an optional listener, as a single int that
 * says whether it shrank or grew.
 */
package com.android.gf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when its height changes, as when the soft keyboard shows or hides.
 */
public class WRelativeLayout extends RelativeLayout {

	/**
	 * These are private, so code outside this class sees only the numbers 0 (grown) and 1
	 * (shrunk).
	 */
	private static final int GROWN = 0, SHRUNK = 1;

	private OnLayoutChangedListener layoutListener;

	public WRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutChangedListener(OnLayoutChangedListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first size pass, so the initial layout is not reported. Changes to the
		// width alone are ignored too.
		if (layoutListener != null && oldh != 0 && h != oldh)
			layoutListener.onLayoutChanged(h < oldh ? SHRUNK : GROWN);
	}

	public interface OnLayoutChangedListener {
		public void onLayoutChanged(int change);
	}
}
