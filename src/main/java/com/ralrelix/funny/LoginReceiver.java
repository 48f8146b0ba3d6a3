/*
 * Broadcast receiver for LoginActivity: a LOGIN (0) message makes it call the activity's LoginOver
 * by name, and other types are ignored.
 */
package com.ralrelix.funny;

import com.android.gf.PDMActivity;
import com.android.gf.receiver.Broad;
import com.android.gf.receiver.PDMReceiver;

public class LoginReceiver extends PDMReceiver
{
	public static final int LOGIN = 0;
	public LoginReceiver(PDMActivity activity) {
		super(activity);
	}

	@Override
	public void onReceive(int type, Broad broad) {
		switch(type){
		case LOGIN:
			activity.runMethod("LoginOver", activity);
			break;
		}
	}

}
