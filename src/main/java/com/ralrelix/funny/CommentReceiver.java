/*
 * Turns tagged broadcasts into calls on the activity by method name through runMethod. SHOW_POPUP
 * goes to setShowPopup, HIDE_POPUP to hidePopup and SHOW_SOFTINPUT to showReply, each with values
 * read from the Broad. Renaming those public methods breaks this dispatch.
 */
package com.ralrelix.funny;

import com.android.gf.PDMActivity;
import com.android.gf.receiver.Broad;
import com.android.gf.receiver.PDMReceiver;

public class CommentReceiver extends PDMReceiver {

	public static final int SHOW_POPUP = 0x00;
	public static final int HIDE_POPUP = 0x01;
	public static final int SHOW_SOFTINPUT = 0x02;

	public CommentReceiver(PDMActivity activity) {
		super(activity);
	}

	@Override
	public void onReceive(int tag, Broad broad) {
		// Tags other than these three are ignored.
		switch (tag) {
		case SHOW_POPUP:
			activity.runMethod("setShowPopup",
					activity,
					broad.getBoolean("show"));
			break;
		case HIDE_POPUP:
			activity.runMethod("hidePopup",
					activity,
					broad.getInt("commentid"));
			break;
		case SHOW_SOFTINPUT:
			activity.runMethod("showReply", activity,
					broad.getString("nickname"),
					broad.getInt("touserid"),
					broad.getInt("commentid"));
			break;
		}

	}
}
