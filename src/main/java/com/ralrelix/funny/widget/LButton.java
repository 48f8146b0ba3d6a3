/*
 * Builds a button in code with a label on the left and an icon slot on the right. init creates the
 * label, the right-aligned ImageView icon, and two views it does not attach yet: a red counter
 * label and a Button. initTyped reads the FButton and LButton XML attributes. Depending on them,
 * it replaces the icon with the counter label through setIconText, or with the Button. Each
 * replacement removes icon and takes the same right-aligned slot, so initTyped relies on init
 * having created icon, xt and bt_icon.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gf.PDM;
import com.ralrelix.funny2.R;

public class LButton extends FButton {
	protected Button bt_icon;
	protected TextView xt_icon;
	public LButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initTyped(AttributeSet attrs) {
		// Reads the shared FButton icon first; a missing attribute gives resource 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FButton);
		int resourceID = typedArray.getResourceId(R.styleable.FButton_icon, 0);
		icon.setBackgroundResource(resourceID);
		typedArray.recycle();
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.LButton);
		String text = typedArray.getString(R.styleable.LButton_text);
		xt.setText(text);
		text = typedArray.getString(R.styleable.LButton_icon_text);
		if(text!=null)
			setIconText(text);
		resourceID = typedArray.getResourceId(R.styleable.LButton_icon_button, 0);
		// Only a non-zero icon_button resource swaps the icon for the Button, which gets its own
		// 62x34 dp params instead of the icon's 37x44.
		if(resourceID!=0){
			removeView(icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PDM.density(62), PDM.density(34));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bt_icon.setLayoutParams(params);
			bt_icon.setBackgroundResource(resourceID);
			addView(bt_icon);
		}
		typedArray.recycle();
	}
	@Override
	protected void init(Context context){
		this.context = context;
		icon = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PDM.density(37), PDM.density(44));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		icon.setLayoutParams(params);
		addView(icon);
		xt = new TextView(context);
		RelativeLayout.LayoutParams xt_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		xt_params.addRule(RelativeLayout.CENTER_VERTICAL);
		xt_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		xt_params.leftMargin = 20;
		xt.setLayoutParams(xt_params);
		addView(xt);
		xt_icon = new TextView(context);
		bt_icon = new Button(context);
		// Until initTyped replaces them, bt_icon shares the very same params object as icon.
		bt_icon.setLayoutParams(params);
		xt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		xt.setTextColor(0xff333333);
	}
	public void setIconText(Object text){
		// The counter label is attached, and the icon removed, only while its text is still the
		// empty string; later calls only update the text, so the label is not added twice.
		if(xt_icon.getText().equals("")){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = 20;
			xt_icon.setLayoutParams(params);
			addView(xt_icon);
			removeView(icon);
		}
		// String.valueOf lets callers pass numbers directly; a null argument is shown as "null".
		xt_icon.setText(String.valueOf(text));
		xt_icon.setTextColor(0xffcc0000);
		xt_icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
	}
	public void setIconButtonBackground(int resID){
		bt_icon.setBackgroundResource(resID);
	}
}
