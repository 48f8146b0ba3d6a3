// Stand-in for QQ Connect's result callback.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	public void onComplete(JSONObject response);

	public void onError(UiError e);

	public void onCancel();
}
