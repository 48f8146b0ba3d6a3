/*
 * Turns a Widget's root view into a full-size overlay that starts gone. show() makes it visible
 * and raises it above its siblings, and hide() takes it out of layout again.
 */
package com.android.gf.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <pre>
 * A dialog drawn over the activity's layout, hidden until show().
 * </pre>
 */
public class WDialog<DB, WEB> extends Widget<DB, WEB> {

	public WDialog(Context context, int layoutid) {
		super(context, layoutid);
		base.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Being clickable, the overlay takes touches itself instead of letting them reach the
		// views beneath it.
		base.setClickable(true);
		base.setVisibility(View.GONE);
	}

	public void show() {
		base.setVisibility(View.VISIBLE);
		base.bringToFront();
	}

	public void hide() {
		base.setVisibility(View.GONE);
	}

	public int getVisible() {
		return base.getVisibility();
	}
}
