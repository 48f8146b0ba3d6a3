/*
 * Receives a WebRequest result: the parsed JSON reply, or a signal that the request failed.
 */
package com.android.gf.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface OnWebCallback {

	public void onSuccess(JSONObject jo) throws JSONException;
	
	public void onException();

}
