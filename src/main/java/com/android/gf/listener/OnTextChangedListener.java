/*
 * Lets a TextWatcher subclass skip beforeTextChanged, which is left empty here.
 */
package com.android.gf.listener;

import android.text.TextWatcher;

public abstract class OnTextChangedListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

}
