/*
 * Turns a SHOW_QDIALOG broadcast into a call to the activity's showQDialog with the broadcast's
 * commentid, ignoring every other type.
 */
package com.ralrelix.funny;

import com.android.gf.PDMActivity;
import com.android.gf.receiver.Broad;
import com.android.gf.receiver.PDMReceiver;

public class TrendsReceiver extends PDMReceiver {
	
	public final static int SHOW_QDIALOG		= 0;
	
	public TrendsReceiver(PDMActivity activity) {
		super(activity);
	}

	@Override
	public void onReceive(int type, Broad broad) {
		switch (type) {
		case SHOW_QDIALOG:
			// The target method is named by a string, which must match the activity's method name.
			activity.runMethod("showQDialog", activity, broad.getInt("commentid"));
			break;
		default: break;
		}
	}

}
