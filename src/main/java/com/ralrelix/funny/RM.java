package com.ralrelix.funny;

import android.content.Context;

import com.android.gf.receiver.Broad;

public class RM {

	public static void refreshMainList(Context context, int newstype,
			String title, int search) {
		// Numbers as given to Broad, unchanged.
		Broad broad = new Broad(3, MainActivity.class, 0);
		broad.setParam("news_type", newstype);
		broad.setParam("news_title", title);
		broad.setParam("search", search);
		broad.send(context);
	}
}
