// Stand-in for the Sina Weibo SDK's sign-in callback.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(WeiboDialogError e);

	public void onCancel();
}
