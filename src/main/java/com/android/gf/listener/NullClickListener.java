/*
 * Click listener whose handler does nothing, so a click has no effect.
 */
package com.android.gf.listener;

import android.view.View;

public class NullClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
