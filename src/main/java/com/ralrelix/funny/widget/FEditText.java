/*
 * Text field with a placeholder label: a TextView showing static_text lies under a transparent
 * EditText in a FrameLayout, and the label hides as soon as the field holds non-blank text. The
 * label and typed-text colours come from static_color and select_color. init must run before
 * initTyped, which uses the views it creates.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrelix.funny2.R;

public class FEditText extends FrameLayout implements TextWatcher {
	protected Context context;
	private TextView xt;
	private EditText et;
	private String staticText;
	
	public FEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
		initTyped(attrs);
	}
	
	protected void init (Context context) {
		this.context = context;
		
		xt = new TextView (context);
		xt.setLayoutParams(new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		xt.setPadding(10, 0, 10, 0);
		xt.setGravity(Gravity.CENTER_VERTICAL);
		et = new EditText (context);
		et.setLayoutParams(new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		et.setPadding(10, 0, 10, 0);
		et.setBackgroundColor(Color.TRANSPARENT);
		// Added before the EditText, so the EditText is drawn above the label.
		addView(xt);
		addView(et);
		
		et.addTextChangedListener(this);
	}
	
	protected void initTyped (AttributeSet attrs) {
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.FEditText);
		int staticColor = typed.getColor(R.styleable.FEditText_static_color, 0);
		int selectColor = typed.getColor(R.styleable.FEditText_select_color, 0);
		xt.setTextColor(staticColor);
		et.setTextColor(selectColor);
		staticText = typed.getString(R.styleable.FEditText_static_text);
		xt.setText(staticText);
		typed.recycle();
	}
	
	public String getText () {
		return et.getText().toString();
	}
	
	public void setTypePassword () {
		// Combines the text class with the password variation so that input is masked.
		et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	}
	
	public EditText getEditText () {
		return et;
	}
	
	public void afterTextChanged(Editable s) {
	}
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	/**
	 * Trims before testing, so input of only whitespace keeps the label visible; for example "  "
	 * shows it and " a" hides it.
	 */
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		String t = text.toString().trim();
		
		if (t.equals("")) {
			xt.setVisibility(VISIBLE);
		} else if (!t.equals("")) {
			xt.setVisibility(GONE);
		}
	}
}
