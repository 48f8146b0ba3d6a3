/*
 * Gives a view pressed feedback. On touch down it either darkens the background with a color
 * filter (FILTER) or sets a plain background color (COLOR), and on up or cancel it undoes that
 * change. setView must run before any touch arrives: it stores the view, saves its original
 * background for restoring, and sends its clicks to the abstract onClick. onTouch returns false,
 * so the view still handles the touch and its click listener fires.
 */
package com.android.gf.listener;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

abstract public class TouchShadowListener implements View.OnTouchListener {
	private int model;
	private int color;
	private View view;
	private Drawable background;
	public class Shadow{
		public static final int FILTER = 0;// 点击改变阴影
		public static final int COLOR = 1;// 点击指定背景颜色
		
	}
	
	public TouchShadowListener(int model) {
		this.model = model;
		// Default cover color is black with alpha 0x55, a translucent shade.
		this.color = 0x55000000;
	}

	public TouchShadowListener(int model,int color) {
		this.model = model;
		this.color = color;
	}

	public void setView(View view){
		this.view = view;
		background = view.getBackground();
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TouchShadowListener.this.onClick();
			}
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			setCover();
			break;

		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

		{
			clearCover();
			break;
		}

		default:
			break;
		}
		return false;
	}

	private void setCover() {
		switch (model) {
		case Shadow.FILTER:
			view.getBackground().setColorFilter(color,
					PorterDuff.Mode.DARKEN);
			break;
		case Shadow.COLOR:
			view.setBackgroundColor(color);
			break;

		default:
			break;
		}
	}

	private void clearCover() {
		switch (model) {
		case Shadow.FILTER:
			view.getBackground().clearColorFilter();
			break;
		case Shadow.COLOR:
			// Restores the background saved in setView, which undoes setBackgroundColor.
			view.setBackgroundDrawable(background);
			break;
		default:
			break;	
		}
	}
	
	abstract public void onClick();


}
