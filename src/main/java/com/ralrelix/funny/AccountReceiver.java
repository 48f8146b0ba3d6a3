/*
 * Broadcast receiver for the account screen: action SET_HEADIMAGE makes the owning activity reload
 * its head image by calling setHeadImage by name, and any other action is ignored.
 */
package com.ralrelix.funny;

import com.android.gf.PDMActivity;
import com.android.gf.receiver.Broad;
import com.android.gf.receiver.PDMReceiver;

public class AccountReceiver extends PDMReceiver {
	public static final int SET_HEADIMAGE = 0;
    public AccountReceiver(PDMActivity activity) {
        super(activity);
    }
	@Override
	public void onReceive(int action, Broad broad) {
	   switch(action)
	   
	   {case SET_HEADIMAGE:
		   activity.runMethod("setHeadImage", activity);
		   break;
		   default:
			   break;
	   }

	}

}
