/*
 * Compound button built from a 30x30 icon centred in a RelativeLayout, with an optional count
 * label created on demand to the right of it. The icon comes from the FButton_icon attribute or
 * setIcon. setText moves the icon between the centred layout and the label-beside layout; a value
 * of "0" removes the label, and getText then reports 0. The background darkens while it is
 * pressed.
 */
package com.ralrelix.funny.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gf.listener.NullClickListener;
import com.android.gf.util.ConvertUtil;
import com.ralrelix.funny2.R;

@SuppressLint("NewApi")
public class FButton extends RelativeLayout implements View.OnTouchListener {
	protected Context context;
	protected ImageView icon;
	protected TextView xt;
	
	protected final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
	
	@SuppressWarnings("deprecation")
	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// init must run first because initTyped reads the context and the icon that init sets up.
		init (context);
		initTyped (attrs);
	}
	
	protected void initTyped (AttributeSet attrs) {
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.FButton);
		// When the attribute is missing, the resource id falls back to 0.
		int resourceID = typed.getResourceId(R.styleable.FButton_icon, 0);
		icon.setBackgroundResource(resourceID);
		typed.recycle();
	}
	
	protected void init (Context context) {
		this.context = context;
		setPadding(20, 0, 20, 0);
		
		icon = new ImageView (context);
		// Fixed id so that the label can be placed RIGHT_OF the icon.
		icon.setId(1000);
		LayoutParams iparams = new LayoutParams (30, 30);
		iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		icon.setLayoutParams(iparams);
		addView(icon);
		
		//防透传
		setOnClickListener(new NullClickListener());
		setOnTouchListener(this);
	}
	
	public void setIcon (int resID) {
		icon.setBackgroundResource(resID);
	}
	
	/**
	 * The text goes through String.valueOf, so an Integer 0 and the string "0" behave the same. A
	 * missing label is created and the icon switched from centred to vertically centred; if the
	 * value is "0", that label is removed again at once and the icon re-centred. isPraise chooses
	 * between the two label colours.
	 */
	public void setText (Object text, boolean isPraise) {
		String t = String.valueOf(text);
		
		if (xt == null) {
			xt = new TextView(context);
			LayoutParams xparams = new LayoutParams (WRAP_CONTENT, WRAP_CONTENT);
			xparams.addRule(RelativeLayout.CENTER_VERTICAL);
			xparams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			xparams.leftMargin = 10;
			xt.setLayoutParams(xparams);
			xt.setBackgroundColor(Color.TRANSPARENT);
			addView(xt);
			
			LayoutParams iparams = new LayoutParams (30, 30);
			iparams.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(iparams);
		}
		
		xt.setTextColor(isPraise ? 0xffcc0000 : 0xff928e92);
		
		if (t.equals("0")) {
			removeView(xt);
			xt  = null;
			LayoutParams iparams = new LayoutParams (30, 30);
			iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			icon.setLayoutParams(iparams);
		} else {
			xt.setText(t);
		}
	}
	
	/**
	 * With no label it converts 0 instead; so after setText(0, ...) getText(Integer.class) gives
	 * the converted 0, and after setText(12, ...) it converts "12".
	 */
	public <E> E getText (Class<E> clazz) {
		E o;
		if (xt == null) {
			o = ConvertUtil.convert(0, clazz);
		} else {
			String s = xt.getText().toString();
			o = ConvertUtil.convert(s, clazz);
		}
		return o;
	}

	/**
	 * Returns false so that the click listener still receives the event; the filter is applied on
	 * down and cleared on up.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				v.getBackground().setColorFilter(0xffcccccc, PorterDuff.Mode.DARKEN);
				break;
			case MotionEvent.ACTION_UP :
				v.getBackground().clearColorFilter();
		}
		return false;
	}

}
