/*
 * An activity whose onCreate only calls the superclass and sets no layout.
 */
package com.ralrelix.funny.util.zhongyin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Test extends Activity {

	private TextView t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
