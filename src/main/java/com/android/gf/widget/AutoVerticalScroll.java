/*
 * Widget views sit in one vertical LinearLayout, and the Widget objects are kept in a list in the
 * same order. dispatchTouchEvent measures a downward pull from startY, and onScrollChanged
 * compares the layout's bottom with the visible area. Both paths end in change(), which shares one
 * changing flag between refresh and load, so a pending refresh also blocks a load.
 */
package com.android.gf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * A vertical list of widgets. Pulling down at the top asks for a refresh,
 * reaching the bottom asks for more; neither is asked again until
 * completeStateChange().
 * </pre>
 */
public class AutoVerticalScroll extends WScrollView {

	/**
	 * Converted to pixels with the screen density, so at density 2 the finger must travel more
	 * than 120 px.
	 */
	private static final int PULL_DISTANCE = 60;// dp

	private LinearLayout layout;
	private List<Widget> widgets = new ArrayList<Widget>();
	private OnStateChangeListener stateListener;
	private boolean changing;
	private float startY;

	public AutoVerticalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnStateChangeListener(OnStateChangeListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A new touch or any scroll offset resets startY, so the pull is measured only from where
		// the finger was while the view sat at the top.
		if (action == MotionEvent.ACTION_DOWN || getScrollY() > 0) {
			startY = ev.getY();
		} else if (action == MotionEvent.ACTION_MOVE
				&& ev.getY() - startY > PULL_DISTANCE
						* getResources().getDisplayMetrics().density) {
			change(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires only while scrolling down, once the layout's bottom is inside the padded viewport.
		// For example, bottom 1000, t 600, height 420 and bottom padding 20 give 1000 <= 1000, so
		// a load is asked for.
		if (t > oldt && layout.getBottom() <= t + getHeight() - getPaddingBottom()) {
			change(false);
		}
	}

	private void change(boolean refresh) {
		// With no listener set, nothing is flagged, so a listener added later can still be told.
		if (changing || stateListener == null)
			return;
		changing = true;
		if (refresh)
			stateListener.onRefresh();
		else
			stateListener.onLoad();
	}

	public void completeStateChange() {
		changing = false;
	}

	public void addChild(Widget widget) {
		layout.addView(widget.getView());
		widgets.add(widget);
	}

	public void addChild(Widget widget, int index) {
		layout.addView(widget.getView(), index);
		widgets.add(index, widget);
	}

	/**
	 * Every widget is destroyed before the views and the list are dropped.
	 */
	public void clearChilds() {
		onDestory();
		layout.removeAllViews();
		widgets.clear();
	}

	public int getChildLength() {
		return widgets.size();
	}

	public List<Widget> getWidgets() {
		return widgets;
	}

	public void onDestory() {
		for (Widget widget : widgets) {
			Widget.destory(widget);
		}
	}

	public interface OnStateChangeListener {
		public void onRefresh();

		public void onLoad();
	}
}
