/*
 * Empty start and repeat callbacks, so subclasses implement only onAnimationEnd.
 */
package com.android.gf.listener;

import android.view.animation.Animation;

public abstract class EndAnimListener implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
